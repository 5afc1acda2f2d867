// Minecraft stand-in: entries by identifier and identifiers by entry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        // A repeated id overwrites silently; Minecraft refuses duplicate registrations.
        registry.byId.put(id, value);
        registry.keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }

    public T getValue(Identifier id) { return byId.get(id); }
}
