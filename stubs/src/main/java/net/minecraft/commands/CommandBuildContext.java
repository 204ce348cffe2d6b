// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandBuildContext): plain state, no game mechanics.
package net.minecraft.commands;

public interface CommandBuildContext {
}
