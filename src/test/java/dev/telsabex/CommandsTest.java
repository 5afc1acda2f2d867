/*
 * Drives the mod as an operator would: each test builds the example host in a fresh temporary
 * world and types commands on its console. Commands return 1 when they ran and 0 when they were
 * refused or failed. Replies pile up in host.output without being cleared, so each assertion reads
 * a reply by its position. The tests cover permission and chunk tracking, a scan's counts and lack
 * of side effects, an execution's changes and backups, token checks, the stored latest report, and
 * a run without AE2.
 */
package dev.telsabex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import dev.telsabex.example.ExampleServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job as an operator runs it: the mod started by the example host, commands typed on its console. */
class CommandsTest {
    private static final AEItemKey TABLET = AEItemKey.of(new ItemStack(ExampleServer.LOST_TABLET));

    /**
     * JUnit gives each test its own empty folder, so player files and reports never carry over.
     */
    @TempDir
    Path world;

    @Test
    void startRegistersAdminOnlyCommandsAndTracksLoadedChunks() throws IOException {
        ExampleServer host = new ExampleServer(world);
        CommandSourceStack player = new CommandSourceStack(message -> host.output.add(message.getString()),
                new PermissionSet(0), "Alex", host.server, host.player);
        assertEquals(0, host.run(player, "telsabex scan"));
        // Refused before running, so no report was stored.
        assertNull(CleanupService.latest(host.server));

        assertEquals(1, host.run(host.console, "telsabex scan"));
        // Index 0 holds the player's refusal, so this scan's summary is at index 1.
        assertTrue(host.output.get(1).contains("Loaded chunks processed: 1 in 1 dimensions"));
        // Unloading the only chunk leaves nothing to walk, so the chest is no longer counted
        // either.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(host.chunk));
        host.run(host.console, "telsabex scan");
        assertTrue(host.output.get(2).contains("Loaded chunks processed: 0 in 1 dimensions"));
        assertTrue(host.output.get(2).contains("World containers processed: 0"));
    }

    @Test
    void scanCountsEveryPlaceWritesTheReportAndChangesNothing() throws IOException {
        ExampleServer host = new ExampleServer(world);
        byte[] offlineFile = Files.readAllBytes(host.playerFile(ExampleServer.OFFLINE_ID));
        assertEquals(1, host.run(host.console, "telsabex scan"));

        String shown = host.output.get(0);
        // Two saved files with one owner online give 1 processed and 1 skipped. The Ender Chests
        // are the online player's and the offline file's. The chest is the only world container,
        // and the grave is skipped.
        for (String line : List.of("Forbidden Tombstone items found: 8 stacks / 142 items",
                "Tombstone enchantments found: 2 across 2 stacks", "Online players processed: 1",
                "Offline players processed: 1 (skipped while online: 1)", "Ender Chests processed: 2",
                "World containers processed: 1", "Tombstone block entities skipped to preserve graves: 1",
                "Dropped item stacks processed: 1", "AE2: 1 networks / 0 operations", "Grave Keys preserved: 1",
                "No changes were made.")) {
            assertTrue(shown.contains(line), line);
        }
        // 17 is the length of "Detailed report: ", so the rest of the line is the path.
        Path report = Path.of(shown.substring(shown.indexOf("Detailed report: ") + 17));
        // The chest's three filled slots.
        assertTrue(Files.readString(report).contains("- World containers: inspected 3 stacks"));
        assertEquals(ExampleServer.LOST_TABLET, host.chest.getItem(0).getItem());
        assertFalse(host.dropped.isRemoved());
        assertEquals(130, host.grid.getAvailableStacks().get(TABLET));
        // A scan must leave the offline file byte for byte as it was.
        assertArrayEquals(offlineFile, Files.readAllBytes(host.playerFile(ExampleServer.OFFLINE_ID)));
    }

