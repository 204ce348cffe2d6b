// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtAccounter): plain state, no game mechanics.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_STACK_DEPTH = 512;

    private final long quota;
    private long usage;
    private final int maxDepth;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) { this.quota = quota; this.maxDepth = maxDepth; }

    public static NbtAccounter create(long quota) { return new NbtAccounter(quota, MAX_STACK_DEPTH); }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, MAX_STACK_DEPTH); }

    public void accountBytes(long bytesPerItem, long items) { accountBytes(bytesPerItem * items); }

    public void accountBytes(long bytes) {
        if (usage + bytes > quota)
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " + " + bytes + " bytes where max allowed: " + quota);
        usage += bytes;
    }

    public void pushDepth() {
        if (depth >= maxDepth) throw new NbtAccounterException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        depth++;
    }

    public void popDepth() {
        if (depth <= 0) throw new NbtAccounterException("NBT-Accounter tried to pop stack-depth at top-level");
        depth--;
    }
}
