package dev.telsabex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Keeps, per server level, the chunks that are loaded now. Levels are held weakly, so a level that
 * the server drops is not kept alive here.
 */
public final class LoadedChunkTracker {
    private static final Map<ServerLevel, Set<LevelChunk>> LOADED = new WeakHashMap<>();

    private LoadedChunkTracker() {}

    public static synchronized void onLoad(ChunkEvent.Load event) {
        if (event.getChunk().getLevel() instanceof ServerLevel level) {
            // A LinkedHashSet keeps load order, so snapshots list the chunks in the order they
            // loaded.
            LOADED.computeIfAbsent(level, ignored -> new LinkedHashSet<>()).add(event.getChunk());
        }
    }

    public static synchronized void onUnload(ChunkEvent.Unload event) {
        // No instanceof check is needed: a level that was never added has no entry.
        Set<LevelChunk> chunks = LOADED.get(event.getChunk().getLevel());
        if (chunks != null) chunks.remove(event.getChunk());
    }

    /** A copy, so a cleanup can iterate it while chunks load or unload. */
    public static synchronized List<LevelChunk> snapshot(ServerLevel level) {
        // An unknown level gives an empty list.
        return List.copyOf(LOADED.getOrDefault(level, Set.of()));
    }
}
