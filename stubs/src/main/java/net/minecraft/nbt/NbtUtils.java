// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtUtils): plain state, no game mechanics.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] { (int) (most >> 32), (int) most, (int) (least >> 32), (int) least });
    }

    public static UUID loadUUID(Tag tag) {
        if (tag == null || tag.getId() != Tag.TAG_INT_ARRAY)
            throw new IllegalArgumentException("Expected UUID-Tag to be of type " + Tag.TAG_INT_ARRAY + ", but found " + (tag == null ? "null" : tag.getId()) + ".");
        int[] v = ((IntArrayTag) tag).getAsIntArray();
        if (v.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + v.length + ".");
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}
