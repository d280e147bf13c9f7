// Stand-in for Minecraft 1.20.1's NbtIo: only the members this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Binary NBT: a compound written as its payload, read back tag by tag. */
public class NbtIo {
    /**
     * Writes the payload alone. The game's NbtIo.write puts the compound id and an empty name
     * before it, so the bytes differ.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        tag.write(out);
    }

    /**
     * Expects a bare payload with no leading id or name, so it cannot read what the game's
     * NbtIo.write produces.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, 0);
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (id) {
            case Tag.TAG_BYTE:
                return NumericTag.ofByte(in.readByte());
            case Tag.TAG_SHORT:
                return NumericTag.ofShort(in.readShort());
            case Tag.TAG_INT:
                return NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG:
                return NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT:
                return NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE:
                return NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING:
                return new StringTag(in.readUTF());
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(type, in, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    tag.m_128365_(key, readPayload(type, in, depth + 1));
                }
                return tag;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return ArrayTag.ofInts(values);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readLong();
                }
                return ArrayTag.ofLongs(values);
            }
            default:
                throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
