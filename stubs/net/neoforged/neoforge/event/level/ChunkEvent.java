// NeoForge stand-in: posted when a level chunk loads or unloads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent<T extends LevelChunk> extends Event {
    private final T chunk;

    protected ChunkEvent(T chunk) { this.chunk = chunk; }

    public T getChunk() { return chunk; }

    public static class Load extends ChunkEvent<LevelChunk> {
        public Load(LevelChunk chunk) { super(chunk); }
    }

    public static class Unload extends ChunkEvent<LevelChunk> {
        public Unload(LevelChunk chunk) { super(chunk); }
    }
}
