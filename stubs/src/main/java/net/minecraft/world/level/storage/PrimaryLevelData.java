// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.PrimaryLevelData): plain state, no game mechanics.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public class PrimaryLevelData implements WorldData {
    private final String levelName;
    private final GameRules gameRules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked;
    /**
     * No setter exists in this stub, so the game type stays SURVIVAL.
     */
    private GameType gameType = GameType.SURVIVAL;

    public PrimaryLevelData(String levelName) { this.levelName = levelName; }

    @Override public String getLevelName() { return levelName; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    @Override public boolean isDifficultyLocked() { return difficultyLocked; }
    @Override public void setDifficultyLocked(boolean locked) { difficultyLocked = locked; }
    @Override public GameRules getGameRules() { return gameRules; }
    @Override public GameType getGameType() { return gameType; }
    /**
     * Always false in this stub, while Minecraft takes hardcore from the world's settings.
     */
    @Override public boolean isHardcore() { return false; }
}
