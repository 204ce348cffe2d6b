// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Options): plain option fields, nothing is written to disk.
package net.minecraft.client;

import java.io.File;

public class Options {
    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
    public boolean onboardAccessibility = true;
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
    /** 0 = auto (the largest scale the window allows), as in vanilla. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Boolean> forceUnicodeFont = new OptionInstance<>("options.forceUnicodeFont", false);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) { optionsFile = new File(gameDirectory, "options.txt"); }

    public OptionInstance<Integer> guiScale() { return guiScale; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Boolean> forceUnicodeFont() { return forceUnicodeFont; }
    public void setCameraType(CameraType type) { cameraType = type; }
    /** Vanilla writes options.txt; the stand-in keeps options in memory only. */
    public void save() {}
}
