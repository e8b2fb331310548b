/*
 * Checks the mod's settings against a 60-block stone schematicannon. Each test writes a TOML
 * config, builds the mod class so Config.load() reads it, ticks the cannon and compares a text
 * summary. JUnit gives each test a fresh world and chest, but Config's statics and the file on
 * disk carry over between start() calls.
 */
package com.IxvoTia.createfastschematiccannon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.content.schematics.block.SchematicannonTileEntity;

import example.Example;

import java.io.StringWriter;
import java.nio.file.*;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.items.ItemStackHandler;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.*;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.jupiter.api.Test;

class CreatefastschematiccannonTest {
    private static final Path CONFIG = Paths.get("config/createfastschematiccannon-common.toml");
    private final World world = new World();
    private final ItemStackHandler chest = new ItemStackHandler(27);
    private SchematicannonTileEntity cannon;

    // Starts the mod as Forge does with this config
    private void start(String config, int gunpowder) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Keys left out revert to Config's initial values, so each config string names only what
        // it changes.
        Files.write(CONFIG, config.getBytes());
        new Createfastschematiccannon();
        cannon = Example.cannon(world, chest, 60, gunpowder);
    }

    /**
     * The summary's last number is fuelLevel; sleepMillis spaces successive ticks at least that
     * far apart.
     */
    private String tick(int ticks, long sleepMillis) throws Exception {
        for (int tick = 0; tick < ticks; tick++) {
            Thread.sleep(sleepMillis);
            world.tick(cannon::func_73660_a);
        }
        return cannon.state + " " + cannon.statusMsg + " " + cannon.blocksPlaced + " " + cannon.fuelLevel;
    }

    @Test
    void startWritesAMissingConfigWithDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        new Createfastschematiccannon();
        assertEquals(true, new String(Files.readAllBytes(CONFIG)).contains("lazyTick = 20"));
    }

    @Test
    void speedupRunsVirtualTicksWithOneBlockUpdateWithinTheWorkBudgetAndOffRunsTheCannonsOwnCode() throws Exception {
        start("lazyTick = 0\nSchematicSpeedupPerTick = 4\nenableCannonTickProtection = false\nmaxCannonWorkMillisPerTick = 0", 1);
        tick(1, 0);
        // A speedup of 4 is expected to place 4 blocks in one tick with a single block update, so
        // progress is 4/60.
        assertEquals("4 1 " + 4 / 60f, cannon.blocksPlaced + " " + world.blockUpdates + " " + cannon.schematicProgress);
        start("lazyTick = 0\nSchematicSpeedupPerTick = 4\nmaxCannonWorkMillisPerTick = 0", 1);
        // enableCannonTickProtection is back at its default true here, and with a zero budget only
        // one block is expected.
        assertEquals("RUNNING running 1 0.109375", tick(1, 0));
        start("enable_CFC = false\nenable_gunpowder_blocks_compat = false", 1);
        cannon.fuelLevel = 1;
        // With enable_CFC = false the cannon's own code runs. Fuel 1 plus a gunpowder's 0.125
        // exceeds 1, so no gunpowder is burned and two shots leave 1 − 2/64 = 0.96875. Updates add
        // up on the one world: 1 + 1 + 2 = 4.
        assertEquals("RUNNING running 2 0.96875 4", tick(2, 0) + " " + world.blockUpdates);
    }

    @Test
    void newAndStalledCannonsSkipLazyTickTicks() throws Exception {
        start("lazyTick = 5\nSchematicSpeedupPerTick = 1", 1);
        chest.getStackInSlot(0).func_190920_e(3);
        // The new cannon stays idle for the 5 lazy ticks. Then 3 stones give 3 shots, 0.125 − 3/64
        // = 0.078125, followed by a missingItem stall.
        assertEquals("RUNNING idle 0 0.0", tick(5, 0));
        assertEquals("RUNNING missingItem 3 0.078125", tick(4, 0));
        chest.getStackInSlot(0).func_190920_e(5);
        assertEquals("RUNNING missingItem 3 0.078125", tick(5, 0));
        assertEquals("RUNNING running 4 0.0625", tick(1, 0));
    }

    @Test
    void twoSlowTicksInARowThrottleUntilTwentyHealthyTicks() throws Exception {
        start("lazyTick = 0\nSchematicSpeedupPerTick = 2\nmaxCannonWorkMillisPerTick = 1000", 8);
        tick(2, 80);
        // With a game-time gap before the second slow pair, full speed is expected: 4 ticks × 2 =
        // 8.
        world.gameTime++;
        assertEquals("RUNNING running 8 0.0", tick(2, 80));
        tick(1, 80);
        // One more slow tick throttles the cannon, so the next 20 ticks add 20 blocks instead of
        // 40. Four gunpowder minus 28 shots leave 0.5 − 28/64 = 0.0625.
        assertEquals("RUNNING running 28 0.0625", tick(19, 0));
        assertEquals("RUNNING running 30 0.03125", tick(1, 0));
    }

    @Test
    void clientSideOnlyLandsFlyingBlocks() throws Exception {
        start("lazyTick = 0\nSchematicSpeedupPerTick = 1", 1);
        tick(1, 0);
        world.field_72995_K = true;
        // Client ticks only land the block launched on the server tick, so placements and updates
        // stay at 1.
        assertEquals("RUNNING running 1 0.109375 1 1", tick(3, 0) + " " + world.blocks.size() + " " + world.blockUpdates);
    }

    @Test
    void gunpowderBagBecomesNineGunpowderInSlotFourAndThePausedCannonResumes() throws Exception {
        start("lazyTick = 0\nSchematicSpeedupPerTick = 1", 0);
        cannon.fuelLevel = 1;
        assertEquals("PAUSED noGunpowder 8 0.0", tick(9, 0));
        chest.setStackInSlot(2, new ItemStack(new Block("cratedelight:gunpowder_bag").item, 1));
        // The bag is expected as nine gunpowder in cannon slot 4, with one burned at once: 8 left
        // and 0.125 − 1/64 = 0.109375.
        assertEquals("RUNNING running 9 0.109375 0 8", tick(1, 0) + " " + chest.getStackInSlot(2).func_190916_E() + " "
                + cannon.inventory.getStackInSlot(4).func_190916_E());
        cannon.hasCreativeCrate = true;
        cannon.fuelLevel = 0;
        assertEquals("RUNNING running 10 0.0 8", tick(1, 0) + " " + cannon.inventory.getStackInSlot(4).func_190916_E());
    }

    @Test
    void forbiddenBlocksAreNeverReplacedAndRefusalsAreLoggedInDebug() throws Exception {
        StringWriter logged = new StringWriter();
        Appender appender = WriterAppender.createAppender(null, null, logged, "test", false, true);
        appender.start();
        ((Logger) Createfastschematiccannon.LOGGER).addAppender(appender);
        ((Logger) Createfastschematiccannon.LOGGER).setLevel(Level.INFO);
        // Bedrock on the schematic's second target, x = 1.
        world.blocks.put(new BlockPos(1, 2, 2), new Block("minecraft:bedrock").defaultState);
        start("lazyTick = 0\nenable_debug = true", 8);
        // The default speedup of 10 finishes the 60 targets in 8 ticks with 59 shots: 1 − 59/64 =
        // 0.078125, and one refusal is logged.
        assertEquals("STOPPED finished 59 0.078125 CFC refused forbidden cannon target minecraft:bedrock\n", tick(8, 0) + " " + logged);
        start("lazyTick = 0", 8);
        // With debug off again, ten shots on two gunpowder leave 0.25 − 10/64 = 0.09375, and
        // nothing more is logged.
        assertEquals("RUNNING running 10 0.09375 CFC refused forbidden cannon target minecraft:bedrock\n", tick(1, 0) + " " + logged);
    }
}
