// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.CommonComponents): plain state, no game mechanics.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component EMPTY = Component.empty();
    public static final Component GUI_DONE = Component.translatableWithFallback("gui.done", "Done");
    public static final Component GUI_CANCEL = Component.translatableWithFallback("gui.cancel", "Cancel");
    public static final Component GUI_YES = Component.translatableWithFallback("gui.yes", "Yes");
    public static final Component GUI_NO = Component.translatableWithFallback("gui.no", "No");
    public static final Component GUI_BACK = Component.translatableWithFallback("gui.back", "Back");
    public static final Component SPACE = Component.literal(" ");
}
