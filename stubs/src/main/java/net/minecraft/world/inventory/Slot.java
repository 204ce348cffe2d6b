// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.Slot): plain state, no game mechanics.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** A menu slot holding its own stack. */
public class Slot {
    private final int slot;
    public int index;
    public final int x;
    public final int y;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int slot, int x, int y) {
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return item; }
    public void set(ItemStack stack) { this.item = stack == null ? ItemStack.EMPTY : stack; setChanged(); }
    public void setChanged() {}
}
