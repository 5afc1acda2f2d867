/*
 * Checks that the AE2 part of an execution undoes its own work when a network misbehaves. The
 * example host gets two extra drives, each with a grid overridden to fail in one way. Only
 * Ae2StorageCleanup runs, in execute mode. The check is that each broken network ends with its
 * original contents and adds one failure line, while the host's well-behaved grid is still
 * cleaned.
 */
package dev.telsabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.me.InMemoryGrid;
import dev.telsabex.example.ExampleServer;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Ae2StorageCleanupTest {

    @Test
    void aMisbehavingNetworkEndsWithTheOriginalAmountAndAFailureLine(@TempDir Path world) throws IOException {
        ExampleServer host = new ExampleServer(world);
        AEItemKey tablet = AEItemKey.of(new ItemStack(ExampleServer.LOST_TABLET));
        AEItemKey sword = AEItemKey.of(ExampleServer.enchanted(ExampleServer.DIAMOND_SWORD, DataComponents.ENCHANTMENTS));
        // Gives back only half of what a real extraction asks for.
        InMemoryGrid partial = new InMemoryGrid() {
            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                // Simulations pass through unchanged, so the cleanup's check passes, but a real
                // extraction of 64 returns only 32.
                return super.extract(what, mode == Actionable.MODULATE ? amount / 2 : amount, mode, source);
            }
        };
        // Accepts only one cleaned sword once it really inserts, though the simulation said yes.
        InMemoryGrid refusing = new InMemoryGrid() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                // The original sword key is accepted in full, so it can be restored; any other key
                // on MODULATE is capped at one. A cleaned stack of 3 therefore gets only 1 in.
                boolean cleaned = !what.equals(sword) && mode == Actionable.MODULATE;
                return super.insert(what, cleaned ? Math.min(1, amount) : amount, mode, source);
            }
        };
        partial.insert(tablet, 64, Actionable.MODULATE, IActionSource.empty());
        refusing.insert(sword, 3, Actionable.MODULATE, IActionSource.empty());
        host.chunk.setBlockEntity(new DriveBlockEntity(new BlockPos(6, 64, 0), partial));
        host.chunk.setBlockEntity(new DriveBlockEntity(new BlockPos(8, 64, 0), refusing));

        CleanupReport report = new CleanupReport("Execute");
        Ae2StorageCleanup.run(host.server, report, true);

        // The host's own grid plus the two added here.
        assertEquals(3, report.ae2NetworksProcessed);
        // The well-behaved grid loses all 130 tablets.
        assertEquals(0, host.grid.getAvailableStacks().get(tablet));
        assertEquals(64, partial.getAvailableStacks().get(tablet));
        assertEquals(3, refusing.getAvailableStacks().get(sword));
        // One key only: no cleaned sword is left beside the restored originals.
        assertEquals(1, refusing.getAvailableStacks().keySet().size());
        assertEquals(2, report.failures.size(), report.failures.toString());
        // The partial extraction's line is expected first and the rejected insertion's second.
        assertTrue(report.failures.get(0).endsWith("returned a partial extraction; the original amount was restored."));
        assertTrue(report.failures.get(1).endsWith("rejected the cleaned stack; the original amount was restored."));
    }
}
