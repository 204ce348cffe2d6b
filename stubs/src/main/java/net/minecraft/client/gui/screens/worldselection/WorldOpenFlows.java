// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.worldselection.WorldOpenFlows): no worlds can be opened.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    /** The stand-in has no integrated server to start: nothing happens (onFail is not run either). */
    public void openWorld(String levelId, Runnable onFail) {}
}
