/*
 * Mod entry point. The constructor subscribes this instance for command registration and adds the
 * chunk tracker's load and unload handlers to the game event bus.
 */
package dev.telsabex;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(TelsaBexMod.MOD_ID)
public final class TelsaBexMod {

    public static final String MOD_ID = "telsabex";

    public TelsaBexMod() {
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.addListener(LoadedChunkTracker::onLoad);
        NeoForge.EVENT_BUS.addListener(LoadedChunkTracker::onUnload);
    }

    /**
     * Runs on each command registration event and hands the event to the cleanup commands.
     */
    @SubscribeEvent
    public void registerCommands(final RegisterCommandsEvent event) {
        CleanupCommands.register(event);
    }
}
