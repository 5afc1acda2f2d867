// Minecraft stand-in: a permission that needs a command level.
package net.minecraft.server.permissions;

public record Permission(int level) {}
