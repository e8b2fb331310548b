// Stand-in for Forge's IItemHandler: an inventory of slots.
package net.minecraftforge.items;

import net.minecraft.item.ItemStack;

/**
 * Forge's also declares insertItem, getSlotLimit and isItemValid.
 */
public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
