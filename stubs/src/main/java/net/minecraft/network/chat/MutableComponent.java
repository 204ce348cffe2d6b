// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.MutableComponent): plain state, no game mechanics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent withStyle(UnaryOperator<Style> modifyFunc) { return setStyle(modifyFunc.apply(getStyle())); }

    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(getStyle().applyFormats(formats)); }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(getStyle().applyFormat(format)); }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        // The sequence is rebuilt on every call as one forward run per styled piece, with no
        // Language step. Minecraft caches it per language and lets the client language reorder
        // right-to-left text.
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((s, text) -> {
            parts.add(FormattedCharSequence.forward(text, s));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder(contents.toString());
        boolean hasStyle = !style.isEmpty(), hasSiblings = !siblings.isEmpty();
        if (hasStyle || hasSiblings) {
            out.append('[');
            if (hasStyle) out.append("style=").append(style);
            if (hasStyle && hasSiblings) out.append(", ");
            if (hasSiblings) out.append("siblings=").append(siblings);
            out.append(']');
        }
        return out.toString();
    }
}
