// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.WorldData): plain state, no game mechanics.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public interface WorldData {
    String getLevelName();

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    boolean isDifficultyLocked();

    void setDifficultyLocked(boolean locked);

    GameRules getGameRules();

    GameType getGameType();

    boolean isHardcore();
}
