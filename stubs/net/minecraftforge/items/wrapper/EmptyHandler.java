// Stand-in for Forge's EmptyHandler: an inventory without slots.
package net.minecraftforge.items.wrapper;

import net.minecraftforge.items.ItemStackHandler;

public class EmptyHandler extends ItemStackHandler {
    public static final EmptyHandler INSTANCE = new EmptyHandler();

    private EmptyHandler() { super(0); }
}
