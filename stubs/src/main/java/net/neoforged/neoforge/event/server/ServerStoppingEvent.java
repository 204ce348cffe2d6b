// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerStoppingEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server begins to stop. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) { super(server); }
}
