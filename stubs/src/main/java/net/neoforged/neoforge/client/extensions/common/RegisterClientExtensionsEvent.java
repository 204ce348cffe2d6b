// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent): client item extensions on the mod bus.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {}

    /** Registers {@code extensions} for each item; an item may only get extensions once (as in NeoForge). */
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ClientExtensionsManager.ITEMS.putIfAbsent(item, extensions) != null)
                throw new IllegalStateException("Duplicate client extensions registration for " + item);
        }
    }
}
