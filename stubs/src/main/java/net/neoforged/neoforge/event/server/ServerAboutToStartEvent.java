// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerAboutToStartEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted before the levels are loaded. */
public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) { super(server); }
}
