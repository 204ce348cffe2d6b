// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerStartingEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted after the levels are loaded, before the first tick. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) { super(server); }
}
