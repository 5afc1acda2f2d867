// Minecraft stand-in: a chunk of a level with its block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public void setBlockEntity(BlockEntity blockEntity) {
        // A replaced block entity stays unremoved here; Minecraft calls setRemoved on it.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        level.setBlockEntity(blockEntity);
    }
}
