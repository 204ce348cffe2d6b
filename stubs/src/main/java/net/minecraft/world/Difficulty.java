// Stand-in for Minecraft 1.21.1 (net.minecraft.world.Difficulty): plain state, no game mechanics.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() { return id; }
    public String getKey() { return key; }
    public String getSerializedName() { return key; }

    public static Difficulty byId(int id) { return values()[Math.floorMod(id, values().length)]; }

    public static Difficulty byName(String name) {
        for (Difficulty d : values()) if (d.key.equals(name)) return d;
        return null;
    }
}
