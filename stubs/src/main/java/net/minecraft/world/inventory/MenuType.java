// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.MenuType): plain state, no game mechanics.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>();

    private MenuType() {}
}
