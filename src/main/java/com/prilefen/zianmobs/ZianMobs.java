/*
 * Serves as the mod entry point: the constructor registers content and networking on the mod event
 * bus, adds game-bus hooks, and creates the smoke runners. One Zones instance is created here and
 * handed to all three zone-based smoke runners.
 */
package com.prilefen.zianmobs;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

@Mod("zianmobs")
public final class ZianMobs {
    public static final Logger LOGGER = LogUtils.getLogger();

    public ZianMobs(IEventBus modBus) {
        // Drops that player's personal reward state when they log out.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                PersonalRewards.forget(event.getEntity().getUUID()));
        // Item presentation is registered only on the client distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) ItemPresentation.register();
        Mobs.register(modBus);
        CompanionContent.register(modBus);
        CompanionUpgrades.register(modBus);
        SpawnEggs.register(modBus);
        Gear.register(modBus);
        MobsNetwork.register(modBus); WingsTotem.register();
        NpcCombat.register();
        GearAbilities.register(modBus);
        TitanAbilities.register();
        Zones zones = new Zones();
        new Companions();
        CompanionPublicAccess.register();
        CompanionCaptureGuard.register();
        new MobsSmoke(zones);
        new OrderedStageSmoke(zones);
        new ConsolidationSmoke(zones);
        // Does nothing unless the zian.ux.smoke system property is true.
        new YouerUxSmoke();
        LOGGER.info("Zian Mobs development runtime initialized");
    }
}
