// Minecraft stand-in: the projectiles loaded in a crossbow.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ChargedProjectiles(List<ItemStack> items) {
    public ChargedProjectiles {
        items = List.copyOf(items);
    }

    public static ChargedProjectiles ofNonEmpty(List<ItemStack> items) { return new ChargedProjectiles(items); }

    public boolean isEmpty() { return items.isEmpty(); }

    public List<ItemStack> itemCopies() { return new ArrayList<>(items.stream().map(ItemStack::copy).toList()); }
}
