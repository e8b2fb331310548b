// Stand-in for Minecraft's TileEntityType: only passed to constructors.
package net.minecraft.tileentity;

public class TileEntityType<T> {
}
