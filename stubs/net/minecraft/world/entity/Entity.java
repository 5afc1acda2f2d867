// Minecraft stand-in: an entity with a UUID that can be discarded.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private UUID uuid = UUID.randomUUID();
    private boolean removed;

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }
}
