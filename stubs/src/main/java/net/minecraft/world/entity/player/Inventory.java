// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Inventory): plain state, no game mechanics.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 hotbar), 4 armor slots (36-39, feet first), 1 offhand slot (40). */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public static boolean isHotbarSlot(int index) { return index >= 0 && index < SELECTION_SIZE; }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.getMaxStackSize() > 1 && destination.getCount() < destination.getMaxStackSize();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return NOT_FOUND_INDEX;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return NOT_FOUND_INDEX;
    }

    public boolean add(ItemStack stack) { return add(NOT_FOUND_INDEX, stack); }

    /** Merges into matching stacks, then fills empty main slots; shrinks {@code stack} by what was placed. */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        int remaining = before;
        if (slot >= 0) {
            ItemStack target = getItem(slot);
            if (target.isEmpty()) {
                int move = Math.min(remaining, stack.getMaxStackSize());
                setItem(slot, stack.copyWithCount(move));
                remaining -= move;
            } else if (hasRemainingSpaceForItem(target, stack)) {
                int move = Math.min(remaining, target.getMaxStackSize() - target.getCount());
                // Neither this branch nor the loops below set Minecraft's pop-time of 5 on the
                // receiving stack.
                target.grow(move);
                remaining -= move;
            }
        } else {
            int target;
            while (remaining > 0 && (target = getSlotWithRemainingSpace(stack)) != NOT_FOUND_INDEX) {
                ItemStack existing = getItem(target);
                int move = Math.min(remaining, existing.getMaxStackSize() - existing.getCount());
                existing.grow(move);
                remaining -= move;
            }
            int free;
            while (remaining > 0 && (free = getFreeSlot()) != NOT_FOUND_INDEX) {
                int move = Math.min(remaining, stack.getMaxStackSize());
                items.set(free, stack.copyWithCount(move));
                remaining -= move;
            }
        }
        stack.setCount(remaining);
        if (remaining == before && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return remaining < before;
    }

    private NonNullList<ItemStack> compartmentFor(int[] index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index[0] < list.size()) return list;
            index[0] -= list.size();
        }
        return null;
    }

    public ItemStack removeItem(int slot, int count) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        if (list == null || list.get(index[0]).isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack removed = list.get(index[0]).split(count);
        if (list.get(index[0]).isEmpty()) list.set(index[0], ItemStack.EMPTY);
        return removed;
    }

    public void setItem(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        if (list != null) list.set(index[0], stack);
    }

    public ItemStack getItem(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = compartmentFor(index);
        return list == null ? ItemStack.EMPTY : list.get(index[0]);
    }

    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    public int countItem(Item item) {
        int count = 0;
        for (NonNullList<ItemStack> list : compartments) for (ItemStack stack : list) if (stack.getItem() == item) count += stack.getCount();
        return count;
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }

    public void setChanged() { timesChanged++; }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** Vanilla layout: main slots 0-35, armor 100-103, offhand 150, each stack's NBT plus "Slot". */
    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) addSlot(list, i, items.get(i));
        for (int i = 0; i < armor.size(); i++) addSlot(list, i + 100, armor.get(i));
        for (int i = 0; i < offhand.size(); i++) addSlot(list, i + 150, offhand.get(i));
        return list;
    }

    private void addSlot(ListTag list, int slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        CompoundTag tag = ((CompoundTag) stack.save(player.registryAccess())).copy();
        tag.putByte("Slot", (byte) slot);
        list.add(tag);
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), tag);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < armor.size() + 100) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < offhand.size() + 150) offhand.set(slot - 150, stack);
        }
    }
}
