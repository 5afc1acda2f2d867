// Minecraft stand-in: an NBT compound of named tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }

    public void putInt(String key, int value) { put(key, new IntTag(value)); }

    public void putByte(String key, byte value) { put(key, new ByteTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
    }

    /**
     * Only an IntTag counts; Minecraft also converts other numeric tags, such as a ByteTag.
     */
    public int getIntOr(String key, int defaultValue) {
        return tags.get(key) instanceof IntTag tag ? tag.value() : defaultValue;
    }

    /**
     * Likewise only a ByteTag, where Minecraft narrows any numeric tag.
     */
    public Optional<Byte> getByte(String key) {
        return tags.get(key) instanceof ByteTag tag ? Optional.of(tag.value()) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag tag ? tag : new ListTag();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override public byte getId() { return 10; }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }
}
