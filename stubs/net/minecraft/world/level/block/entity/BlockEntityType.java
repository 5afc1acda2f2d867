// Minecraft stand-in: a registered kind of block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.parse("chest"), new BlockEntityType<>());
}
