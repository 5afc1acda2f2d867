// Minecraft's server stand-in: its levels, players, world folder and saving flag.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    /** Set by whoever plays the host while a world save runs. */
    public volatile boolean currentlySaving;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        // Only the overworld is created here, while Minecraft's server normally also loads the
        // Nether and the End.
        levels.add(new ServerLevel(Level.OVERWORLD));
    }

    public ServerLevel overworld() { return levels.get(0); }

    public Iterable<ServerLevel> getAllLevels() { return levels; }

    public PlayerList getPlayerList() { return playerList; }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()).normalize(); }

    public boolean isCurrentlySaving() { return currentlySaving; }

    public RegistryAccess registryAccess() { return registryAccess; }
}
