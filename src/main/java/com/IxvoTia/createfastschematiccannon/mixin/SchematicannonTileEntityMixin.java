/*
 * Replaces the schematicannon's tick so that each game tick runs several printer iterations
 * instead of one. The iteration count comes from config; a time budget and a server-lag throttle
 * can cut it to fewer. After the cannon stops or cannot progress, it waits a configured number of
 * ticks before working again. Fuel refill is also replaced so that gunpowder bag items in attached
 * inventories are unpacked into nine gunpowder in fuel slot 4. Placement is refused where the
 * block already at the target has an id in a config list. The added fields are only read and
 * written by the tick injection and its helpers.
 */
package com.IxvoTia.createfastschematiccannon.mixin;

import com.IxvoTia.createfastschematiccannon.Config;
import com.IxvoTia.createfastschematiccannon.Createfastschematiccannon;
import com.simibubi.create.content.schematics.block.SchematicannonInventory;
import com.simibubi.create.content.schematics.block.SchematicannonTileEntity;
import com.simibubi.create.foundation.item.ItemHelper;
import com.simibubi.create.foundation.tileEntity.SmartTileEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SchematicannonTileEntity.class, remap = false)
public abstract class SchematicannonTileEntityMixin extends SmartTileEntity implements INamedContainerProvider {
    /**
     * Exists only so the class compiles against SmartTileEntity's constructor.
     */
    public SchematicannonTileEntityMixin(TileEntityType<?> tileEntityTypeIn) {
        super(tileEntityTypeIn);
    }

    @Shadow
    public abstract void findInventories();

    @Shadow
    protected abstract void tickFlyingBlocks();

    @Shadow
    protected abstract void tickPaperPrinter();

    @Shadow
    protected abstract void refillFuelIfPossible();

    @Shadow
    protected abstract void tickPrinter();

    @Shadow
    public abstract double getFuelAddedByGunPowder();

    @Shadow
    public abstract void updateChecklist();

    /**
     * Starts true, so a freshly created cannon first sits out Config.lazyTick ticks before it does
     * any work.
     */
    @Unique
    private boolean createfastschematiccannon$waitingForRecovery = true;
    /**
     * Counts the ticks spent waiting; it is reset both on entering and on leaving the wait.
     */
    @Unique
    private int createfastschematiccannon$backoffTicks;
    /**
     * nanoTime at the start of the last observed server tick; 0 means no sample, which sends the
     * next observation into the reset branch.
     */
    @Unique
    private long createfastschematiccannon$previousTickStart;
    /**
     * Long.MIN_VALUE makes the first observation fail the consecutive-tick test and reset the
     * counters.
     */
    @Unique
    private long createfastschematiccannon$previousGameTime = Long.MIN_VALUE;
    /**
     * Consecutive slow ticks, capped at 2 by observeServerTick.
     */
    @Unique
    private int createfastschematiccannon$slowTicks;
    /**
     * Healthy ticks counted only while throttled; 20 of them lift the throttle.
     */
    @Unique
    private int createfastschematiccannon$healthyTicks;
    /**
     * While this and tick protection are both on, each game tick runs a single iteration.
     */
    @Unique
    private boolean createfastschematiccannon$lagThrottled;

    @Shadow
    public SchematicannonTileEntity.State state;

    @Shadow
    public int neighbourCheckCooldown;

    @Shadow
    public boolean firstRenderTick;

    @Shadow
    public BlockPos previousTarget;

    @Shadow
    public int blocksToPlace;

    @Shadow
    public BlockPos target;

    @Shadow
    public ItemStack missingItem;

    @Shadow
    public boolean positionNotLoaded;

    @Shadow
    public boolean sendUpdate;

    @Shadow
    private int skipsLeft;

    @Shadow
    private boolean blockSkipped;

    @Shadow
    public int blocksPlaced;

    @Shadow
    public float schematicProgress;

    @Shadow
    public SchematicannonInventory inventory;

    @Shadow
    public String statusMsg;

    @Shadow
    public float fuelLevel;

    @Shadow
    public boolean hasCreativeCrate;

    @Shadow
    public LinkedHashSet<LazyOptional<IItemHandler>> attachedInventories;

