// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.entity.ItemRenderer): model lookup only, draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Vanilla's constructor also takes Minecraft, the TextureManager, ItemColors and the BEWLR; the stand-in needs only models. */
public class ItemRenderer {
    private final ModelManager modelManager;

    public ItemRenderer(ModelManager modelManager) { this.modelManager = modelManager; }

    /** No item models or overrides are baked in the stand-in: the missing model. */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return modelManager.getMissingModel(); }
}
