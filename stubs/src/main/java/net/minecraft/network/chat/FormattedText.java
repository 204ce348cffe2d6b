// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.FormattedText): plain state, no game mechanics.
package net.minecraft.network.chat;

import net.minecraft.util.Unit;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    Optional<Unit> STOP_ITERATION = Optional.of(Unit.INSTANCE);

    FormattedText EMPTY = new FormattedText() {
        @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return Optional.empty(); }
        @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return Optional.empty(); }
    };

    <T> Optional<T> visit(ContentConsumer<T> acceptor);

    <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style);

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return acceptor.accept(text); }
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(style, text); }
        };
    }

    static FormattedText of(String text, Style ownStyle) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return acceptor.accept(text); }
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(ownStyle.applyTo(style), text); }
        };
    }

    static FormattedText composite(FormattedText... elements) { return composite(List.of(elements)); }

    static FormattedText composite(List<? extends FormattedText> elements) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> acceptor) {
                for (FormattedText element : elements) {
                    Optional<T> result = element.visit(acceptor);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }

            @Override public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) {
                for (FormattedText element : elements) {
                    Optional<T> result = element.visit(acceptor, style);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }
        };
    }

    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit(text -> {
            builder.append(text);
            return Optional.empty();
        });
        return builder.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
