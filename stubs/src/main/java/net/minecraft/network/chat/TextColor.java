// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.TextColor): plain state, no game mechanics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public final class TextColor {
    private static final Map<ChatFormatting, TextColor> LEGACY = new EnumMap<>(ChatFormatting.class);

    static {
        for (ChatFormatting format : ChatFormatting.values())
            if (format.isColor()) LEGACY.put(format, new TextColor(format.getColor(), format.getName()));
    }

    private final int value;
    private final String name;

    private TextColor(int value, String name) { this.value = value & 0xFFFFFF; this.name = name; }
    private TextColor(int value) { this(value, null); }

    public String serialize() { return name != null ? name : formatValue(); }

    public String formatValue() { return String.format(Locale.ROOT, "#%06X", value); }

    public static TextColor fromLegacyFormat(ChatFormatting format) { return LEGACY.get(format); }

    public static TextColor fromRgb(int color) { return new TextColor(color); }

    /** Parses "#RRGGBB" or a colour name; null when invalid. */
    public static TextColor parseColorOrNull(String color) {
        if (color.startsWith("#")) {
            // A value beyond 0xFFFFFF, or a negative one as in "#-1", is cut to 24 bits by the
            // constructor here; the game's TextColor.parseColor rejects it as out of range.
            try { return fromRgb(Integer.parseInt(color.substring(1), 16)); } catch (NumberFormatException e) { return null; }
        }
        ChatFormatting format = ChatFormatting.getByName(color);
        return format == null ? null : LEGACY.get(format);
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return Integer.hashCode(value); }
    @Override public String toString() { return serialize(); }
}
