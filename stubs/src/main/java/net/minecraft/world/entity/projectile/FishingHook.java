// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.projectile.FishingHook): plain state, no game mechanics.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A bobber; no fishing. */
public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
}
