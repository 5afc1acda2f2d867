// Minecraft stand-in: who runs a command, with permissions and feedback.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final PermissionSet permissions;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, PermissionSet permissions, String textName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.permissions = permissions;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public PermissionSet permissions() { return permissions; }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    public String getTextName() { return textName; }

    /**
     * Ignores broadcastToAdmins; Minecraft may also relay the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }

    /**
     * Sent uncoloured; Minecraft shows failures in red.
     */
    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
