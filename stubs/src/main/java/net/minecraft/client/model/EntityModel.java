// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model.EntityModel): shared animation state; no rendering.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Lacks vanilla's no-argument constructor and its prepareMobModel hook.
 */
public abstract class EntityModel<T extends Entity> extends Model {
    public float attackTime;
    public boolean riding;
    public boolean young = true;

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public void copyPropertiesTo(EntityModel<T> otherModel) {
        otherModel.attackTime = attackTime;
        otherModel.riding = riding;
        otherModel.young = young;
    }
}