    /**
     * With remapping off, both the mapped and the SRG name are listed so the injection finds tick
     * in either environment.
     */
    @Inject(method = {"tick", "func_73660_a"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void createfastschematiccannon$accelerateTick(CallbackInfo ci) {
        // Returns without cancelling, so the original tick runs unchanged.
        if (!Config.enable_CFC) {
            return;
        }

        boolean protectTick = Config.enableCannonTickProtection;
        long tickStart = protectTick ? System.nanoTime() : 0L;
        // Clearing the sample means re-enabling protection starts lag tracking fresh instead of
        // measuring across the disabled period.
        if (!protectTick) {
            this.createfastschematiccannon$previousTickStart = 0L;
        } else if (!this.field_145850_b.field_72995_K) {
            this.createfastschematiccannon$observeServerTick(tickStart, this.field_145850_b.func_82737_E());
        }

        // With lazyTick 20, waiting ticks 1 to 20 are cancelled outright (not even flying blocks
        // move) and the 21st proceeds.
        if (this.createfastschematiccannon$waitingForRecovery) {
            this.createfastschematiccannon$backoffTicks++;
            if (this.createfastschematiccannon$backoffTicks <= Config.lazyTick) {
                ci.cancel();
                return;
            }

            this.createfastschematiccannon$waitingForRecovery = false;
            this.createfastschematiccannon$backoffTicks = 0;
        }

        // Runs SmartTileEntity's tick once per game tick, outside the iteration loop.
        super.func_73660_a();

        // For example, a speedup of 8 allows up to 8 iterations, but only 1 while lag-throttled.
        int maxVirtualTicks = protectTick && this.createfastschematiccannon$lagThrottled
                ? 1
                : Config.SchematicSpeedupPerTick;
        // 5 ms gives 5,000,000 ns.
        long maxNanos = Config.maxCannonWorkMillisPerTick * 1_000_000L;
        for (int virtualTick = 0; virtualTick < maxVirtualTicks; virtualTick++) {
            // The first virtual tick always runs; later ones stop once the work budget is spent
            if (virtualTick > 0 && protectTick && System.nanoTime() - tickStart >= maxNanos) {
                break;
            }

            if (this.state != SchematicannonTileEntity.State.STOPPED) {
                // The cooldown counts iterations, not game ticks: a scan happens every 101
                // iterations, so at 8 iterations per tick that is about every 13 game ticks.
                if (this.neighbourCheckCooldown-- <= 0) {
                    this.neighbourCheckCooldown = 100;
                    this.findInventories();
                }
            }

            this.firstRenderTick = true;
            this.previousTarget = this.target;
            this.tickFlyingBlocks();
            // The client only advances flying blocks and returns here, skipping the progress and
            // update code below.
            if (this.field_145850_b.field_72995_K) {
                ci.cancel();
                return;
            }

            this.tickPaperPrinter();
            // A stopped cannon enters the wait and leaves the loop, so it is next checked only
            // after lazyTick cancelled ticks.
            if (this.state == SchematicannonTileEntity.State.STOPPED) {
                this.createfastschematiccannon$enterBackoff();
                break;
            }

            this.refillFuelIfPossible();
            // tickPrinter is repeated while it reports a skipped block, up to 1000 times, so runs
            // of skipped positions cost one iteration instead of one each.
            this.skipsLeft = 1000;
            this.blockSkipped = true;
            while (this.blockSkipped && this.skipsLeft-- > 0) {
                this.tickPrinter();
            }

            // Missing items, missing fuel or an unloaded target end the loop and start the wait
            // instead of spinning through the remaining iterations.
            if (this.createfastschematiccannon$cannotMakeProgress()) {
                this.createfastschematiccannon$enterBackoff();
                break;
            }
        }

        // For example, 50 placed of 200 gives 0.25; zero blocks to place gives 0 rather than
        // dividing by zero.
        this.schematicProgress = this.blocksToPlace > 0
                ? (float) this.blocksPlaced / this.blocksToPlace
                : 0;

        // Sent at most once per game tick, however many iterations set the flag.
        if (this.sendUpdate) {
            this.sendUpdate = false;
            this.field_145850_b.func_184138_a(
                    this.field_174879_c,
                    this.func_195044_w(),
                    this.func_195044_w(),
                    6
            );
        }

        // Cancelled after the loop so the original tick body does not run a second time.
        ci.cancel();
    }

    // Two consecutive server ticks of at least 60 ms throttle the cannon; 20 ticks of at most 55 ms lift it again
    @Unique
    private void createfastschematiccannon$observeServerTick(long tickStart, long gameTime) {
        // Only directly consecutive game ticks are compared; a gap such as a skipped or unloaded
        // tick clears both counters and the throttle.
        if (this.createfastschematiccannon$previousGameTime == gameTime - 1L
                && this.createfastschematiccannon$previousTickStart != 0L) {
            // The gap between the starts of this cannon's ticks, which spans a whole server tick;
            // e.g. 58 ms falls between the two thresholds and just resets both counters.
            long elapsed = tickStart - this.createfastschematiccannon$previousTickStart;
            if (elapsed >= 60_000_000L) {
                this.createfastschematiccannon$slowTicks = Math.min(2, this.createfastschematiccannon$slowTicks + 1);
                this.createfastschematiccannon$healthyTicks = 0;
                if (this.createfastschematiccannon$slowTicks == 2) {
                    this.createfastschematiccannon$lagThrottled = true;
                }
            } else if (elapsed <= 55_000_000L) {
                this.createfastschematiccannon$slowTicks = 0;
                if (this.createfastschematiccannon$lagThrottled && ++this.createfastschematiccannon$healthyTicks >= 20) {
                    this.createfastschematiccannon$lagThrottled = false;
                    this.createfastschematiccannon$healthyTicks = 0;
                }
            } else {
                this.createfastschematiccannon$slowTicks = 0;
                this.createfastschematiccannon$healthyTicks = 0;
            }
        } else {
            this.createfastschematiccannon$slowTicks = 0;
            this.createfastschematiccannon$healthyTicks = 0;
            this.createfastschematiccannon$lagThrottled = false;
        }
        this.createfastschematiccannon$previousTickStart = tickStart;
        this.createfastschematiccannon$previousGameTime = gameTime;
    }

    @Unique
    private void createfastschematiccannon$enterBackoff() {
        // Restarting the counter at 0 gives a full lazyTick wait every time the wait is entered.
        this.createfastschematiccannon$waitingForRecovery = true;
        this.createfastschematiccannon$backoffTicks = 0;
    }

    @Unique
    private boolean createfastschematiccannon$cannotMakeProgress() {
        // The gunpowder case needs all three conditions, so a cannon with fuel left or a creative
        // crate is not parked by a stale status message.
        return this.state == SchematicannonTileEntity.State.STOPPED
                || this.positionNotLoaded
                || this.missingItem != null
                || (!this.hasCreativeCrate && this.fuelLevel <= 0 && "noGunpowder".equals(this.statusMsg));
    }

    // Translation keys of items that are unpacked into nine gunpowder
    @Unique
    private static final List<String> createfastschematiccannon$gunpowderBags = new ArrayList<>();

    static {
        createfastschematiccannon$gunpowderBags.add("block.cratedelight.gunpowder_bag");
    }

    /**
     * Only replaces the refill when the compat option is on; otherwise the original refill runs.
     */
    @Inject(method = "refillFuelIfPossible", at = @At("HEAD"), cancellable = true, remap = false)
    private void createfastschematiccannon$refillGunpowderBag(CallbackInfo ci) {
        if (!Config.enable_gunpowder_blocks_compat) {
            return;
        }

        // A creative crate needs no fuel, so nothing is refilled or consumed.
        if (this.hasCreativeCrate) {
            ci.cancel();
            return;
        }

        double fuelPerGunpowder = this.getFuelAddedByGunPowder();
        // Fuel above one gunpowder's worth is clamped down to exactly that amount.
        if (this.fuelLevel > fuelPerGunpowder) {
            this.fuelLevel = (float) fuelPerGunpowder;
            this.sendUpdate = true;
            ci.cancel();
            return;
        }
        // Refilling happens only once the fuel is fully spent.
        if (this.fuelLevel > 0) {
            ci.cancel();
            return;
        }

        if (this.inventory.getStackInSlot(4).func_190926_b()) {
            boolean foundExternalGunpowder = false;

            // Handlers are tried in the set's insertion order; each may give one bag and then one
            // loose item.
            for (LazyOptional<IItemHandler> cap : this.attachedInventories) {
                IItemHandler handler = cap.orElse(EmptyHandler.INSTANCE);
                // The unpacked stack starts at count 0 and becomes nine gunpowder only once a bag is
                // actually extracted. At most one bag is taken per handler.
                ItemStack unpacked = new ItemStack(Items.field_151016_H, 0);

                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stack = handler.getStackInSlot(slot);
                    if (
                            stack.func_190916_E() > 0
                                    && createfastschematiccannon$gunpowderBags.contains(stack.func_77973_b().func_77658_a())
                    ) {
                        // A real, non-simulated extraction; only a successful one turns the stack
                        // into nine gunpowder.
                        if (!handler.extractItem(slot, 1, false).func_190926_b()) {
                            unpacked.func_190920_e(9);
                            break;
                        }
                    }
                }

                if (!unpacked.func_190926_b()) {
                    ItemStack fuelSlot = this.inventory.getStackInSlot(4);
                    if (fuelSlot.func_190926_b()) {
                        // A copy goes into the slot so the slot does not share the local stack
                        // object.
                        this.inventory.setStackInSlot(4, unpacked.func_77946_l());
                    } else {
                        fuelSlot.func_190917_f(unpacked.func_190916_E());
                        this.inventory.setStackInSlot(4, fuelSlot);
                    }
                }

                // The extracted item is not stored; it stands for the gunpowder that this refill
                // turns into fuel, and finding one ends the search.
                if (!ItemHelper.extract(handler, stack -> this.inventory.isItemValid(4, stack), 1, false).func_190926_b()) {
                    foundExternalGunpowder = true;
                    break;
                }
            }

            // No handler gave a loose item, so a bag's gunpowder in slot 4 is used, else the cannon pauses with noGunpowder.
            if (!foundExternalGunpowder && !this.inventory.getStackInSlot(4).func_190926_b()) {
                this.inventory.getStackInSlot(4).func_190918_g(1);
            } else if (!foundExternalGunpowder) {
                this.state = SchematicannonTileEntity.State.PAUSED;
                this.statusMsg = "noGunpowder";
                this.sendUpdate = true;
                ci.cancel();
                return;
            }
        } else {
            // Slot 4 already holds gunpowder, so one is consumed from it.
            this.inventory.getStackInSlot(4).func_190918_g(1);
        }

        // One gunpowder's worth is added to the fuel.
        this.fuelLevel += fuelPerGunpowder;
        if ("noGunpowder".equals(this.statusMsg)) {
            // The state is set back to RUNNING only when blocks have already been placed;
            // otherwise it is left as it is and only the status message changes.
            if (this.blocksPlaced > 0) {
                this.state = SchematicannonTileEntity.State.RUNNING;
            }
            this.statusMsg = "ready";
        }

        this.sendUpdate = true;
        ci.cancel();
    }

    @Inject(method = "shouldPlace", at = @At("HEAD"), cancellable = true, remap = false)
    private void createfastschematiccannon$guardForbiddenBlock(BlockPos target, BlockState state, CallbackInfoReturnable<Boolean> cir) {
        if (this.field_145850_b == null) {
            return;
        }

        // The id is that of the block currently in the world at the target, not the schematic
        // state; String.valueOf gives the "namespace:path" form, so config entries must match it.
        String id = String.valueOf(ForgeRegistries.BLOCKS.getKey(this.field_145850_b.func_180495_p(target).func_177230_c()));
        if (Config.blocks_unbreak.contains(id)) {
            if (Config.enable_debug) {
                Createfastschematiccannon.LOGGER.info("CFC refused forbidden cannon target {}", id);
            }
            // Setting a return value cancels the original shouldPlace with false; ids not in the
            // list leave the original check to decide.
            cir.setReturnValue(false);
        }
    }
}
