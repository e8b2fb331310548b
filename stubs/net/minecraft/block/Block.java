// Stand-in for Minecraft's Block: registered under its id, with one state and one item.
package net.minecraft.block;

import net.minecraft.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    public final BlockState defaultState = new BlockState(this);
    public final Item item;

    public Block(String id) {
        item = new Item("block." + id.replace(':', '.'));
        // Registers itself when built, unlike Minecraft's Block, which registries add.
        ForgeRegistries.BLOCKS.put(this, id);
    }
}
