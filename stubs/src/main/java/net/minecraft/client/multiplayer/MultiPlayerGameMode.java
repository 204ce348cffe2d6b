// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode): no interaction mechanics.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) { this.minecraft = minecraft; }

    /** Vanilla predicts the use and sends a packet; the stand-in has no item-use mechanics. */
    public InteractionResult useItem(Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
