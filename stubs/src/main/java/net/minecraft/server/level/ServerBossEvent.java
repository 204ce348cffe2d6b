// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerBossEvent): plain state, no game mechanics.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/** Boss bar state and the set of players who see it; nothing is sent anywhere. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setProgress(float progress) { super.setProgress(Mth.clamp(progress, 0.0F, 1.0F)); }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void removeAllPlayers() { players.clear(); }
}
