// Minecraft stand-in: an online player with a 41-slot inventory and a 27-slot Ender Chest.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private final SimpleContainer inventory = new SimpleContainer(41);
    private final SimpleContainer enderChest = new SimpleContainer(27);

    public ServerPlayer(UUID uuid) { setUUID(uuid); }

    public SimpleContainer getInventory() { return inventory; }

    public SimpleContainer getEnderChestInventory() { return enderChest; }
}
