// Minecraft stand-in: a kind of item, named by its registry entry.
package net.minecraft.world.item;

public class Item {}
