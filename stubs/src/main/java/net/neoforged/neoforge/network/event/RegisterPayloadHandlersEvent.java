// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent): plain state, no game mechanics.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus so mods register their payload types and handlers. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** Starts a fresh registration: handlers of an earlier post are dropped. */
    public RegisterPayloadHandlersEvent() { NetworkRegistry.clear(); }

    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }
}
