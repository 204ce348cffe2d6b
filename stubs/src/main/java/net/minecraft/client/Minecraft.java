// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Minecraft): the client singleton with plain state, nothing renders.
package net.minecraft.client;

import java.io.File;
import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The host creates the instance (the constructor registers it as the singleton); {@link #getInstance()} creates a
 * default one rooted at the working directory if none exists yet.
 */
public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public final Options options;
    public final File gameDirectory;
    public final Font font = new Font();
    private final Window window = new Window(1920, 1080);
    private final RenderTarget mainRenderTarget = new RenderTarget(1920, 1080);
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private Overlay overlay;
    private IntegratedServer singleplayerServer;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
        resizeDisplay();
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft(new File("."));
        return instance;
    }

    /**
     * Shows {@code screen} (re-initialising it even when it is already shown) or closes the current one with null.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null && screen != this.screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: posts ClientTickEvent.Pre, ticks the screen, posts ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Applies options.guiScale() to the window and re-lays out the current screen. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), options.forceUnicodeFont().get()));
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }
    public Overlay getOverlay() { return overlay; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    /** The host hands over the integrated server it started (vanilla builds it here from the world stem). */
    public void doWorldLoad(IntegratedServer server) { singleplayerServer = server; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public ModelManager getModelManager() { return modelManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public TextureManager getTextureManager() { return textureManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return ((TextureAtlas) textureManager.getTexture(location))::getSprite;
    }
}
