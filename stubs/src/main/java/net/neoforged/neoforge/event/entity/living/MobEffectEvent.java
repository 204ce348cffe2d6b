// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.living.MobEffectEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.effect.MobEffectInstance;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Posted inside addEffect when an effect is added or merged, before the merge. */
    public static class Added extends MobEffectEvent {
        /**
         * Nothing reads oldEffect or source in this stub, unlike NeoForge, whose Added returns
         * them from getOldEffectInstance and getEffectSource.
         */
        private final MobEffectInstance oldEffect;
        private final Entity source;

        public Added(LivingEntity living, MobEffectInstance oldEffect, MobEffectInstance newEffect, Entity source) {
            super(living, newEffect);
            this.oldEffect = oldEffect;
            this.source = source;
        }

        @Override
        public MobEffectInstance getEffectInstance() { return super.getEffectInstance(); }
    }
}
