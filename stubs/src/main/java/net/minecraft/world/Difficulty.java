// Stand-in for Minecraft 1.21.1 (net.minecraft.world.Difficulty): plain state, no game mechanics.
package net.minecraft.world;

public enum Difficulty {
    NORMAL(2, "normal");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }
}
