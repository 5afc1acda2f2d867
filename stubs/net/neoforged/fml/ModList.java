// NeoForge's mod loader stand-in: which mod ids are loaded, set by whoever plays the host.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList current = new ModList(Set.of());
    private final Set<String> modIds;

    private ModList(Set<String> modIds) { this.modIds = modIds; }

    public static ModList of(String... modIds) {
        current = new ModList(Set.of(modIds));
        return current;
    }

    public static ModList get() { return current; }

    public boolean isLoaded(String modId) { return modIds.contains(modId); }
}
