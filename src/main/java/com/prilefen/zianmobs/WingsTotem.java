/*
 * Gives a server player night vision while the wing item sits in the offhand, refreshing it from
 * the per-tick listener and removing it when the wing leaves. OWNED holds, per player UUID, the
 * exact effect instance this code granted, and identity comparisons with the player's current
 * night vision decide whether an effect belongs here. ADDING marks a player during this code's own
 * addEffect, so the Added listener can tell that grant apart from any other night vision, which
 * makes it forget ownership. Logout and server stop clear the granted effect and both collections.
 */
package com.prilefen.zianmobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Offhand night vision for the wing item, tracked per player so other night vision effects are left alone. */
public final class WingsTotem {
    public static final String ID = "carnivoret_weapon_set_wing";
    /**
     * Compared by reference, not equality, so a potion with the same values is never mistaken for
     * the granted one.
     */
    private static final Map<UUID, MobEffectInstance> OWNED = new HashMap<>();
    private static final Set<UUID> ADDING = new HashSet<>();

    public static final class WingItem extends Item {
        public WingItem() { this(new Properties()); }
        /**
         * stacksTo(1) is applied on top of any passed properties, so every wing is single-stack.
         */
        public WingItem(Properties properties) { super(properties.stacksTo(1)); }
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.translatable("tooltip.zianmobs.wing_totem"));
            lines.add(Component.translatable("tooltip.zianmobs.wing_offhand"));
        }
    }

    /**
     * Returns false instead of failing when the id is missing from Gear.ITEMS.
     */
    public static boolean isWing(ItemStack stack) { var item = Gear.ITEMS.get(ID); return item != null && stack.is(item.get()); }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> { if (event.getEntity() instanceof ServerPlayer sp) tick(sp); });
        // Night vision added outside tick's own grant ends ownership, including an add that merges
        // into the granted instance, so clear will not strip that potion.
        NeoForge.EVENT_BUS.addListener((MobEffectEvent.Added event) -> { if (event.getEntity() instanceof ServerPlayer sp
            && event.getEffectInstance().is(MobEffects.NIGHT_VISION) && !ADDING.contains(sp.getUUID())) OWNED.remove(sp.getUUID()); });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> { if (event.getEntity() instanceof ServerPlayer sp) clear(sp); });
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> {
            for (var player : event.getServer().getPlayerList().getPlayers()) clear(player);
            OWNED.clear(); ADDING.clear();
        });
    }

    static void tick(ServerPlayer player) {
        var id = player.getUUID();
        var current = player.getEffect(MobEffects.NIGHT_VISION);
        var owned = OWNED.get(id);
        // An owned reference that no longer matches the live effect means it expired, was removed
        // or was replaced, so ownership is dropped.
        if (owned != null && current != owned) { OWNED.remove(id); owned = null; }
        var stack = player.getOffhandItem();
        // Only a wing in the offhand grants vision; moving it out of the offhand clears the effect.
        if (!player.isAlive() || player.isSpectator() || !isWing(stack)) {
            clear(player);
            return;
        }
        // Night vision from another source is left alone and not refreshed.
        if (current != null && owned == null) return;
        // Refresh well before expiry so the effect never flickers; the instance is ambient and hides its particles.
        if (current == null || current.getDuration() <= 220) {
            // With 240 ticks granted and a refresh at 220 or below, the effect is topped up about
            // every 20 ticks; the arguments are amplifier 0, ambient, no particles, icon shown.
            var grant = new MobEffectInstance(MobEffects.NIGHT_VISION, 240, 0, true, false, true);
            ADDING.add(id);
            try { player.addEffect(grant); }
            finally { ADDING.remove(id); }
            // Read back instead of keeping grant, since adding onto an existing instance updates
            // that instance, and the stored reference must be the one the player holds.
            current = player.getEffect(MobEffects.NIGHT_VISION);
            if (current != null) OWNED.put(id, current);
        }
    }

    static void clear(ServerPlayer player) {
        // Ownership is dropped whether or not the effect is removed.
        var owned = OWNED.remove(player.getUUID());
        // Leave every pre-existing potion intact; remove only the refreshed instance created here.
        if (owned != null && player.getEffect(MobEffects.NIGHT_VISION) == owned) player.removeEffect(MobEffects.NIGHT_VISION);
    }

    private WingsTotem() {}
}
