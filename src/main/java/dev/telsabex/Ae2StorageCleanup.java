/*
 * Collects the online AE2 grids reachable from block entities in the loaded chunks of all server
 * levels. It then inspects each item type stored on each grid with StackCleaner and, when
 * executing, replaces or removes that type. Discovery and per-network processing each catch
 * RuntimeException, so one failing host or grid adds a report failure and the loops continue. Each
 * item change follows a fixed order: compare the live count with the snapshot, simulate and
 * perform the extraction, then simulate and perform the insertion of the cleaned key. Any
 * shortfall reinserts the original or calls rollback, which restores the counts read before the
 * change. Counts from one inspected stack are scaled to the stored amount before they reach
 * CleanupReport.
 */
package dev.telsabex;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;

/** Optional AE2 storage access, kept separate from non-AE2 inventory processing. */
public final class Ae2StorageCleanup {
    private Ae2StorageCleanup() {}

    /**
     * Finds online grids through the block entities of loaded chunks. The identity map removes
     * aliases of the same grid discovered from several hosts.
     */
    public static void run(MinecraftServer server, CleanupReport report, boolean execute) {
        // Set before discovery so the summary prints AE2 network and operation counts instead of
        // the not-loaded text, even when no grid is found.
        report.ae2Available = true;
        // Keys are compared by reference, so a grid reached from many hosts is processed once; the
        // Boolean value is only a placeholder that lets the map act as a set.
        Map<IGrid, Boolean> grids = new IdentityHashMap<>();

        for (ServerLevel level : server.getAllLevels()) {
            for (LevelChunk chunk : LoadedChunkTracker.snapshot(level)) {
                chunk.getBlockEntities().values().forEach(blockEntity -> {
                    // Removed block entities are skipped; the host lookup below uses only the
                    // block position.
                    if (blockEntity.isRemoved()) return;
                    try {
                        IInWorldGridNodeHost host = GridHelper.getNodeHost(level, blockEntity.getBlockPos());
                        if (host == null) return;
                        IGridNode node = host.getGridNode(null);
                        // Only grids reached through at least one online node are collected.
                        if (node == null || !node.isOnline()) return;
                        var grid = node.getGrid();
                        if (grid != null) grids.put(grid, Boolean.TRUE);
                    } catch (RuntimeException discoveryException) {
                        // Catching here lets one bad host be reported without stopping discovery
                        // of the remaining block entities.
                        report.failure("AE2 grid discovery at " + level.dimension().identifier()
                                + " " + blockEntity.getBlockPos() + " failed: " + LoadedWorldCleanup.shortMessage(discoveryException));
                    }
                });
            }
        }

        // The index only labels report messages. It follows identity-map iteration order, so it is
        // not a stable grid identifier between runs.
        int networkIndex = 0;
        for (IGrid grid : grids.keySet()) {
            networkIndex++;
            // A broken or incompatible network must not stop the remaining AE2 grids.
            String network = "AE2 storage network " + networkIndex;
            try {
                MEStorage storage = grid.getService(IStorageService.class).getInventory();
                cleanNetwork(storage, network, report, execute);
                // Counted whenever cleanNetwork returns normally; per-item failures are reported
                // inside it and the network still counts as processed.
                report.ae2NetworksProcessed++;
            } catch (RuntimeException exception) {
                report.failure(network + " could not be scanned: " + LoadedWorldCleanup.shortMessage(exception));
            }
        }
    }

