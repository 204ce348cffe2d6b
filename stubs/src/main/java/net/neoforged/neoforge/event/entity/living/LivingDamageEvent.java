// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.living.LivingDamageEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    private LivingDamageEvent(LivingEntity entity) { super(entity); }

    /** Posted after damage was applied to the entity's health; read-only. */
    public static class Post extends LivingDamageEvent {
        /**
         * This stub copies every container value but reads back only source and new damage, unlike
         * NeoForge, whose Post also returns original, blocked and shield damage, invulnerability
         * ticks and reductions.
         */
        private final float originalDamage;
        private final DamageSource source;
        private final float newDamage;
        private final float blockedDamage;
        private final float shieldDamage;
        private final int postAttackInvulnerabilityTicks;
        private final java.util.EnumMap<DamageContainer.Reduction, Float> reductions =
                new java.util.EnumMap<>(DamageContainer.Reduction.class);

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.originalDamage = container.getOriginalDamage();
            this.source = container.getSource();
            this.newDamage = container.getNewDamage();
            this.blockedDamage = container.getBlockedDamage();
            this.shieldDamage = container.getShieldDamage();
            this.postAttackInvulnerabilityTicks = container.getPostAttackInvulnerabilityTicks();
            for (DamageContainer.Reduction r : DamageContainer.Reduction.values()) reductions.put(r, container.getReduction(r));
        }

        public DamageSource getSource() { return source; }

        public float getNewDamage() { return newDamage; }
    }
}
