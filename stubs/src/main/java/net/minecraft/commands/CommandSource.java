// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandSource): plain state, no game mechanics.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where command feedback goes. Only sendSystemMessage must be implemented here (the others default). */
public interface CommandSource {
    CommandSource NULL = new CommandSource() {
        @Override public void sendSystemMessage(Component component) {}
        @Override public boolean acceptsSuccess() { return false; }
        @Override public boolean acceptsFailure() { return false; }
        @Override public boolean shouldInformAdmins() { return false; }
    };

    void sendSystemMessage(Component component);

    default boolean acceptsSuccess() { return true; }

    default boolean acceptsFailure() { return true; }

    default boolean shouldInformAdmins() { return false; }
}