    @Test
    void executeWithItsTokenCleansEveryPlaceAndBacksUpOfflineFilesFirst() throws IOException {
        ExampleServer host = new ExampleServer(world);
        byte[] onlinePlayerFile = Files.readAllBytes(host.playerFile(ExampleServer.ONLINE_ID));
        String token = requestToken(host, host.console);
        assertEquals(1, host.run(host.console, "telsabex execute " + token));

        // The token request left two lines, so the execution summary is at index 2.
        String shown = host.output.get(2);
        // 141 items = chest 3 + grid 130 + dropped 2 + inventory 1 + offline file 5.
        assertTrue(shown.contains("Deleted stacks: 7\nDeleted individual items: 141"), shown);
        // The sword and the book each lose one enchantment, leaving the one checked below.
        assertTrue(shown.contains("Enchantments stripped: 2"), shown);
        assertTrue(host.chest.getItem(0).isEmpty());
        assertEquals(ExampleServer.SOUL_BAG, host.chest.getItem(1).getItem());
        assertEquals(1, host.chest.getItem(2).get(DataComponents.ENCHANTMENTS).size());
        assertEquals(1, host.player.getEnderChestInventory().getItem(0).get(DataComponents.STORED_ENCHANTMENTS).size());
        assertTrue(host.player.getInventory().getItem(0).isEmpty());
        assertEquals(ExampleServer.LOST_TABLET, host.grave.getItem(0).getItem());
        assertTrue(host.dropped.isRemoved());
        assertEquals(0, host.grid.getAvailableStacks().get(TABLET));

        Matcher backup = Pattern.compile("Offline player backups \\(if changed\\): (\\S+)").matcher(shown);
        assertTrue(backup.find(), shown);
        Path saved = Path.of(backup.group(1)).resolve(ExampleServer.OFFLINE_ID + ".dat");
        // The backup holds the file as it was, tablets then diamond; the live file keeps only the
        // diamond.
        assertEquals(List.of(ExampleServer.LOST_TABLET, ExampleServer.DIAMOND), items(saved));
        assertEquals(List.of(ExampleServer.DIAMOND), items(host.playerFile(ExampleServer.OFFLINE_ID)));
        // The online player's saved file is skipped, so its bytes are unchanged.
        assertArrayEquals(onlinePlayerFile, Files.readAllBytes(host.playerFile(ExampleServer.ONLINE_ID)));
    }

    @Test
    void executeRefusesAWrongReusedOrForeignTokenAndASavingServer() throws IOException {
        ExampleServer host = new ExampleServer(world);
        CommandSourceStack otherOperator = new CommandSourceStack(message -> host.output.add(message.getString()),
                new PermissionSet(4), "Alex", host.server, new ServerPlayer(UUID.randomUUID()));
        String token = requestToken(host, host.console);
        // Eight zeros cannot match the issued token.
        assertEquals(0, host.run(host.console, "telsabex execute 00000000"));
        // A valid token is refused for a different operator.
        assertEquals(0, host.run(otherOperator, "telsabex execute " + token));
        assertEquals(1, host.run(host.console, "telsabex execute " + token));
        // The same token is refused once it has been used.
        assertEquals(0, host.run(host.console, "telsabex execute " + token));

        // A second host in a subfolder, with its own token.
        ExampleServer other = new ExampleServer(world.resolve("other"));
        token = requestToken(other, other.console);
        other.server.currentlySaving = true;
        assertEquals(0, other.run(other.console, "telsabex execute " + token));
        assertTrue(other.output.get(1).startsWith("The server is saving"));
        other.server.currentlySaving = false;
        // The token is refused even once saving has ended, and the chest keeps its 3 tablets.
        assertEquals(0, other.run(other.console, "telsabex execute " + token));
        assertEquals(3, other.chest.getItem(0).getCount());
    }

    @Test
    void reportShowsTheLatestRunOfThisServerOrSaysThereIsNone() throws IOException {
        ExampleServer host = new ExampleServer(world);
        assertEquals(0, host.run(host.console, "telsabex report"));
        assertTrue(host.output.get(0).startsWith("There is no scan or execution report yet."));

        host.run(host.console, "telsabex scan");
        assertEquals(1, host.run(host.console, "telsabex report"));
        // report repeats the stored summary word for word.
        assertEquals(host.output.get(1), host.output.get(2));
    }

    @Test
    void withoutAe2TheSummarySaysSkippedAndABrokenOfflineFileIsOneFailure() throws IOException {
        ExampleServer host = new ExampleServer(world);
        // An empty mod list makes isLoaded("ae2") false for this run.
        ModList.of();
        // The random UUID has no connected player, so the file is read, and the bad bytes make
        // reading throw.
        Files.writeString(host.playerFile(UUID.randomUUID()), "not an NBT file");
        CleanupReport report = CleanupService.scan(host.server);
        assertTrue(report.summary().contains("AE2: not loaded; skipped"));
        assertEquals(1, report.failures.size());
        assertTrue(report.failures.get(0).startsWith("Offline player file "), report.failures.get(0));
        // Only the valid offline file counts: the online one is skipped and the broken one failed
        // before its counter.
        assertEquals(1, report.offlinePlayersProcessed);
    }

    private static String requestToken(ExampleServer host, CommandSourceStack source) {
        assertEquals(1, host.run(source, "telsabex execute"));
        // The token is eight uppercase hex digits followed by a period, taken from the newest
        // line.
        Matcher token = Pattern.compile("execute ([0-9A-F]{8})\\.").matcher(host.output.get(host.output.size() - 1));
        assertTrue(token.find());
        return token.group(1);
    }

    private static List<Object> items(Path playerFile) throws IOException {
        // Reads only the Inventory list, in file order, as item types.
        return NbtIo.readCompressed(playerFile, NbtAccounter.unlimitedHeap()).getListOrEmpty("Inventory").stream()
                .map(tag -> (Object) ItemStack.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow().getItem()).toList();
    }
}
