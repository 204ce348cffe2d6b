// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.living.LivingDamageEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    private LivingDamageEvent(LivingEntity entity) { super(entity); }

    /** Posted before damage is applied; the new damage can be changed through the container. */
    public static class Pre extends LivingDamageEvent {
        private final DamageContainer container;

        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.container = container;
        }

        public DamageContainer getContainer() { return container; }

        public DamageSource getSource() { return container.getSource(); }

        public float getOriginalDamage() { return container.getOriginalDamage(); }

        public float getNewDamage() { return container.getNewDamage(); }

        public void setNewDamage(float newDamage) { container.setNewDamage(newDamage); }
    }

    /** Posted after damage was applied to the entity's health; read-only. */
    public static class Post extends LivingDamageEvent {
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

        public float getOriginalDamage() { return originalDamage; }

        public DamageSource getSource() { return source; }

        public float getNewDamage() { return newDamage; }

        public float getBlockedDamage() { return blockedDamage; }

        public float getShieldDamage() { return shieldDamage; }

        public int getPostAttackInvulnerabilityTicks() { return postAttackInvulnerabilityTicks; }

        public float getReduction(DamageContainer.Reduction reduction) { return reductions.getOrDefault(reduction, 0f); }
    }
}
