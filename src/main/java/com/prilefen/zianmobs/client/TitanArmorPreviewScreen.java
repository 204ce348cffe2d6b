/*
 * Preview screen showing two fake players, wide and slim skins, side by side in every companion
 * armor piece with forced glint, in a pose chosen by index: 0 standing, 1 crouching, 2 using a
 * bow. The constructor first runs checkFit, which throws if the chest fit extension is not
 * attached to the titan chestplate, drops pose or visibility, gives the wrong arm width, changes
 * the shared model, or affects another slot. Rendering centres a 640x400 panel with labels and
 * draws each avatar through inventory entity rendering.
 */
package com.prilefen.zianmobs.client;

import com.prilefen.zianmobs.CompanionContent;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.registries.DeferredItem;

import org.joml.Quaternionf;

public final class TitanArmorPreviewScreen extends ManagerThemedScreen {
    private final RemotePlayer wide;
    private final RemotePlayer slim;
    /**
     * Also indexes the caption array in renderCanvas, so only 0 to 2 are valid there.
     */
    private final int pose;

    /**
     * Fake player in the current level with a random UUID; getSkin is overridden to return the
     * vanilla default texture and the requested model type, so TitanArmorFit.slim sees wide or
     * slim.
     */
    private static RemotePlayer avatar(boolean thin) {
        Minecraft mc = Minecraft.getInstance();
        return new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), thin ? "AlexFit" : "SteveFit")) {
            @Override public PlayerSkin getSkin() {
                return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/"
                        + (thin ? "slim/alex.png" : "wide/steve.png")), null, null, null,
                        thin ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, true);
            }
        };
    }

    public TitanArmorPreviewScreen(int pose) {
        super(Component.translatableWithFallback("ui.zianmobs.2e6ee3a21e5b", "Thanos · ajuste de brazos"));
        this.pose = pose;
        wide = avatar(false); slim = avatar(true);
        for (RemotePlayer player : List.of(wide, slim)) {
            for (DeferredItem<Item> armor : CompanionContent.ARMOR.values()) {
                // The cast requires every entry in the armor map to be an ArmorItem; each is
                // equipped in its own slot.
                ArmorItem item = (ArmorItem) armor.get();
                ItemStack stack = item.getDefaultInstance();
                stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                player.setItemSlot(item.getEquipmentSlot(), stack);
            }
            // Crouching sets both the shift flag and the pose.
            if (pose == 1) { player.setShiftKeyDown(true); player.setPose(net.minecraft.world.entity.Pose.CROUCHING); }
            if (pose == 2) {
                player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
                player.startUsingItem(net.minecraft.world.InteractionHand.MAIN_HAND);
            }
        }
        checkFit();
    }

    private void checkFit() {
        // Reference model showing only body and arms, with right-arm xRot 0.8 as a marker the
        // adapted model is expected to keep.
        HumanoidModel<LivingEntity> original = new HumanoidModel<>(LayerDefinition.create(
                HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32).bakeRoot());
        original.setAllVisible(false);
        original.body.visible = original.rightArm.visible = original.leftArm.visible = true;
        original.rightArm.xRot = 0.8F;
        ItemStack item = CompanionContent.ARMOR.get("titan_chestplate").get().getDefaultInstance();
        // Throws unless the chestplate's client extension is a TitanArmorFit.
        IClientItemExtensions hook = IClientItemExtensions.of(item);
        if (!(hook instanceof TitanArmorFit))
            throw new IllegalStateException("Titan armor fit extension not registered");
        // The second pass runs on the cached slim model, so the 5/6 width check also covers
        // repeated calls.
        for (int n = 0; n < 2; n++) {
            Model adapted = hook.getGenericArmorModel(slim, item, EquipmentSlot.CHEST, original);
            hook.setupModelAnimations(slim, item, EquipmentSlot.CHEST, adapted, 0, 0, 0, 0, 0, 0);
            if (!(adapted instanceof HumanoidModel<?> fitted)
                    || Math.abs(fitted.rightArm.xScale - 5.0F / 6.0F) > 1.0e-4
                    || fitted.rightArm.xRot != original.rightArm.xRot
                    || !fitted.body.visible || fitted.head.visible)
                throw new IllegalStateException("Slim fit lost pose, visibility or arm width");
            // Wide players must get the very same original object back, and the original's right
            // arm must still have scale 1 and x -5.
            if (hook.getGenericArmorModel(wide, item, EquipmentSlot.CHEST, original) != original
                    || original.rightArm.xScale != 1.0F || original.rightArm.x != -5.0F)
                throw new IllegalStateException("Slim armor mutated shared wide armor model");
        }
        // A slim wearer's head slot must keep the original model.
        if (hook.getGenericArmorModel(slim, item, EquipmentSlot.HEAD, original) != original)
            throw new IllegalStateException("Slim chest adjustment affected other slots");
    }

    @Override protected void init() { fitViewport(680, 430); }

    @Override protected void renderCanvas(GuiGraphics g, int mx, int my, float partial) {
        // Centres a 640x400 panel inside the 680x430 viewport from init.
        int x = (width - 640) / 2; int y = (height - 400) / 2;
        panel(g, x, y, 640, 400);
        g.drawCenteredString(font, "Brazos anchos", x + 170, y + 43, 0xFFF2C14E);
        g.drawCenteredString(font, "Brazos delgados", x + 470, y + 43, 0xFFF2C14E);
        g.drawCenteredString(font, new String[]{"De pie · texturas originales",
                "Agachado · articulación nativa", "Arco · postura de combate"}[pose], x + 320, y + 375, 0xFFBBBBBB);
        renderAvatar(g, wide, x + 170, y + 210);
        renderAvatar(g, slim, x + 470, y + 210);
        renderWidgets(g, mx, my, partial);
    }

    private static void renderAvatar(GuiGraphics g, RemotePlayer player, int x, int y) {
        // Fixed body, yaw and head angles so both avatars are posed the same in every frame.
        player.yBodyRot = 177; player.setYRot(175); player.yHeadRot = player.yHeadRotO = 175;
        // Draws at scale 115 with a half-height offset so the model is centred on (x, y).
        InventoryScreen.renderEntityInInventory(g, x, y, 115, new org.joml.Vector3f(0, player.getBbHeight() / 2 + 0.02F, 0),
                new Quaternionf().rotateZ((float) Math.PI), new Quaternionf(), player);
    }

    @Override public boolean isPauseScreen() { return false; }
}
