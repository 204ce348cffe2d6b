// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.CreativeModeTabs): plain state, no game mechanics.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat", Items.NETHERITE_SWORD);
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs", Items.STICK);

    private static ResourceKey<CreativeModeTab> register(String name, Item icon) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        // In this stub the tabs get no display items, unlike Minecraft's, and spawn_eggs shows a
        // stick instead of Minecraft's pig spawn egg.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + name)).icon(() -> new ItemStack(icon)).build());
        return key;
    }

    private CreativeModeTabs() {}
}
