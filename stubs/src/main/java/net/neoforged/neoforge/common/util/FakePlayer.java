// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.util.FakePlayer): plain state, no game mechanics.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * A server player with no client, made by FakePlayerFactory. It is not in the player list or the
 * level, is never ticked, cannot be hurt or die, ignores action-bar messages and receives no
 * payloads (PacketDistributor drops them).
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.getServer(), level, name, ClientInformation.createDefault());
    }

    @Override
    public void displayClientMessage(Component chatComponent, boolean actionBar) {}

    @Override
    public boolean isInvulnerableTo(DamageSource source) { return true; }

    @Override
    public void die(DamageSource source) {}

    @Override
    public void tick() {}
}
