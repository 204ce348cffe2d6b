// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ArmorMaterial): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A type missing from the defense map defends 0. A layer whose path is iron gives
 * textures/models/armor/iron_layer_2.png for the inner texture.
 */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
                            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) { return defense.getOrDefault(type, 0); }

    public record Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
        public Layer(ResourceLocation assetName) { this(assetName, "", false); }

        /** ns:textures/models/armor/<path>_layer_<1|2><suffix>.png (2 for the inner/leggings layer). */
        public ResourceLocation texture(boolean innerTexture) {
            return assetName.withPath(path -> "textures/models/armor/" + path + "_layer_" + (innerTexture ? 2 : 1) + suffix + ".png");
        }
    }
}
