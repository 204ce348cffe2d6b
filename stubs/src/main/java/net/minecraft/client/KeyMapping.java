// Stand-in for Minecraft 1.21.1 (net.minecraft.client.KeyMapping): holds the pressed state only.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private boolean isDown;

    public KeyMapping(String name, int keyCode, String category) { this.name = name; this.defaultKey = keyCode; this.category = category; }

    public void setDown(boolean value) { isDown = value; }
}
