package dev.telsabex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The loaded part of the world: online players with their Ender Chests, block-entity containers
 * in loaded chunks and dropped items. One broken player, container or entity is reported as a
 * failure and the run goes on.
 */
public final class LoadedWorldCleanup {
    private LoadedWorldCleanup() {}

    public static void run(MinecraftServer server, CleanupReport report, boolean execute) {
        // A copy, so the player list may change while players are cleaned.
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            try {
                cleanContainer(player.getInventory(), "Online player inventories", report, execute);
                // Counted only after each part succeeds; a failure in the inventory also skips
                // that player's Ender Chest.
                report.onlinePlayersProcessed++;
                cleanContainer(player.getEnderChestInventory(), "Ender Chests", report, execute);
                report.enderChestsProcessed++;
            } catch (RuntimeException exception) {
                report.failure("Online player " + player.getUUID() + " failed: " + shortMessage(exception));
            }
        }

        for (ServerLevel level : server.getAllLevels()) {
            report.dimensionsProcessed++;
            for (LevelChunk chunk : LoadedChunkTracker.snapshot(level)) {
                report.loadedChunksProcessed++;
                // A copy, because replacing or removing items may change the chunk's block
                // entities.
                for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                    if (blockEntity.isRemoved()) continue;
                    // Tombstone block entities are the graves themselves; they are left whole.
                    Identifier type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
                    // Checked before the Container test, so a Tombstone block entity that is a
                    // container is still left whole. An unregistered type gives null and is
                    // treated as an ordinary block entity.
                    if (type != null && StackPolicy.TOMBSTONE_NAMESPACE.equals(type.getNamespace())) {
                        report.tombstoneBlockEntitiesSkipped++;
                    } else if (blockEntity instanceof Container container) {
                        try {
                            cleanContainer(container, "World containers", report, execute);
                            report.worldContainersProcessed++;
                        } catch (RuntimeException exception) {
                            report.failure("World container at " + level.dimension().identifier() + " "
                                    + blockEntity.getBlockPos() + " failed: " + shortMessage(exception));
                        }
                    }
                }
            }

            // Item entities are copied out first, since discarding one changes the level's entities.
            List<ItemEntity> droppedItems = new ArrayList<>();
            level.getAllEntities().forEach(entity -> {
                if (entity instanceof ItemEntity item) droppedItems.add(item);
            });
            for (ItemEntity item : droppedItems) {
                try {
                    clean(item.getItem(), "Dropped items", report, execute, cleaned -> {
                        // A deletion hands over EMPTY, and the entity is then discarded rather
                        // than left holding nothing.
                        if (cleaned.isEmpty()) item.discard();
                        else item.setItem(cleaned);
                    });
                    // Counted for every item entity, including one with an empty stack that clean
                    // passes over.
                    report.droppedStacksProcessed++;
                } catch (RuntimeException exception) {
                    report.failure("Dropped item " + item.getUUID() + " in " + level.dimension().identifier()
                            + " failed: " + shortMessage(exception));
                }
            }
        }
    }

    /** The simple class name and, where there is one, the message, on one line. */
    public static String shortMessage(Throwable throwable) {
        String message = throwable.getMessage();
        String text = throwable.getClass().getSimpleName() + (message == null || message.isBlank() ? "" : ": " + message);
        // Example: an IOException with the message "disk\n  full" becomes "IOException: disk
        // full"; a null or blank message gives just "IOException".
        return text.replaceAll("\\s+", " ").strip();
    }

    private static void cleanContainer(Container container, String category, CleanupReport report, boolean execute) {
        boolean changed = false;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            // A final copy of the slot index for the lambda.
            int target = slot;
            changed |= clean(container.getItem(slot), category, report, execute, cleaned -> container.setItem(target, cleaned));
        }
        // setChanged runs once per container, and only when a slot was replaced.
        if (changed) container.setChanged();
    }

    /**
     * Inspects one stack and, when executing and the stack must change, hands the replacement
     * (EMPTY for a deletion) to the place it came from. Returns whether it was replaced.
     */
    private static boolean clean(ItemStack stack, String category, CleanupReport report, boolean execute, Consumer<ItemStack> replace) {
        if (stack.isEmpty()) return false;
        StackCleaner.Analysis analysis = StackCleaner.inspect(stack, execute);
        report.recordAnalysis(category, analysis);
        if (!execute || (!analysis.delete && !analysis.changed)) return false;
        // recordApplied comes after the replacement, so a replacement that throws is not counted.
        replace.accept(analysis.delete ? ItemStack.EMPTY : analysis.stack);
        report.recordApplied(category, analysis);
        return true;
    }
}
