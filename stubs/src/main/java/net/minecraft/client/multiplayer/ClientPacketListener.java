// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientPacketListener): the client connection's profile and registries; no packets.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.RegistryAccess;

/** Vanilla's constructor takes the Minecraft, Connection and CommonListenerCookie; the stand-in keeps profile and registries. */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final RegistryAccess.Frozen registryAccess;

    public ClientPacketListener(GameProfile localGameProfile, RegistryAccess.Frozen registryAccess) {
        this.localGameProfile = localGameProfile;
        this.registryAccess = registryAccess;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
}
