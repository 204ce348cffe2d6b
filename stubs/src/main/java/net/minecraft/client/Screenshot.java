// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Screenshot): nothing renders, so no image is written.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.network.chat.Component;

public class Screenshot {
    /** Reports (like vanilla, through the consumer) that no screenshot was taken. */
    public static void grab(File gameDirectory, String screenshotName, RenderTarget buffer, Consumer<Component> messageConsumer) {
        messageConsumer.accept(Component.translatable("screenshot.failure", "nothing is rendered (" + screenshotName + ")"));
    }
}
