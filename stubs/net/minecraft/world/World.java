// Stand-in for Minecraft's World: blocks and item handlers by position, game time, block updates counted.
package net.minecraft.world;

import java.util.*;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.items.IItemHandler;

public class World {
    public static final BlockState AIR = new BlockState(null);
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, IItemHandler> itemHandlers = new HashMap<>();
    public boolean field_72995_K;
    public long gameTime;
    public int blockUpdates;

    public void tick(Runnable tileEntity) {
        tileEntity.run();
        gameTime++;
    }

    public long func_82737_E() { return gameTime; }
    public BlockState func_180495_p(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }
    /**
     * Only counts calls; Minecraft's sends the change to watching players.
     */
    public void func_184138_a(BlockPos pos, BlockState oldState, BlockState newState, int flags) { blockUpdates++; }
}
