// Minecraft stand-in: a 27-slot container block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos) { this(BlockEntityType.CHEST, pos); }

    public ChestBlockEntity(BlockEntityType<?> type, BlockPos pos) { super(type, pos); }

    @Override public int getContainerSize() { return items.getContainerSize(); }

    @Override public ItemStack getItem(int slot) { return items.getItem(slot); }

    @Override public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }

    /**
     * Does nothing here, while Minecraft's marks the chunk as needing a save.
     */
    @Override public void setChanged() { items.setChanged(); }
}
