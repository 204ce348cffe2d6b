// Stand-in for Minecraft 1.21.1 (net.minecraft.client.DeltaTracker): partial-tick source.
package net.minecraft.client;

public interface DeltaTracker {
}
