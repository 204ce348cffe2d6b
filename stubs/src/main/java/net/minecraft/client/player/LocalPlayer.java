// Stand-in for Minecraft 1.21.1 (net.minecraft.client.player.LocalPlayer): the client's own player; plain state.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Vanilla's constructor also takes the stats counter, recipe book and key states; the stand-in needs none. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel clientLevel, ClientPacketListener connection) {
        super(clientLevel, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override public boolean isLocalPlayer() { return true; }
}
