// Stand-in for Minecraft 1.21.1 (net.minecraft.client.server.IntegratedServer): the singleplayer server run inside the client.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

/** Vanilla's constructor takes the thread, storage, packs, world stem and services; the stand-in takes the world folder. */
public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;

    public IntegratedServer(Minecraft minecraft, Path worldFolder) {
        super(worldFolder);
        this.minecraft = minecraft;
    }
}
