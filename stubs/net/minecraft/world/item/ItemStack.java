// Minecraft stand-in: an item, a count and data components, with its NBT codec.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** Encodes a non-empty stack as {id, count, components}; other keys of the input, such as Slot, are ignored. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            // The ops are ignored and NBT is always built, unlike Minecraft's codec, which writes
            // to any DynamicOps.
            return stack.isEmpty() ? DataResult.error(() -> "Item must not be empty") : DataResult.success((T) save(stack));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            try {
                ItemStack stack = load((Tag) input);
                return stack.isEmpty() ? DataResult.error(() -> "Item must not be empty") : DataResult.success(stack);
            } catch (RuntimeException exception) {
                return DataResult.error(exception::toString);
            }
        }
    };

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    public Item getItem() { return item; }

    public int getCount() { return count; }

    /** Every stand-in item stacks to 64. */
    public int getMaxStackSize() { return 64; }

    public ItemStack copy() { return copyWithCount(count); }

    /**
     * An empty stack gives a new stack here, where Minecraft returns EMPTY.
     */
    public ItemStack copyWithCount(int newCount) {
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /**
     * Compares item, count and components by value; Minecraft's ItemStack keeps identity equality
     * and offers ItemStack.matches instead.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && item == stack.item && count == stack.count && components.equals(stack.components);
    }

    @Override
    public int hashCode() { return Objects.hash(item, count, components); }

    /** A list of stacks, empty ones kept as empty compounds so that slot positions survive. */
    public static ListTag saveAll(List<ItemStack> stacks) {
        ListTag list = new ListTag();
        stacks.forEach(stack -> list.add(stack.isEmpty() ? new CompoundTag() : save(stack)));
        return list;
    }

    public static List<ItemStack> loadAll(Tag tag) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Tag entry : (ListTag) tag) stacks.add(load(entry));
        return stacks;
    }

    private static CompoundTag save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        tag.putInt("count", stack.count);
        CompoundTag saved = new CompoundTag();
        stack.components.forEach((type, value) -> saved.put(type.name(), encode(type, value)));
        tag.put("components", saved);
        return tag;
    }

    private static ItemStack load(Tag input) {
        CompoundTag tag = (CompoundTag) input;
        if (tag.getString("id").isEmpty()) return EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getString("id").get()));
        if (item == null) throw new IllegalStateException("Unknown item " + tag.getString("id").get());
        // The count gets no range check here, while Minecraft's codec rejects counts outside 1 to
        // 99.
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        CompoundTag saved = tag.getCompoundOrEmpty("components");
        for (String name : saved.keySet()) decode(stack, DataComponents.byName(name), saved.get(name));
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) { return type.encoder().apply((T) value); }

    private static <T> void decode(ItemStack stack, DataComponentType<T> type, Tag tag) {
        if (type == null) throw new IllegalStateException("Unknown data component");
        stack.set(type, type.decoder().apply(tag));
    }
}
