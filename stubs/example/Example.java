// Stand-in for the game: starts the mod and prints a schematicannon's ticks (arguments in README.md).
package example;

import com.IxvoTia.createfastschematiccannon.Createfastschematiccannon;
import com.simibubi.create.content.schematics.block.SchematicannonTileEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.*;
import net.minecraft.item.*;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.items.ItemStackHandler;

public class Example {
    public static void main(String[] args) {
        new Createfastschematiccannon();
        World world = new World();
        ItemStackHandler chest = new ItemStackHandler(27);
        SchematicannonTileEntity cannon = cannon(world, chest, Integer.parseInt(args[0]), Integer.parseInt(args[2]));
        for (int i = 3; i < args.length; i++) {
            String[] arg = args[i].split("[=@]");
            Block block = new Block(arg[0]);
            int number = Integer.parseInt(arg[1]);
            if (args[i].contains("=")) {
                chest.setStackInSlot(i, new ItemStack(block.item, number));
            } else {
                world.blocks.put(new BlockPos(number, 2, 2), block.defaultState);
            }
        }
        for (int tick = 1; tick <= Integer.parseInt(args[1]); tick++) {
            world.tick(cannon::func_73660_a);
            System.out.printf("tick %d: %s %s placed=%d/%d progress=%.2f fuel=%.3f%n", tick, cannon.state,
                    cannon.statusMsg, cannon.blocksPlaced, cannon.blocksToPlace, cannon.schematicProgress, cannon.fuelLevel);
        }
    }

    public static SchematicannonTileEntity cannon(World world, ItemStackHandler chest, int blocks, int gunpowder) {
        SchematicannonTileEntity cannon = new SchematicannonTileEntity(null);
        cannon.setWorldAndPos(world, new BlockPos(0, 0, 0));
        world.itemHandlers.put(new BlockPos(1, 0, 0), chest);
        BlockState stone = new Block("minecraft:stone").defaultState;
        chest.setStackInSlot(0, new ItemStack(stone.func_177230_c().item, blocks));
        chest.setStackInSlot(1, new ItemStack(Items.field_151016_H, gunpowder));
        Map<BlockPos, BlockState> schematic = new LinkedHashMap<>();
        for (int i = 0; i < blocks; i++) {
            schematic.put(new BlockPos(i, 2, 2), stone);
        }
        cannon.loadSchematic(schematic);
        return cannon;
    }
}
