// Minecraft stand-in: a block entity with type, position and removed flag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos) {
        this.type = type;
        this.pos = pos;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos getBlockPos() { return pos; }

    public boolean isRemoved() { return removed; }

    public void setRemoved() { removed = true; }
}
