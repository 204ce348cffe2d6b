// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.server.ServerLifecycleHooks): plain state, no game mechanics.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** Remembers the running server; the server (or host) sets it on start and clears it when stopped. */
public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