    /**
     * Takes a snapshot of item keys with positive counts before changing anything, so inserts and
     * extracts made during the loop do not change which keys are visited. Keys that are not
     * AEItemKey are left out.
     */
    private static void cleanNetwork(MEStorage storage, String network, CleanupReport report, boolean execute) {
        KeyCounter current = storage.getAvailableStacks();
        List<Map.Entry<AEItemKey, Long>> candidates = new ArrayList<>();
        for (AEKey key : current.keySet()) {
            if (key instanceof AEItemKey itemKey) {
                long amount = current.get(key);
                if (amount > 0) candidates.add(Map.entry(itemKey, amount));
            }
        }

        // One empty action source is reused for every extract and insert on this network.
        IActionSource source = IActionSource.empty();
        for (Map.Entry<AEItemKey, Long> candidate : candidates) {
            AEItemKey originalKey = candidate.getKey();
            long amount = candidate.getValue();
            ItemStack original = originalKey.toStack();
            StackCleaner.Analysis analysis;
            try {
                // One representative stack is inspected and its counts are scaled to the stored amount.
                analysis = StackCleaner.inspect(original, execute);
                scaleForNetwork(analysis, amount, original.getMaxStackSize());
                report.recordAnalysis("AE2 storage", analysis);
            } catch (RuntimeException exception) {
                report.failure(network + " item storage analysis failed: " + LoadedWorldCleanup.shortMessage(exception));
                continue;
            }

            // Scan mode only counts; the storage network is modified only when executing.
            if (!execute || (!analysis.delete && !analysis.changed)) continue;
            // Counted before the live checks, so an item that later fails or is restored still
            // counts as one operation.
            report.ae2Operations++;
            // Read from a fresh getAvailableStacks call, not the snapshot. The cleaned key's
            // current count is kept as well, so rollback removes only what this operation added.
            long originalBefore = available(storage, originalKey);
            // A null cleaned key marks deletion; available returns 0 for it and rollback skips the
            // cleaned side.
            AEItemKey cleanedKey = analysis.delete ? null : AEItemKey.of(analysis.stack);
            long cleanedBefore = cleanedKey == null ? 0 : available(storage, cleanedKey);
            // The snapshot may be stale. A partial extraction below is treated as a failure and the
            // amount actually extracted is restored, instead of committing a partial cleanup.
            if (originalBefore != amount) {
                report.failure(network + " changed since the storage snapshot; the affected item was left untouched.");
                continue;
            }

            boolean modificationStarted = false;
            boolean operationCompleted = false;
            try {
                // Nothing has changed yet, so a short simulated extraction skips the item without
                // any rollback.
                long simulatedExtraction = storage.extract(originalKey, amount, Actionable.SIMULATE, source);
                if (simulatedExtraction != amount) {
                    report.failure(network + " could not preflight an exact extraction; the item was left untouched.");
                    continue;
                }
                // From here a thrown exception can leave the network half-changed, so the catch
                // block calls rollback unless operationCompleted has been set.
                modificationStarted = true;

                long extracted = storage.extract(originalKey, amount, Actionable.MODULATE, source);
                if (extracted != amount) {
                    // The partial amount is reinserted directly. If the insert accepts all of it,
                    // the network is back at its starting count without calling rollback.
                    long restored = storage.insert(originalKey, extracted, Actionable.MODULATE, source);
                    if (restored != extracted) {
                        // No transactional rollback is available; report whether the restore could be verified.
                        boolean rollbackVerified = rollback(storage, originalKey, originalBefore,
                                cleanedKey, cleanedBefore, source);
                        report.failure(network + " extracted a partial amount and could not restore it completely; rollback "
                                + (rollbackVerified ? "was verified."
                                : "could not be verified; inspect the network immediately."));
                        continue;
                    }
                    report.failure(network + " returned a partial extraction; the original amount was restored.");
                    continue;
                }

                // For deletion the completed extraction is the whole change, so nothing is
                // inserted.
                if (analysis.delete) {
                    operationCompleted = true;
                } else if (originalKey.equals(cleanedKey)) {
                    // The cleaned stack maps to the same storage key, so the change cannot be stored;
                    // restore the original and verify that no item is lost.
                    long simulatedRestore = storage.insert(originalKey, amount, Actionable.SIMULATE, source);
                    if (simulatedRestore != amount) {
                        boolean rollbackVerified = rollback(storage, originalKey, originalBefore,
                                cleanedKey, cleanedBefore, source);
                        report.failure(network + " could not preflight restoring an unrepresentable transformed stack; rollback "
                                + (rollbackVerified ? "was verified."
                                : "could not be verified; inspect the network immediately."));
                        operationCompleted = true;
                        continue;
                    }
                    long restored = storage.insert(originalKey, amount, Actionable.MODULATE, source);
                    // Both the accepted amount and the live count must match; the live count has
                    // to equal originalBefore exactly.
                    if (restored != amount || available(storage, originalKey) != originalBefore) {
                        boolean rollbackVerified = rollback(storage, originalKey, originalBefore,
                                cleanedKey, cleanedBefore, source);
                        report.failure(network + " could not restore the original after AE2 reported an unchanged storage key; rollback "
                                + (rollbackVerified ? "was verified."
                                : "could not be verified; inspect the network immediately."));
                    } else {
                        report.failure(network + " produced the same AE2 storage key for a transformed stack; the original was restored.");
                    }
                    // Marks the path as finished after any needed rollback has run, so the catch
                    // block does not roll back a second time.
                    operationCompleted = true;
                    continue;
                } else {
                    // The cleaned key is simulated first; if it would not fit completely, the
                    // extracted original amount is reinserted unchanged.
                    long simulatedInsertion = storage.insert(cleanedKey, amount, Actionable.SIMULATE, source);
                    if (simulatedInsertion != amount) {
                        long restored = storage.insert(originalKey, amount, Actionable.MODULATE, source);
                        if (restored != amount) {
                            boolean rollbackVerified = rollback(storage, originalKey, originalBefore,
                                    cleanedKey, cleanedBefore, source);
                            report.failure(network + " could not preflight cleaned-stack insertion or restore the original amount; rollback "
                                    + (rollbackVerified ? "was verified."
                                    : "could not be verified; inspect the network immediately."));
                        } else {
                            report.failure(network + " could not preflight cleaned-stack insertion; the original amount was restored.");
                        }
                        operationCompleted = true;
                        continue;
                    }

                    long inserted = storage.insert(cleanedKey, amount, Actionable.MODULATE, source);
                    if (inserted != amount) {
                        // Example: amount 10, inserted 7. If all 7 cleaned items come back out,
                        // cleanedRemaining is 0 and 10 originals are reinserted. If only 5 come
                        // out, 2 cleaned items stay, 8 originals are reinserted and the mismatch
                        // hands off to rollback.
                        long cleanedRemoved = storage.extract(cleanedKey, inserted, Actionable.MODULATE, source);
                        long cleanedRemaining = inserted - cleanedRemoved;
                        long originalToRestore = amount - cleanedRemaining;
                        long restored = storage.insert(originalKey, originalToRestore, Actionable.MODULATE, source);
                        if (cleanedRemoved != inserted || restored != originalToRestore) {
                            boolean rollbackVerified = rollback(storage, originalKey, originalBefore,
                                    cleanedKey, cleanedBefore, source);
                            report.failure(network + " could not complete an enchantment transformation; rollback "
                                    + (rollbackVerified ? "was verified."
                                    : "could not be verified; inspect the network immediately."));
                        } else {
                            report.failure(network + " rejected the cleaned stack; the original amount was restored.");
                        }
                        operationCompleted = true;
                        continue;
                    }
                }

                // Set before recordApplied, so an exception from the report cannot start a
                // rollback of a change that already succeeded.
                operationCompleted = true;
                report.recordApplied("AE2 storage", analysis);
            } catch (RuntimeException exception) {
                // Counts as restored when nothing was modified yet or the path had already
                // finished; otherwise the result of rollback decides.
                boolean restored = !modificationStarted || operationCompleted
                        || rollback(storage, originalKey, originalBefore, cleanedKey, cleanedBefore, source);
                report.failure(network + " storage operation failed: " + LoadedWorldCleanup.shortMessage(exception)
                        + (restored ? "; rollback verified." : "; rollback could not be verified; inspect the network immediately."));
            }
        }
    }

