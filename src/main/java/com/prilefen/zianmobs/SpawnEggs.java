/*
 * Registers spawn egg items for the mod's mobs and lists them in the spawn egg creative tab. The
 * static block queues each egg on a deferred register and keeps its holder in EGGS. register must
 * be called with the mod event bus, so the items get created and the tab listener is attached.
 */
package com.prilefen.zianmobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SpawnEggs {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("zianmobs");

    /**
     * Holds the eggs in registration order, which is also the order they appear in the tab.
     */
    public static final List<DeferredItem<Item>> EGGS = new ArrayList<>();

    static {
        EGGS.add(ITEMS.register("snowbone_spawn_egg",
                () -> new DeferredSpawnEggItem(Mobs.SNOWBONE, 0xD7EFFF, 0x40577B,
                        new Item.Properties())));
        EGGS.add(ITEMS.register("combat_npc_spawn_egg",
                () -> new DeferredSpawnEggItem(Mobs.NPC, 0x123F49, 0x78F2EF,
                        new Item.Properties())));
        // The three CursedOne variants share one color pair and take their item names from their
        // entity ids: an id path p becomes p_spawn_egg.
        for (DeferredHolder<EntityType<?>, EntityType<CursedOne>> type : List.of(
                Mobs.FOREST, Mobs.ICE, Mobs.CRYSTAL)) {
            EGGS.add(ITEMS.register(type.getId().getPath() + "_spawn_egg",
                    () -> new DeferredSpawnEggItem(type, 0x4A4237, 0xB3AE85,
                            new Item.Properties())));
        }
        EGGS.add(ITEMS.register("oni_brute_spawn_egg",
                () -> new DeferredSpawnEggItem(Mobs.ONI, 0x873E42, 0xDFC496,
                        new Item.Properties())));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Contents events for every other tab are ignored.
            if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
                for (DeferredItem<Item> egg : EGGS) event.accept(egg);
            }
        });
    }
}
