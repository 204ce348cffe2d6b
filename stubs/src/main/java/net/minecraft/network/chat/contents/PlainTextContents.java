// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.contents.PlainTextContents): plain state, no game mechanics.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.Optional;

public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    static PlainTextContents create(String text) { return text.isEmpty() ? EMPTY : new LiteralContents(text); }

    record LiteralContents(String text) implements PlainTextContents {
        @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) { return acceptor.accept(text); }
        @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(style, text); }
        @Override public String toString() { return "literal{" + text + "}"; }
    }
}
