// Minecraft stand-in: an NBT byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    @Override public byte getId() { return 1; }

    @Override public void write(DataOutput output) throws IOException { output.writeByte(value); }
}
