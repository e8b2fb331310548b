// Stand-in for Minecraft's Items: gunpowder.
package net.minecraft.item;

public class Items {
    public static final Item field_151016_H = new Item("item.minecraft.gunpowder");
}
