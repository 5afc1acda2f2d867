// Minecraft stand-in: an enchantment, referred to by its registry key.
package net.minecraft.world.item.enchantment;

public final class Enchantment {}
