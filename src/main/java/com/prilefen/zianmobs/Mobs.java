/*
 * Declares this mod's entity types in a deferred register under the zianmobs namespace. It
 * attaches an attribute set to each monster type when the attribute creation event fires. Three
 * types share the CursedOne class through type() and differ only in registry name. The projectile
 * type is MISC and gets no attributes.
 */
package com.prilefen.zianmobs;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity registry cluster through {@link DeferredRegister}. */
public final class Mobs {
  private static final DeferredRegister<EntityType<?>> TYPES =
      DeferredRegister.create(Registries.ENTITY_TYPE, "zianmobs");

  /**
   * Shared builder for the three CursedOne variants, with the same size, tracking range and
   * constructor. The registry name is also used in the build id, for example
   * "zianmobs:cursed_one_ice".
   */
  private static DeferredHolder<EntityType<?>, EntityType<CursedOne>> type(String name) {
    return TYPES.register(name, () -> EntityType.Builder.of(CursedOne::new, MobCategory.MONSTER)
        .sized(0.8F, 2.0F).clientTrackingRange(10).build("zianmobs:" + name));
  }

  public static final DeferredHolder<EntityType<?>, EntityType<CursedOne>> FOREST =
      type("cursed_one_forest");
  public static final DeferredHolder<EntityType<?>, EntityType<CursedOne>> ICE =
      type("cursed_one_ice");
  public static final DeferredHolder<EntityType<?>, EntityType<CursedOne>> CRYSTAL =
      type("cursed_one_crystal");

  public static final DeferredHolder<EntityType<?>, EntityType<OniBrute>> ONI = TYPES.register("oni_brute",
      () -> EntityType.Builder.of(OniBrute::new, MobCategory.MONSTER).sized(1.2F, 2.8F)
          .clientTrackingRange(10).build("zianmobs:oni_brute"));
  public static final DeferredHolder<EntityType<?>, EntityType<CombatNpc>> NPC = TYPES.register("combat_npc",
      () -> EntityType.Builder.of(CombatNpc::new, MobCategory.MONSTER).sized(0.6F, 1.8F)
          .clientTrackingRange(10).build("zianmobs:combat_npc"));
  /**
   * updateInterval(1) sends position updates every tick, where the other types use the builder's
   * default.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<NpcProjectile>> PROJECTILE = TYPES.register("npc_projectile",
      () -> EntityType.Builder.of(NpcProjectile::new, MobCategory.MISC).sized(0.3F, 0.3F)
          .clientTrackingRange(8).updateInterval(1).build("zianmobs:npc_projectile"));
  public static final DeferredHolder<EntityType<?>, EntityType<Snowbone>> SNOWBONE = TYPES.register("snowbone",
      () -> EntityType.Builder.of(Snowbone::new, MobCategory.MONSTER).sized(0.65F, 2.0F)
          .clientTrackingRange(10).build("zianmobs:snowbone"));

  /** Registers the entity types and their attributes on the given bus. */
  public static void register(IEventBus bus) {
    // Connects the deferred register to the bus. The holders above resolve only once that
    // registration has run, so get() is called only inside the later event.
    TYPES.register(bus);
    // Each MONSTER type registered above gets its attribute set here. The projectile is left out.
    bus.addListener((EntityAttributeCreationEvent e) -> {
      // The three CursedOne variants share one attribute definition, built fresh for each type.
      for (var t : List.of(FOREST, ICE, CRYSTAL))
        e.put(t.get(), CursedOne.attributes().build());
      e.put(ONI.get(), OniBrute.attributes().build());
      e.put(NPC.get(), CombatNpc.attributes().build());
      e.put(SNOWBONE.get(), Snowbone.attributes().build());
    });
  }
}
