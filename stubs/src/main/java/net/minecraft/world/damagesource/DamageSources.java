// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageSources): plain state, no game mechanics.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    /**
     * The registry argument is ignored, and holders come from DamageTypes.Values rather than the
     * registry lookup vanilla does.
     */
    public DamageSources(RegistryAccess registry) {}

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }

    private static Holder<DamageType> holder(ResourceKey<DamageType> key) { return Holder.direct(DamageTypes.Values.get(key)); }

    /**
     * Builds a new source on each call, while vanilla returns one instance cached at construction,
     * so identity checks differ.
     */
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity thrower) { return source(DamageTypes.MOB_PROJECTILE, projectile, thrower); }
    public DamageSource thrown(Entity causingEntity, Entity indirectEntity) { return source(DamageTypes.THROWN, causingEntity, indirectEntity); }
    public DamageSource indirectMagic(Entity causingEntity, Entity indirectEntity) { return source(DamageTypes.INDIRECT_MAGIC, causingEntity, indirectEntity); }
    public DamageSource sonicBoom(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity); }
}
