// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.critereon.UsedTotemTrigger): plain state, no game mechanics.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The game checks the player's advancements that wait for a used totem; the stand-in has no advancements. */
public class UsedTotemTrigger {
    public void trigger(ServerPlayer player, ItemStack item) {}
}
