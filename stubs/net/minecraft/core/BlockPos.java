// Minecraft stand-in: a block position.
package net.minecraft.core;

/**
 * As a record this prints BlockPos[x=1, y=2, z=3], while Minecraft's BlockPos prints BlockPos{x=1,
 * y=2, z=3}.
 */
public record BlockPos(int x, int y, int z) {}
