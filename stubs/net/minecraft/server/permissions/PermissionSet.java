// Minecraft stand-in: the permissions of a source, by command level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
