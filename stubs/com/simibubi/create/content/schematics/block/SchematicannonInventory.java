// Stand-in for Create's SchematicannonInventory: slot 4 for gunpowder.
package com.simibubi.create.content.schematics.block;

import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraftforge.items.ItemStackHandler;

public class SchematicannonInventory extends ItemStackHandler {
    public SchematicannonInventory(SchematicannonTileEntity te) { super(5); }

    /**
     * Slots 0 to 3 take anything here; Create's inventory restricts every slot.
     */
    public boolean isItemValid(int slot, ItemStack stack) { return slot != 4 || stack.func_77973_b() == Items.field_151016_H; }
}
