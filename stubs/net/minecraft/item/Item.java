// Stand-in for Minecraft's Item: an item known by its translation key.
package net.minecraft.item;

public class Item {
    private final String translationKey;

    public Item(String translationKey) { this.translationKey = translationKey; }

    /**
     * Key fixed at construction; Minecraft's derives it from the registry name.
     */
    public String func_77658_a() { return translationKey; }
}
