// Stand-in for Minecraft 1.21.1 (net.minecraft.server.Bootstrap): plain state, no game mechanics.
package net.minecraft.server;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Loads the vanilla content classes (each registers its entries when initialised) and adds the
 * data-driven registries (enchantments, damage types) to BuiltInRegistries.REGISTRY, so
 * RegistryAccess.fromRegistryOfRegistries sees them. Safe to call more than once.
 */
public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static void bootStrap() {
        if (!isBootstrapped) bootStrapOnce();
    }

    private static synchronized void bootStrapOnce() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        Object[] content = {
                DataComponents.MAX_STACK_SIZE, Fluids.EMPTY, Blocks.AIR, Attributes.MAX_HEALTH, MobEffects.REGENERATION,
                Items.AIR, ParticleTypes.FLAME, SoundEvents.BLAZE_SHOOT, CreativeModeTabs.SPAWN_EGGS, EntityType.PIG};
        if (content.length == 0) throw new IllegalStateException();
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        BuiltInRegistries.internalRegister(enchantments);
        BuiltInRegistries.internalRegister(new MappedRegistry<DamageType>(Registries.DAMAGE_TYPE));
    }

    private Bootstrap() {}
}
