// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerStartedEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server has started (levels loaded). */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