    /**
     * A null key, used for deletions, reads as 0 without querying storage.
     */
    private static long available(MEStorage storage, AEKey key) {
        return key == null ? 0 : storage.getAvailableStacks().get(key);
    }

    /**
     * Restores the two counts taken before the change instead of undoing steps one by one. Cleaned
     * items above cleanedBefore are extracted, then originals below originalBefore are inserted.
     * Returns true only if both live counts then equal their baselines. A failed step or thrown
     * exception returns false, and an original count above its baseline is never reduced, so it
     * also returns false.
     */
    private static boolean rollback(MEStorage storage, AEItemKey originalKey, long originalBefore,
                                    AEItemKey cleanedKey, long cleanedBefore, IActionSource source) {
        try {
            if (cleanedKey != null && !cleanedKey.equals(originalKey)) {
                long currentCleaned = available(storage, cleanedKey);
                long newlyAdded = Math.max(0, currentCleaned - cleanedBefore);
                if (newlyAdded > 0 && storage.extract(cleanedKey, newlyAdded, Actionable.MODULATE, source) != newlyAdded) return false;
            }

            long currentOriginal = available(storage, originalKey);
            // Example: originalBefore 64 with 40 present now inserts 24; with 70 present nothing
            // is inserted.
            long missingOriginal = Math.max(0, originalBefore - currentOriginal);
            if (missingOriginal > 0
                    && storage.insert(originalKey, missingOriginal, Actionable.MODULATE, source) != missingOriginal) return false;
            // When the cleaned key equals the original key, or is null for a deletion, only the
            // original count is checked.
            return available(storage, originalKey) == originalBefore
                    && (cleanedKey == null || cleanedKey.equals(originalKey) || available(storage, cleanedKey) == cleanedBefore);
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * Fields counted per stack are multiplied by the number of stacks the amount would fill;
     * fields counted per item are multiplied by the amount itself.
     */
    private static void scaleForNetwork(StackCleaner.Analysis analysis, long amount, int maxStackSize) {
        // Ceiling division: amount 130 with max stack size 64 gives 2 + 1 = 3 stacks. A max size
        // of 0 or less is treated as 1.
        long stackCount = amount / Math.max(1, maxStackSize) + (amount % Math.max(1, maxStackSize) == 0 ? 0 : 1);
        analysis.forbiddenStacks = saturatingMultiply(analysis.forbiddenStacks, stackCount);
        analysis.forbiddenItems = saturatingMultiply(analysis.forbiddenItems, amount);
        analysis.enchantmentsFound = saturatingMultiply(analysis.enchantmentsFound, stackCount);
        analysis.enchantedStacksFound = saturatingMultiply(analysis.enchantedStacksFound, stackCount);
        analysis.graveKeys = saturatingMultiply(analysis.graveKeys, amount);
        analysis.deletedStacks = saturatingMultiply(analysis.deletedStacks, stackCount);
        analysis.deletedItems = saturatingMultiply(analysis.deletedItems, amount);
        analysis.enchantmentsStripped = saturatingMultiply(analysis.enchantmentsStripped, stackCount);
        analysis.transformedStacks = saturatingMultiply(analysis.transformedStacks, stackCount);
    }

    /**
     * Caps at Long.MAX_VALUE instead of wrapping. The factor is positive at every call here
     * because only amounts above zero become candidates.
     */
    private static long saturatingMultiply(long value, long factor) {
        if (value == 0 || factor == 0) return 0;
        if (value > Long.MAX_VALUE / factor) return Long.MAX_VALUE;
        return value * factor;
    }
}
