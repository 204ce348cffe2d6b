// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): plain metrics (6 px per character, 9 px lines), no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Every code point is 6 px wide (vanilla's common advance: 5 px glyph + 1 px spacing). */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> { count[0]++; return true; });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest prefix of {@code text} not wider than {@code width}. */
    public String plainSubstrByWidth(String text, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        int codePoints = text.codePointCount(0, text.length());
        return codePoints <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps the plain text of {@code text} to lines of at most {@code maxWidth}; newlines always break. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return lines;
    }

    private static List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (length(candidate) <= perLine) { line = candidate; continue; }
                if (!line.isEmpty()) lines.add(line);
                // A word longer than a line is cut, as vanilla's splitter does.
                while (length(word) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line = word;
            }
            lines.add(line);
        }
        return lines;
    }

    private static int length(String text) { return text.codePointCount(0, text.length()); }
}
