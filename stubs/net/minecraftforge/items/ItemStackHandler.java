// Stand-in for Forge's ItemStackHandler: an inventory in an array.
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int getSlots() { return stacks.length; }
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
    public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }

    /**
     * Shrinks the slot's stack in place; Forge's sets a new stack and calls onContentsChanged.
     */
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack extracted = stacks[slot].func_77946_l();
        extracted.func_190920_e(Math.min(amount, extracted.func_190916_E()));
        if (!simulate) {
            stacks[slot].func_190918_g(extracted.func_190916_E());
        }
        return extracted;
    }
}
