/*
 * Wires up the client side of the mod. The constructor attaches three setup listeners to the mod
 * bus and the zone outline's render, tick and logout handlers to the game bus, then registers the
 * client harnesses. renderers() binds each entity type to its renderer, and extensions() attaches
 * the Titan armour fit. setup() queues itemProperties(), which gives the mod's bows, crossbows,
 * shields, rods and the gauntlet the model properties their item models switch on.
 */
package com.prilefen.zianmobs.client;

import com.prilefen.zianmobs.CompanionAttackSceneClient;
import com.prilefen.zianmobs.CompanionContent;
import com.prilefen.zianmobs.CompanionFlightSceneClient;
import com.prilefen.zianmobs.CursedOne;
import com.prilefen.zianmobs.EnhancedBow;
import com.prilefen.zianmobs.EnhancedCrossbow;
import com.prilefen.zianmobs.Gear;
import com.prilefen.zianmobs.Mobs;
import com.prilefen.zianmobs.Snowbone;
import com.prilefen.zianmobs.TitanAbilities;

import java.util.List;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

/** Client-only content: renderers, item extensions and properties, the zone outline and the gated client harnesses. */
@Mod(value = "zianmobs", dist = Dist.CLIENT)
public final class ZianMobsClient {
    public ZianMobsClient(IEventBus modBus) {
        // Each listener's event type comes from its parameter, so these three run at renderer
        // registration, client extension registration and client setup.
        modBus.addListener(ZianMobsClient::renderers);
        modBus.addListener(ZianMobsClient::extensions);
        modBus.addListener(ZianMobsClient::setup);
        // The ZoneLines handlers go on the game bus, which carries the per-frame, per-tick and
        // logout events rather than mod lifecycle events.
        NeoForge.EVENT_BUS.addListener(ZoneLines::render);
        NeoForge.EVENT_BUS.addListener(ZoneLines::tick);
        NeoForge.EVENT_BUS.addListener(ZoneLines::loggingOut);
        // Each one listens only when its own property or environment variable is set.
        ClientSmoke.register();
        CompanionSceneClient.register();
        CompanionAttackSceneClient.register();
        CompanionFlightSceneClient.register();
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // OniBrute extends CursedOne; asset() gives cursed_one_<variant> or oni_brute.
        for (var type : List.of(Mobs.FOREST.get(), Mobs.ICE.get(), Mobs.CRYSTAL.get(), Mobs.ONI.get())) event.<CursedOne>registerEntityRenderer(type, context -> new MobGeoRenderer<>(context, CursedOne::asset));
        // The Snowbone always uses the one asset name, whatever its state.
        event.registerEntityRenderer(Mobs.SNOWBONE.get(), context -> new MobGeoRenderer<Snowbone>(context, snowbone -> "snowbone"));
        event.registerEntityRenderer(Mobs.NPC.get(), CombatNpcRenderer::new);
        event.registerEntityRenderer(Mobs.PROJECTILE.get(), ThrownItemRenderer::new);
        // Every companion pet type shares CompanionRenderer.
        for (var type : CompanionContent.PETS.values()) event.registerEntityRenderer(type.get(), CompanionRenderer::new);
    }

    /** TitanArmorPreviewScreen looks the fit up on the chestplate; the other pieces need none. */
    private static void extensions(RegisterClientExtensionsEvent event) { event.registerItem(new TitanArmorFit(), CompanionContent.ARMOR.get("titan_chestplate").get()); }

    /**
     * enqueueWork defers itemProperties() to the main thread instead of running it in the parallel
     * setup phase.
     */
    private static void setup(FMLClientSetupEvent event) { event.enqueueWork(ZianMobsClient::itemProperties); }

    /** Vanilla registers these model properties for its own bow, crossbow, shield and rod only. */
    private static void itemProperties() {
        // These are vanilla property names, so item models written like vanilla bows, shields and
        // crossbows can select overrides the same way.
        ResourceLocation pull = ResourceLocation.withDefaultNamespace("pull"), pulling = ResourceLocation.withDefaultNamespace("pulling"), blocking = ResourceLocation.withDefaultNamespace("blocking");
        // Reads 1 only while this exact stack is the one in use; it reads 0 otherwise, or with no
        // holder.
        ClampedItemPropertyFunction using = (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F;
        for (DeferredItem<Item> holder : Gear.ITEMS.values()) {
            Item item = holder.get();
            if (item instanceof EnhancedBow) {
                // A full draw takes DRAW_TICKS instead of vanilla's 20.
                ItemProperties.register(item, pull, (stack, level, entity, seed) -> entity == null || entity.getUseItem() != stack ? 0.0F : (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / (float) EnhancedBow.DRAW_TICKS);
                ItemProperties.register(item, pulling, using);
            } else if (item instanceof EnhancedCrossbow) {
                // Zero once charged; otherwise, ticks held over the charge duration that
                // CrossbowItem computes for this stack and holder.
                ItemProperties.register(item, pull, (stack, level, entity, seed) -> entity == null || CrossbowItem.isCharged(stack) ? 0.0F : (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / (float) CrossbowItem.getChargeDuration(stack, entity));
                // Pulling drops to 0 as soon as the crossbow is charged, even if the use
                // continues.
                ItemProperties.register(item, pulling, (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack && !CrossbowItem.isCharged(stack) ? 1.0F : 0.0F);
                ItemProperties.register(item, ResourceLocation.withDefaultNamespace("charged"), (stack, level, entity, seed) -> CrossbowItem.isCharged(stack) ? 1.0F : 0.0F);
                // Set when the loaded projectiles include a firework rocket.
                ItemProperties.register(item, ResourceLocation.withDefaultNamespace("firework"), (stack, level, entity, seed) -> {
                    ChargedProjectiles projectiles = stack.get(DataComponents.CHARGED_PROJECTILES);
                    return projectiles != null && projectiles.contains(Items.FIREWORK_ROCKET) ? 1.0F : 0.0F;
                });
            } else if (item instanceof ShieldItem) ItemProperties.register(item, blocking, using);
            else if (item instanceof FishingRodItem) ItemProperties.register(item, ResourceLocation.withDefaultNamespace("cast"), (stack, level, entity, seed) -> {
                // As vanilla: the offhand rod counts only when the main hand holds no rod.
                boolean held = entity != null && (entity.getMainHandItem() == stack || entity.getOffhandItem() == stack && !(entity.getMainHandItem().getItem() instanceof FishingRodItem));
                // Cast needs a player whose fishing hook is out; other holders read 0.
                return held && entity instanceof Player player && player.fishing != null ? 1.0F : 0.0F;
            });
        }
        // The gauntlet is a shield; "awakened" selects the model override with the emissive gems.
        Item gauntlet = CompanionContent.EXTRAS.get(TitanAbilities.GAUNTLET).get();
        // Shares the in-use function, so the blocking model shows while the gauntlet is raised.
        ItemProperties.register(gauntlet, blocking, using);
        // Reads 1 whenever TitanAbilities.awakened reports the holder as awakened.
        ItemProperties.register(gauntlet, ResourceLocation.fromNamespaceAndPath("zianmobs", "awakened"), (stack, level, entity, seed) -> TitanAbilities.awakened(entity) ? 1.0F : 0.0F);
    }
}
