// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ItemCooldowns): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns counted in calls to tick(). */
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown.endTime <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // In this stub a non-positive length removes the cooldown; Minecraft stores the cooldown
        // as given.
        if (ticks > 0) cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
        else cooldowns.remove(item);
    }

    public int getRemainingTicks(Item item) {
        CooldownInstance cooldown = cooldowns.get(item);
        return cooldown == null ? 0 : Math.max(0, cooldown.endTime - tickCount);
    }

    record CooldownInstance(int startTime, int endTime) {}
}
