/*
 * Runs a scan or an execution through one path. The loaded world is cleaned first, then the
 * offline player files, then AE2 storage if that mod is loaded. A report file is then written and
 * the result is stored as the server's latest. Offline files are changed only during an execution.
 * Each changed file is first copied into a backup folder named after the run, and its changes are
 * counted only after the rewritten file is saved. LATEST is shared by run and latest under the
 * class monitor, so a report request sees either the previous complete result or the new one.
 */
package dev.telsabex;

import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

/**
 * Runs a scan or an execution over the loaded world, the offline player files and, when AE2 is
 * loaded, AE2 storage; writes the detailed report and keeps it as the server's latest.
 */
public final class CleanupService {
    /** Kept per server instance; a server that is gone is not held. */
    private static final Map<MinecraftServer, ReportResult> LATEST = new WeakHashMap<>();

    private CleanupService() {}

    /**
     * Scans go through the same run as executions, but with execute false, so nothing is replaced
     * and only the report is kept.
     */
    public static CleanupReport scan(MinecraftServer server) {
        return run(server, "Scan", false).report();
    }

    /**
     * Also hands back the report path and the run id, which names the backup folder for offline
     * player files.
     */
    public static ExecutionResult execute(MinecraftServer server) {
        return run(server, "Execute", true);
    }

    /**
     * Null until a run has finished for this server. Being static synchronized, it shares the
     * class monitor with the block in run.
     */
    public static synchronized ReportResult latest(MinecraftServer server) {
        return LATEST.get(server);
    }

    private static ExecutionResult run(MinecraftServer server, String mode, boolean execute) {
        CleanupReport report = new CleanupReport(mode);
        // The UTC creation time names both the report file and this run's backup folder.
        String runId = report.createdAt.toString().replace(':', '-');
        // The online players pass runs before the offline files, so a player counted online there
        // is skipped in the file pass.
        LoadedWorldCleanup.run(server, report, execute);
        cleanOfflinePlayers(server, report, execute, runId);
        // Ae2StorageCleanup is only reached when AE2 is loaded, so no AE2 class is loaded otherwise.
        if (ModList.get().isLoaded("ae2")) Ae2StorageCleanup.run(server, report, execute);
        // Written after every part has run, so the file holds all their counts and failures. A
        // failure to write is added afterwards, so it appears only in what the caller shows.
        Path reportPath = writeReport(server, report, runId);
        // WeakHashMap is not thread-safe, so writes take the same monitor as latest().
        synchronized (CleanupService.class) {
            LATEST.put(server, new ReportResult(report, reportPath));
        }
        return new ExecutionResult(report, reportPath, runId);
    }

    /**
     * The name is the lowercase mode, a dash, the run id and ".txt", e.g. "scan-<runId>.txt".
     * CREATE_NEW makes a second run with the same id fail rather than overwrite; that becomes a
     * failure line and a null path.
     */
    private static Path writeReport(MinecraftServer server, CleanupReport report, String runId) {
        try {
            Path folder = Files.createDirectories(server.getWorldPath(LevelResource.ROOT).resolve("tombstone-cleanup-reports"));
            return Files.writeString(folder.resolve(report.mode.toLowerCase(Locale.ROOT) + "-" + runId + ".txt"),
                    report.detailedText(), StandardOpenOption.CREATE_NEW);
        } catch (IOException | RuntimeException exception) {
            report.failure("The report file could not be written: " + LoadedWorldCleanup.shortMessage(exception));
            return null;
        }
    }

