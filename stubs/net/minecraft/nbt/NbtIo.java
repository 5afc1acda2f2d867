// Minecraft stand-in: gzip-compressed binary NBT files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /**
     * The accounter is ignored here, while Minecraft charges each read tag against its limit and
     * throws once over it.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (input.readByte() != 10) throw new IOException("Root tag must be a compound: " + path);
            input.readUTF();
            return (CompoundTag) read(input, 10);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            output.writeByte(10);
            output.writeUTF("");
            tag.write(output);
        }
    }

    private static Tag read(DataInput input, int id) throws IOException {
        switch (id) {
            case 1: return new ByteTag(input.readByte());
            case 3: return new IntTag(input.readInt());
            case 8: return new StringTag(input.readUTF());
            case 9: {
                int elementId = input.readByte();
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) list.add(read(input, elementId));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int childId = input.readByte(); childId != 0; childId = input.readByte()) {
                    compound.put(input.readUTF(), read(input, childId));
                }
                return compound;
            }
            // Only byte, int, string, list and compound tags are read here; Minecraft reads every
            // NBT type.
            default: throw new IOException("Unsupported NBT tag type " + id);
        }
    }
}
