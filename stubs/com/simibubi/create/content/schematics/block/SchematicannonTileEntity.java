// Stand-in for Create's SchematicannonTileEntity: a plain printer of a schematic's blocks.
package com.simibubi.create.content.schematics.block;

import com.simibubi.create.foundation.item.ItemHelper;
import com.simibubi.create.foundation.tileEntity.SmartTileEntity;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.block.BlockState;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.*;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;

public class SchematicannonTileEntity extends SmartTileEntity implements INamedContainerProvider {
    public enum State { STOPPED, PAUSED, RUNNING }

    public State state = State.STOPPED;
    public int neighbourCheckCooldown;
    public boolean firstRenderTick;
    public BlockPos previousTarget;
    public int blocksToPlace;
    public BlockPos target;
    public ItemStack missingItem;
    public boolean positionNotLoaded;
    public boolean sendUpdate;
    private int skipsLeft;
    private boolean blockSkipped;
    public int blocksPlaced;
    public float schematicProgress;
    public SchematicannonInventory inventory = new SchematicannonInventory(this);
    public String statusMsg = "idle";
    public float fuelLevel;
    public boolean hasCreativeCrate;
    public LinkedHashSet<LazyOptional<IItemHandler>> attachedInventories = new LinkedHashSet<>();
    // The schematic, the next to print and the launched ones
    private final List<Map.Entry<BlockPos, BlockState>> schematic = new ArrayList<>();
    private int printingIndex;
    private final List<Integer> flyingBlocks = new ArrayList<>();

    public SchematicannonTileEntity(TileEntityType<?> tileEntityTypeIn) { super(tileEntityTypeIn); }

    public void loadSchematic(Map<BlockPos, BlockState> blocks) {
        schematic.addAll(blocks.entrySet());
        blocksToPlace = blocks.size();
        state = State.RUNNING;
    }

    public void func_73660_a() {
        super.func_73660_a();
        if (state != State.STOPPED && neighbourCheckCooldown-- <= 0) {
            neighbourCheckCooldown = 100;
            findInventories();
        }
        tickFlyingBlocks();
        if (field_145850_b.field_72995_K) {
            return;
        }
        refillFuelIfPossible();
        skipsLeft = 1000;
        blockSkipped = true;
        while (blockSkipped && skipsLeft-- > 0) {
            tickPrinter();
        }
        schematicProgress = blocksToPlace > 0 ? (float) blocksPlaced / blocksToPlace : 0;
        if (sendUpdate) {
            sendUpdate = false;
            field_145850_b.func_184138_a(field_174879_c, func_195044_w(), func_195044_w(), 6);
        }
    }

    public void findInventories() {
        attachedInventories.clear();
        for (int side = 0; side < 6; side++) {
            int[] offset = new int[3];
            offset[side / 2] = side % 2 * 2 - 1;
            // Reads the world's handler map, whereas Create asks each neighbouring tile entity for
            // its item-handler capability.
            IItemHandler handler = field_145850_b.itemHandlers.get(field_174879_c.add(offset[0], offset[1], offset[2]));
            if (handler != null) {
                attachedInventories.add(LazyOptional.of(handler));
            }
        }
    }

    // Launched blocks land a tick later.
    protected void tickFlyingBlocks() {
        for (int index : flyingBlocks) {
            // Every launched block lands on the next tick here; Create's launched blocks fly for a
            // distance-based number of ticks.
            field_145850_b.blocks.put(schematic.get(index).getKey(), schematic.get(index).getValue());
        }
        flyingBlocks.clear();
    }

    protected void refillFuelIfPossible() {
        if (hasCreativeCrate || fuelLevel + getFuelAddedByGunPowder() > 1) {
            return;
        }
        ItemStack fuelSlot = inventory.getStackInSlot(4);
        if (!fuelSlot.func_190926_b()) {
            fuelSlot.func_190918_g(1);
        } else if (!take(stack -> inventory.isItemValid(4, stack))) {
            return;
        }
        fuelLevel += getFuelAddedByGunPowder();
        sendUpdate = true;
    }

    protected void tickPrinter() {
        blockSkipped = false;
        if (state != State.RUNNING) {
            return;
        }
        if (printingIndex == schematic.size()) {
            state = State.STOPPED;
            statusMsg = "finished";
            return;
        }
        target = schematic.get(printingIndex).getKey();
        BlockState blockState = schematic.get(printingIndex).getValue();
        if (!shouldPlace(target, blockState)) {
            printingIndex++;
            blockSkipped = true;
            return;
        }
        if (!hasCreativeCrate) {
            Item item = blockState.func_177230_c().item;
            missingItem = fuelLevel <= 0 || take(stack -> stack.func_77973_b() == item) ? null : new ItemStack(item, 1);
            if (fuelLevel <= 0 || missingItem != null) {
                statusMsg = missingItem != null ? "missingItem" : "noGunpowder";
                return;
            }
            // A fixed 1/64 per shot here; Create takes the per-shot fuel usage from its server
            // config.
            fuelLevel -= 1 / 64f;
        }
        flyingBlocks.add(printingIndex++);
        blocksPlaced++;
        statusMsg = "running";
        sendUpdate = true;
    }

    private boolean take(Predicate<ItemStack> test) {
        for (LazyOptional<IItemHandler> cap : attachedInventories) {
            if (!ItemHelper.extract(cap.orElse(EmptyHandler.INSTANCE), test, 1, false).func_190926_b()) {
                return true;
            }
        }
        return false;
    }

    protected boolean shouldPlace(BlockPos pos, BlockState state) {
        // Compares only the Block object; Create's check also weighs the target's state and
        // several special cases.
        return field_145850_b.func_180495_p(pos).func_177230_c() != state.func_177230_c();
    }

    // Eight shots a gunpowder
    public double getFuelAddedByGunPowder() { return 0.125; }

    // No books or checklist
    protected void tickPaperPrinter() { }
    public void updateChecklist() { }
}
