// Minecraft stand-in: the item data components the mod reads and writes.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_NAME = new HashMap<>();
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS =
            register("enchantments", DataComponents::saveEnchantments, DataComponents::loadEnchantments);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS =
            register("stored_enchantments", DataComponents::saveEnchantments, DataComponents::loadEnchantments);
    public static final DataComponentType<ItemContainerContents> CONTAINER =
            register("container", contents -> ItemStack.saveAll(contents.items()), tag -> new ItemContainerContents(ItemStack.loadAll(tag)));
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS =
            register("bundle_contents", contents -> ItemStack.saveAll(contents.items()), tag -> new BundleContents(ItemStack.loadAll(tag)));
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES =
            register("charged_projectiles", contents -> ItemStack.saveAll(contents.items()), tag -> new ChargedProjectiles(ItemStack.loadAll(tag)));

    private DataComponents() {}

    public static DataComponentType<?> byName(String name) { return BY_NAME.get(name); }

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        DataComponentType<T> type = new DataComponentType<>(name, encoder, decoder);
        BY_NAME.put(name, type);
        return type;
    }

    private static Tag saveEnchantments(ItemEnchantments enchantments) {
        CompoundTag tag = new CompoundTag();
        enchantments.levels().forEach((holder, level) -> tag.putInt(holder.unwrapKey().orElseThrow().identifier().toString(), level));
        return tag;
    }

    private static ItemEnchantments loadEnchantments(Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        for (String id : compound.keySet()) {
            // A level that is not an int tag loads as 1 here, where Minecraft's codec rejects the
            // entry.
            levels.put(new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(id))), compound.getIntOr(id, 1));
        }
        return new ItemEnchantments(levels);
    }
}
