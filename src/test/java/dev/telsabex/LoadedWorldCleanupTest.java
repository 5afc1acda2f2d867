/*
 * Runs LoadedWorldCleanup once over a chunk holding three chests: one whose getItem always throws,
 * one with a LOST_TABLET, and one with a LOST_TABLET that is flagged removed. It expects the
 * throwing chest to give exactly one failure line without stopping the pass, the next chest's slot
 * to be emptied, and the removed chest to keep its item.
 */
package dev.telsabex;

import static dev.telsabex.example.ExampleServer.LOST_TABLET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telsabex.example.ExampleServer;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadedWorldCleanupTest {

    @Test
    void aBrokenContainerIsOneFailureWhileLaterOnesAreCleanedAndRemovedOnesLeftAlone(@TempDir Path world) throws IOException {
        ExampleServer host = new ExampleServer(world);
        ChestBlockEntity broken = new ChestBlockEntity(new BlockPos(10, 64, 0)) {
            @Override
            public ItemStack getItem(int slot) {
                throw new IllegalStateException("chunk data is corrupt");
            }
        };
        ChestBlockEntity later = new ChestBlockEntity(new BlockPos(12, 64, 0));
        ChestBlockEntity removed = new ChestBlockEntity(new BlockPos(14, 64, 0));
        later.setItem(0, new ItemStack(LOST_TABLET));
        removed.setItem(0, new ItemStack(LOST_TABLET));
        // Flagged before it is added to the chunk; the last assertion expects the cleanup to pass
        // over it.
        removed.setRemoved();
        host.chunk.setBlockEntity(broken);
        host.chunk.setBlockEntity(later);
        host.chunk.setBlockEntity(removed);

        CleanupReport report = new CleanupReport("Execute");
        LoadedWorldCleanup.run(host.server, report, true);

        assertEquals(1, report.failures.size());
        // The position text is the BlockPos record's default toString, followed by the exception's
        // simple class name and message.
        assertEquals("World container at minecraft:overworld BlockPos[x=10, y=64, z=0] failed: "
                + "IllegalStateException: chunk data is corrupt", report.failures.get(0));
        assertEquals(2, report.worldContainersProcessed);
        assertTrue(later.getItem(0).isEmpty());
        assertEquals(LOST_TABLET, removed.getItem(0).getItem());
    }
}
