// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager): registered item extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    private ClientExtensionsManager() {}
}
