// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent): plain state, no game mechanics.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Posted when a living entity may block damage with a shield. */
public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;
    private final boolean originalBlocked;
    /**
     * With no setters in this stub, newBlocked, dmgBlocked and shieldDamage keep their constructor
     * values, unlike NeoForge, where listeners can change them.
     */
    private boolean newBlocked;
    private float dmgBlocked;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean originalBlockedState) {
        super(blocker);
        this.container = container;
        this.originalBlocked = originalBlockedState;
        this.newBlocked = originalBlockedState;
        this.dmgBlocked = container.getNewDamage();
        this.shieldDamage = container.getNewDamage();
    }

    public float getBlockedDamage() { return dmgBlocked; }

    public float shieldDamage() { return newBlocked ? shieldDamage : 0; }

    public boolean getBlocked() { return newBlocked; }
}
