// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.damagesource.DamageContainer): plain state, no game mechanics.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;

import net.minecraft.world.damagesource.DamageSource;

/** The damage of one hurt call as it passes through blocking and reductions. */
public class DamageContainer {
    public enum Reduction { INVULNERABILITY, ENCHANTMENTS, MOB_EFFECTS, ARMOR, ABSORPTION }

    private final DamageSource source;
    private final float originalDamage;
    private final EnumMap<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private float newDamage;
    private float blockedDamage;
    private float shieldDamage;
    private int invulnerabilityTicksAfterAttack = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public float getOriginalDamage() { return originalDamage; }

    public DamageSource getSource() { return source; }

    public void setNewDamage(float damage) { this.newDamage = damage; }

    public float getNewDamage() { return newDamage; }

    public float getBlockedDamage() { return blockedDamage; }

    public float getShieldDamage() { return shieldDamage; }

    /** Applies an accepted shield block: the blocked part is taken off the new damage. */
    public void setBlockedDamage(net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent event) {
        if (event.getBlocked()) {
            this.blockedDamage = event.getBlockedDamage();
            this.shieldDamage = event.shieldDamage();
            this.newDamage -= this.blockedDamage;
        }
    }

    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicksAfterAttack; }

    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0f); }
}
