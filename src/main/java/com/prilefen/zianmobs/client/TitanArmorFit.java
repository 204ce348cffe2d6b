/*
 * Client item extension that gives slim-skinned players a separate chest armor model and narrows
 * its arms. getHumanoidArmorModel returns the original model for any other slot or wearer, and
 * otherwise a lazily built model reused by this instance. setupModelAnimations then scales and
 * shifts the arms of that separate model only, so the original model is never modified.
 */
package com.prilefen.zianmobs.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class TitanArmorFit implements IClientItemExtensions {
    /**
     * Built on first use and reused; kept apart from the original so arm changes do not reach wide
     * wearers.
     */
    private HumanoidModel<LivingEntity> slim;

    static boolean slim(LivingEntity entity) {
        // Anything that is not a client player counts as wide.
        return entity instanceof AbstractClientPlayer player && player.getSkin().model() == PlayerSkin.Model.SLIM;
    }

    @Override public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
            EquipmentSlot slot, HumanoidModel<?> original) {
        if (slot != EquipmentSlot.CHEST || !slim(entity)) return original;
        // Same humanoid mesh with 1.0 inflation and a 64x32 texture layout.
        if (slim == null) slim = new HumanoidModel<>(LayerDefinition.create(
                HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32).bakeRoot());
        return slim;
    }

    @Override public void setupModelAnimations(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            Model model, float limbSwing, float limbSwingAmount, float partialTick,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Only adjusts when the model in use is this instance's slim model.
        if (slot != EquipmentSlot.CHEST || !slim(entity) || model != slim) return;
        // Arms get 5/6 width and move 1/3 unit inward: the right arm sits at negative x, so it
        // moves up and the left arm moves down.
        slim.rightArm.xScale *= 5.0F / 6.0F;
        slim.leftArm.xScale *= 5.0F / 6.0F;
        slim.rightArm.x += 1.0F / 3.0F;
        slim.leftArm.x -= 1.0F / 3.0F;
    }
}
