package com.prilefen.zianmobs.client;

/** ZianMobs runs standalone, ZianGUI only adds back navigation when present. */
public final class GuiReturn {
    private GuiReturn() {}
    /** Uses ZianGUI's optional adapter when present; without it reports false. */
    public static boolean returnToMenu() {
        try {
            // Reflection avoids a compile-time dependency. A missing or incompatible ZianGUI lands
            // in the catch and yields false.
            Class<?> client = Class.forName("com.prilefen.ziangui.client.ZianGuiClient");
            return (Boolean) client.getMethod("returnToLastMenu").invoke(null);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
