// Stand-in for Minecraft 1.20.1's CompoundTag: only the members this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so getAllKeys, write and toString follow the order of the
     * puts. The game's CompoundTag holds its tags in a HashMap, which does not keep that order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // copy: a deep copy
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    // isEmpty
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    // contains
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // contains(key, type); type 99 matches any number
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    // remove
    public void m_128473_(String key) {
        tags.remove(key);
    }

    // put
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    // putShort
    public void m_128376_(String key, short value) {
        tags.put(key, NumericTag.ofShort(value));
    }

    // putInt
    public void m_128405_(String key, int value) {
        tags.put(key, NumericTag.ofInt(value));
    }

    // putLong
    public void m_128356_(String key, long value) {
        tags.put(key, NumericTag.ofLong(value));
    }

    // putFloat
    public void m_128350_(String key, float value) {
        tags.put(key, NumericTag.ofFloat(value));
    }

    // putDouble
    public void m_128347_(String key, double value) {
        tags.put(key, NumericTag.ofDouble(value));
    }

    // putBoolean
    public void m_128379_(String key, boolean value) {
        tags.put(key, NumericTag.ofByte(value ? (byte) 1 : (byte) 0));
    }

    // putString
    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    // putUUID: an int array of four
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, ArrayTag.ofInts(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // putIntArray
    public void m_128385_(String key, int[] value) {
        tags.put(key, ArrayTag.ofInts(value));
    }

    // putLongArray
    public void m_128388_(String key, long[] value) {
        tags.put(key, ArrayTag.ofLongs(value));
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number() : 0;
    }

    // getShort
    public short m_128448_(String key) {
        return number(key).shortValue();
    }

    // getInt
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    // getLong
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    // getFloat
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    // getDouble
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.getId() == TAG_INT_ARRAY && a.ints().length == 4;
    }

    // getUUID
    public UUID m_128342_(String key) {
        int[] v = tags.get(key) instanceof ArrayTag a && a.getId() == TAG_INT_ARRAY ? a.ints() : new int[0];
        if (v.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + v.length);
        }
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    // getIntArray
    public int[] m_128465_(String key) {
        return m_128425_(key, TAG_INT_ARRAY) ? ((ArrayTag) tags.get(key)).ints() : new int[0];
    }

    // getLongArray
    public long[] m_128467_(String key) {
        return m_128425_(key, TAG_LONG_ARRAY) ? ((ArrayTag) tags.get(key)).longs() : new long[0];
    }

    // getCompound: a new, detached tag when absent
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList: the stored list if its elements are of the given type (or it is empty), else a new one
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys print in insertion order, whereas the game's SNBT output sorts a compound's keys.
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String key = e.getKey();
            sb.append(key.matches("[A-Za-z0-9._+-]+") ? key : new StringTag(key).toString());
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
