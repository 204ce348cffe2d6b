// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.Style): plain state, no game mechanics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

public final class Style {
    /**
     * Only these seven fields exist; unlike Minecraft's Style there is no click event, hover event
     * or font.
     */
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    private final TextColor color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final Boolean strikethrough;
    final Boolean obfuscated;
    private final String insertion;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
    }

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isEmpty() { return this.equals(EMPTY); }
    public String getInsertion() { return insertion; }

    private static Style of(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, String insertion) {
        Style style = new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion);
        // A new instance is made on every change unless the result equals EMPTY. Minecraft's
        // with-methods return this when the value is unchanged, so identity checks can differ
        // between the two.
        return style.equals(EMPTY) ? EMPTY : style;
    }

    public Style withColor(TextColor color) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withColor(ChatFormatting format) { return withColor(format == null ? null : TextColor.fromLegacyFormat(format)); }
    public Style withBold(Boolean bold) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withItalic(Boolean italic) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withUnderlined(Boolean underlined) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withStrikethrough(Boolean strikethrough) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withObfuscated(Boolean obfuscated) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withInsertion(String insertion) { return of(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    public Style applyFormat(ChatFormatting format) {
        TextColor c = color;
        Boolean b = bold, i = italic, s = strikethrough, u = underlined, o = obfuscated;
        switch (format) {
            case OBFUSCATED -> o = true;
            case BOLD -> b = true;
            case STRIKETHROUGH -> s = true;
            case UNDERLINE -> u = true;
            case ITALIC -> i = true;
            case RESET -> { return EMPTY; }
            default -> c = TextColor.fromLegacyFormat(format);
        }
        return of(c, b, i, u, s, o, insertion);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }

    /** Fills this style's unset fields from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return of(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }

    /**
     * Flags print as "bold=true" in this stub, while Minecraft prints "bold" or "!bold"; color and
     * insertion use key=value in both.
     */
    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        if (color != null) out.append("color=").append(color).append(',');
        if (bold != null) out.append("bold=").append(bold).append(',');
        if (italic != null) out.append("italic=").append(italic).append(',');
        if (underlined != null) out.append("underlined=").append(underlined).append(',');
        if (strikethrough != null) out.append("strikethrough=").append(strikethrough).append(',');
        if (obfuscated != null) out.append("obfuscated=").append(obfuscated).append(',');
        if (insertion != null) out.append("insertion=").append(insertion).append(',');
        if (out.length() > 1) out.setLength(out.length() - 1);
        return out.append('}').toString();
    }
}
