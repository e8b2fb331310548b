// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Ignores air, which Minecraft's isEmpty also counts as empty.
     */
    public boolean func_190926_b() { return item == null || count <= 0; }
    public int func_190916_E() { return count; }
    public void func_190920_e(int count) { this.count = count; }
    public Item func_77973_b() { return item; }
    public ItemStack func_77946_l() { return new ItemStack(item, count); }
    public void func_190917_f(int amount) { count += amount; }
    public void func_190918_g(int amount) { count -= amount; }
}
