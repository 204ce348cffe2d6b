// Stand-in for Minecraft 1.21.1 (net.minecraft.world.BossEvent): plain state, no game mechanics.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void setProgress(float progress) { this.progress = progress; }

    /**
     * Only RED exists here; vanilla also has pink, blue, green, yellow, purple and white.
     */
    public enum BossBarColor {
        RED("red");

        private final String name;

        BossBarColor(String name) { this.name = name; }
    }

    public enum BossBarOverlay {
        PROGRESS("progress");

        private final String name;

        BossBarOverlay(String name) { this.name = name; }
    }
}
