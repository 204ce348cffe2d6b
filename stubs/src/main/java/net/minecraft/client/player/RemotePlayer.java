// Stand-in for Minecraft 1.21.1 (net.minecraft.client.player.RemotePlayer): another player as seen by the client; plain state.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel clientLevel, GameProfile gameProfile) { super(clientLevel, gameProfile); }
}
