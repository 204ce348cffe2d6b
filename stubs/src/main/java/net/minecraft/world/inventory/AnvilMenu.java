// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.AnvilMenu): plain state, no game mechanics.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Input slots 0 and 1, result slot 2. createResult combines nothing (no enchanting logic in the stand-in). */
public class AnvilMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    private final Inventory playerInventory;
    private int cost;

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(MenuType.ANVIL, containerId);
        this.playerInventory = playerInventory;
        addSlot(new Slot(INPUT_SLOT, 27, 47));
        addSlot(new Slot(ADDITIONAL_SLOT, 76, 47));
        addSlot(new Slot(RESULT_SLOT, 134, 47));
    }

    public void createResult() {
        getSlot(RESULT_SLOT).set(net.minecraft.world.item.ItemStack.EMPTY);
        cost = 0;
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
