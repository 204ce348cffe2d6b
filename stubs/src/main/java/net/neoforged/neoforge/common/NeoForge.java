// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.NeoForge): plain state, no game mechanics.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game event bus (a real bus from net.neoforged:bus). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
