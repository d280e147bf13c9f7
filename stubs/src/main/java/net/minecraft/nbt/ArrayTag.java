// Stand-in for Minecraft 1.20.1's int and long array tags: only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An int array (id 11) or a long array (id 12), kept as longs. */
public class ArrayTag implements Tag {
    private final byte id;
    private final long[] values;

    private ArrayTag(byte id, long[] values) {
        this.id = id;
        this.values = values;
    }

    public static ArrayTag ofInts(int[] ints) {
        long[] values = new long[ints.length];
        for (int i = 0; i < ints.length; i++) {
            values[i] = ints[i];
        }
        return new ArrayTag(TAG_INT_ARRAY, values);
    }

    public static ArrayTag ofLongs(long[] longs) {
        // This stub copies arrays both in and out. The game's int and long array tags keep the
        // array they were given and return that same array, so writing into it changes the tag
        // there.
        return new ArrayTag(TAG_LONG_ARRAY, longs.clone());
    }

    public int[] ints() {
        int[] out = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (int) values[i];
        }
        return out;
    }

    public long[] longs() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return new ArrayTag(id, values.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            if (id == TAG_INT_ARRAY) {
                out.writeInt((int) v);
            } else {
                out.writeLong(v);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Arrays.equals(t.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values) * 31 + id;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(id == TAG_INT_ARRAY ? "[I;" : "[L;");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]).append(id == TAG_INT_ARRAY ? "" : "L");
        }
        return sb.append(']').toString();
    }
}
