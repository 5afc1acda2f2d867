// Minecraft stand-in: an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    @Override public byte getId() { return 3; }

    @Override public void write(DataOutput output) throws IOException { output.writeInt(value); }
}
