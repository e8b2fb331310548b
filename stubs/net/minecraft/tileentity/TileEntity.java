// Stand-in for Minecraft's TileEntity: a block entity in a world.
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class TileEntity {
    protected World field_145850_b;
    protected BlockPos field_174879_c;

    public void setWorldAndPos(World world, BlockPos pos) {
        field_145850_b = world;
        field_174879_c = pos;
    }

    /**
     * Reads the world on every call; Minecraft's caches the state.
     */
    public BlockState func_195044_w() { return field_145850_b.func_180495_p(field_174879_c); }
}
