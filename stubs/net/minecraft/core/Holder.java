// Minecraft stand-in: a reference to a registry entry by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    Optional<ResourceKey<T>> unwrapKey();

    record Reference<T>(ResourceKey<T> key) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
    }
}
