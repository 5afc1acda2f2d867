// Minecraft stand-in: the slots of a container item, empty ones included.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
    public ItemContainerContents {
        items = List.copyOf(items);
    }

    /**
     * Trailing empty stacks are kept here; Minecraft's fromItems drops them.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) { return new ItemContainerContents(items); }

    public int getSlots() { return items.size(); }

    public void copyInto(NonNullList<ItemStack> list) {
        for (int slot = 0; slot < Math.min(list.size(), items.size()); slot++) list.set(slot, items.get(slot).copy());
    }
}
