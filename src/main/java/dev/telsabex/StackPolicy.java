/*
 * Sorts registry identifier strings by namespace. Tombstone-namespace items other than the grave
 * key are forbidden, and any tombstone-namespace enchantment is a target to report or strip.
 */
package dev.telsabex;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StackPolicy {

    public static final String TOMBSTONE_NAMESPACE = "tombstone";
    public static final String GRAVE_KEY = "tombstone:grave_key";

    private StackPolicy() {
    }

    public static boolean isGraveKey(final String itemId) {
        return GRAVE_KEY.equals(itemId);
    }

    public static boolean isTombstoneItem(final String itemId) {
        return namespace(itemId).equals(TOMBSTONE_NAMESPACE);
    }

    public static boolean isForbiddenItem(final String itemId) {
        return isTombstoneItem(itemId) && !isGraveKey(itemId);
    }

    public static boolean isTombstoneEnchantment(final String enchantmentId) {
        return namespace(enchantmentId).equals(TOMBSTONE_NAMESPACE);
    }

    /**
     * Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so the
     * insertion order kept by the LinkedHashMap does not carry over.
     */
    public static Map<String, Integer> withoutTombstoneEnchantments(final Map<String, Integer> enchantments) {
        Map<String, Integer> kept = new LinkedHashMap<>();
        enchantments.forEach((id, level) -> {
            if (!isTombstoneEnchantment(id)) {
                kept.put(id, level);
            }
        });
        return Map.copyOf(kept);
    }

    /**
     * An identifier without a colon counts as minecraft: "stick" gives "minecraft", and
     * "tombstone:x" gives "tombstone".
     */
    private static String namespace(final String identifier) {
        int separator = identifier.indexOf(':');
        return separator < 0 ? "minecraft" : identifier.substring(0, separator);
    }
}
