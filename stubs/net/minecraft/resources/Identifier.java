// Minecraft stand-in: a namespaced identifier.
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) {
    /** A text without a colon is in the minecraft namespace. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() { return getNamespace + ":" + getPath; }
}
