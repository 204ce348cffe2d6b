// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.CriteriaTriggers): plain state, no game mechanics.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.UsedTotemTrigger;

public final class CriteriaTriggers {
    public static final UsedTotemTrigger USED_TOTEM = new UsedTotemTrigger();

    private CriteriaTriggers() {}
}