    /** Every saved player file; online players are left to the loaded-world part. */
    private static void cleanOfflinePlayers(MinecraftServer server, CleanupReport report, boolean execute, String backupId) {
        Path folder = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        // A world with no player data folder simply has no offline players to count.
        if (!Files.isDirectory(folder)) return;
        List<Path> files;
        try (Stream<Path> listing = Files.list(folder)) {
            // Sorting by name fixes the order in which files are read, backed up and reported.
            files = listing.filter(file -> file.getFileName().toString().endsWith(".dat")).sorted().toList();
        } catch (IOException exception) {
            report.failure("Offline player files could not be listed: " + LoadedWorldCleanup.shortMessage(exception));
            return;
        }
        // The registry-aware context lets item components that point into registries be parsed and
        // encoded again.
        DynamicOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (Path file : files) {
            String name = file.getFileName().toString();
            try {
                // A file name that is not a UUID makes fromString throw; that becomes a failure
                // line for this file alone.
                UUID playerId = UUID.fromString(name.substring(0, name.length() - ".dat".length()));
                // A connected player's file is left alone, because their live inventory was
                // already cleaned and would be saved over it.
                if (server.getPlayerList().getPlayer(playerId) != null) {
                    report.offlinePlayersSkippedOnline++;
                    continue;
                }
                CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                // Holds the recordApplied calls, so they run only after the rewritten file is
                // saved.
                List<Runnable> applied = new ArrayList<>();
                cleanItemList(data.getListOrEmpty("Inventory"), "Offline player inventories", ops, report, execute, applied);
                cleanItemList(data.getListOrEmpty("EnderItems"), "Offline Ender Chests", ops, report, execute, applied);
                report.offlinePlayersProcessed++;
                // Each file counts as one Ender Chest, even when its EnderItems list is empty or
                // missing.
                report.enderChestsProcessed++;
                // In a scan cleanItemList never adds to applied, so scans always stop here.
                if (applied.isEmpty()) continue;
                // The file is rewritten only once its backup exists; the changes count only once written.
                Path backupFolder = Files.createDirectories(server.getWorldPath(LevelResource.ROOT)
                        .resolve("tombstone-cleanup-backups").resolve(backupId));
                // Without REPLACE_EXISTING, a backup name already in this run's folder throws, and
                // the live file is then not rewritten.
                Files.copy(file, backupFolder.resolve(name));
                NbtIo.writeCompressed(data, file);
                applied.forEach(Runnable::run);
            } catch (IOException | RuntimeException exception) {
                report.failure("Offline player file " + name + " failed: " + LoadedWorldCleanup.shortMessage(exception));
            }
        }
    }

    /**
     * Deleted entries are removed from the list; changed ones are encoded again in place, keeping
     * their slot.
     */
    private static void cleanItemList(ListTag items, String category, DynamicOps<Tag> ops, CleanupReport report,
                                      boolean execute, List<Runnable> applied) {
        // When an entry is removed, the index is stepped back so the shifted next entry is not
        // skipped. For example, removing index 0 of [a, b] leaves index 0 to point at b on the
        // next pass.
        for (int index = 0; index < items.size(); index++) {
            CompoundTag entry = items.getCompoundOrEmpty(index);
            // A stack that will not parse throws out of the whole file before anything is written,
            // so that file stays as it was.
            ItemStack stack = ItemStack.CODEC.parse(ops, entry).getOrThrow();
            StackCleaner.Analysis analysis = StackCleaner.inspect(stack, execute);
            report.recordAnalysis(category, analysis);
            if (!execute || (!analysis.delete && !analysis.changed)) continue;
            if (analysis.delete) {
                items.remove(index--);
            } else {
                CompoundTag cleaned = (CompoundTag) ItemStack.CODEC.encodeStart(ops, analysis.stack).getOrThrow();
                // The codec encodes only the stack itself, so the old Slot byte is copied over.
                // Without it, the item would lose its inventory position.
                entry.getByte("Slot").ifPresent(slot -> cleaned.putByte("Slot", slot));
                items.set(index, cleaned);
            }
            // Deferred, because the change is only real once the caller has written the file.
            applied.add(() -> report.recordApplied(category, analysis));
        }
    }

    /**
     * What latest() returns: the report and the path of its file, null if the file could not be
     * written.
     */
    public record ReportResult(CleanupReport report, Path reportPath) {}

    /**
     * The same pair plus the run id, which also names the backup folder.
     */
    public record ExecutionResult(CleanupReport report, Path reportPath, String backupId) {}
}
