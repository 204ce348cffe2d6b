// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.util.FakePlayerFactory): plain state, no game mechanics.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** Hands out one FakePlayer per (level, profile); they are never added to the level or player list. */
public final class FakePlayerFactory {
    private record FakePlayerKey(ServerLevel level, GameProfile username) {}

    private static final Map<FakePlayerKey, FakePlayer> FAKE_PLAYERS = new HashMap<>();

    private FakePlayerFactory() {}

    public static synchronized FakePlayer get(ServerLevel level, GameProfile username) {
        return FAKE_PLAYERS.computeIfAbsent(new FakePlayerKey(level, username), key -> new FakePlayer(key.level(), key.username()));
    }
}
