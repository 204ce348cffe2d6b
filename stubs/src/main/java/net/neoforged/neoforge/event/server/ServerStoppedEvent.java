// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerStoppedEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted after the server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}
