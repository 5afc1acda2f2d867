// Minecraft stand-in: a named item data component and how it is saved as NBT.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public record DataComponentType<T>(String name, Function<T, Tag> encoder, Function<Tag, T> decoder) {}
