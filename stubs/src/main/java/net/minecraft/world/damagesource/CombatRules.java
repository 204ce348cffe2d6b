// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.CombatRules): plain state, no game mechanics.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Vanilla armor formula (enchantment armor effectiveness not applied). */
public class CombatRules {
    public static final float MAX_ARMOR = 20.0F;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;
    public static final float BASE_ARMOR_TOUGHNESS = 2.0F;
    public static final float MIN_ARMOR_RATIO = 0.2F;

    /**
     * The entity and damageSource arguments are never read here; vanilla uses them only to find
     * the weapon's armor-effectiveness enchantments.
     */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource damageSource, float armorValue, float armorToughness) {
        float f = BASE_ARMOR_TOUGHNESS + armorToughness / 4.0F;
        float f1 = Math.max(armorValue * MIN_ARMOR_RATIO, Math.min(MAX_ARMOR, armorValue - damage / f));
        float f2 = f1 / ARMOR_PROTECTION_DIVIDER;
        return damage * (1.0F - f2);
    }
}
