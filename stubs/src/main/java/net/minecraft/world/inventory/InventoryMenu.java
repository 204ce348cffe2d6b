// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.InventoryMenu): plain state, no game mechanics.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public final boolean active;
    private final Player owner;
    private final Inventory inventory;

    /**
     * This stub adds no slots, unlike Minecraft, whose constructor adds the crafting result,
     * crafting grid, armour, main inventory and offhand slots.
     */
    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        this.inventory = playerInventory;
        this.active = active;
        this.owner = owner;
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
