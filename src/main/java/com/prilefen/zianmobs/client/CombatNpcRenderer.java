/*
 * Draws combat NPCs with the player model, picking the slim or classic arm variant for each NPC
 * every frame, posing the arms from what it holds, and texturing it with the skin the NPC names.
 */
package com.prilefen.zianmobs.client;

import com.prilefen.zianmobs.CombatNpc;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class CombatNpcRenderer extends MobRenderer<CombatNpc, PlayerModel<CombatNpc>> {
    private final PlayerModel<CombatNpc> slim;

    /**
     * Field initializers run after super(), so this keeps the classic model passed up before
     * render starts replacing the shared model field.
     */
    private final PlayerModel<CombatNpc> classic = model;

    public CombatNpcRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public void render(CombatNpc npc, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        // The model field is swapped before super.render, so the body and the layers added to this
        // renderer draw with the variant for this NPC.
        model = npc.slim() ? slim : classic;
        // Using an item raises the right arm in the bow pose; otherwise each arm gets the item
        // pose only when its hand holds something.
        model.rightArmPose = npc.isUsingItem() ? HumanoidModel.ArmPose.BOW_AND_ARROW :
                npc.getMainHandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        model.leftArmPose = npc.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        super.render(npc, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(CombatNpc npc) {
        // skin() names a PNG under textures/entity/npcs in the zianmobs namespace.
        return ResourceLocation.fromNamespaceAndPath("zianmobs", "textures/entity/npcs/" + npc.skin() + ".png");
    }
}
