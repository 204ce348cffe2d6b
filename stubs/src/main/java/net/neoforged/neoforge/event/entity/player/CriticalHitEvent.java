// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.player.CriticalHitEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Posted during a player attack, before the target is hurt, to decide whether the hit is critical. */
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final float vanillaDmgMultiplier;
    private final boolean isVanillaCritical;
    private float dmgMultiplier;
    private boolean isCriticalHit;

    public CriticalHitEvent(Player player, Entity target, float dmgMultiplier, boolean isCriticalHit) {
        super(player);
        this.target = target;
        this.dmgMultiplier = this.vanillaDmgMultiplier = dmgMultiplier;
        this.isCriticalHit = this.isVanillaCritical = isCriticalHit;
    }

    public Entity getTarget() { return target; }

    public float getDamageMultiplier() { return dmgMultiplier; }

    public boolean isCriticalHit() { return isCriticalHit; }
}
