// Minecraft stand-in: an NBT list.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    /**
     * An index outside the list throws here, while Minecraft returns an empty compound.
     */
    public CompoundTag getCompoundOrEmpty(int index) {
        return get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override public byte getId() { return 9; }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(isEmpty() ? 0 : get(0).getId());
        output.writeInt(size());
        for (Tag tag : this) tag.write(output);
    }
}
