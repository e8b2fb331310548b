// Stand-in for Minecraft's BlockPos: a block position.
package net.minecraft.util.math;

import java.util.Arrays;

public class BlockPos {
    private final int[] xyz;

    public BlockPos(int x, int y, int z) { xyz = new int[] {x, y, z}; }

    public BlockPos add(int x, int y, int z) { return new BlockPos(xyz[0] + x, xyz[1] + y, xyz[2] + z); }
    /**
     * Matches only another BlockPos with the same coordinates, while Minecraft's BlockPos, through
     * Vec3i, also equals any Vec3i with those coordinates.
     */
    public boolean equals(Object other) { return other instanceof BlockPos && Arrays.equals(xyz, ((BlockPos) other).xyz); }
    public int hashCode() { return Arrays.hashCode(xyz); }
}
