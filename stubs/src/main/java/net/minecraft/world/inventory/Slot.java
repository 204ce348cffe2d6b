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

    public int getContainerSlot() { return slot; }
    public ItemStack getItem() { return item; }
    public boolean hasItem() { return !item.isEmpty(); }
    public void set(ItemStack stack) { this.item = stack == null ? ItemStack.EMPTY : stack; setChanged(); }
    public void setByPlayer(ItemStack stack) { set(stack); }
    public void setChanged() {}
    public boolean mayPlace(ItemStack stack) { return true; }
    public int getMaxStackSize() { return 99; }

    public ItemStack remove(int amount) {
        ItemStack removed = item.split(amount);
        if (item.isEmpty()) item = ItemStack.EMPTY;
        return removed;
    }
}
