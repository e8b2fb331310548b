// Stand-in for Create's ItemHelper: exactly the amount from one slot, or nothing.
package com.simibubi.create.foundation.item;

import java.util.function.Predicate;

import net.minecraft.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class ItemHelper {
    public static ItemStack extract(IItemHandler inv, Predicate<ItemStack> test, int exactAmount, boolean simulate) {
        for (int slot = 0; slot < inv.getSlots(); slot++) {
            ItemStack stack = inv.getStackInSlot(slot);
            // Create's helper gathers the amount across slots; here one slot must hold it all.
            if (stack.func_190916_E() >= exactAmount && test.test(stack)) {
                return inv.extractItem(slot, exactAmount, simulate);
            }
        }
        return ItemStack.EMPTY;
    }
}
