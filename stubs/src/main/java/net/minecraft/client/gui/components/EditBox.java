// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.EditBox): text state, typing and responder; draws nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** No selection or clipboard; the cursor moves with typing, arrows, Home and End. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean isEditable = true;
    private int cursorPos;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox editBox, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (editBox != null) setValue(editBox.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Stores the text (cut to the max length), moves the cursor to the end and calls the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }

    public String getValue() { return value; }

    public void insertText(String text) {
        String inserted = text.chars().filter(c -> c != '\u00a7' && c >= ' ' && c != 127)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - value.length();
        if (inserted.length() > room) inserted = inserted.substring(0, Math.max(0, room));
        String next = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += inserted.length();
        onValueChange();
    }

    private void deleteChars(int offset) {
        if (value.isEmpty()) return;
        int from = Math.max(0, Math.min(cursorPos, cursorPos + offset));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + offset));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange();
    }

    private void onValueChange() { if (responder != null) responder.accept(value); }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange();
        }
    }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    /**
     * The select argument is ignored; in vanilla, true leaves the highlight anchor in place so the
     * text up to the end becomes selected.
     */
    public void moveCursorToEnd(boolean select) { cursorPos = value.length(); }

    public boolean canConsumeInput() { return visible && isFocused() && isEditable; }
    public void setEditable(boolean enabled) { isEditable = enabled; }
    public void setHint(Component hint) { this.hint = hint; }

    /**
     * Vanilla also handles Ctrl shortcuts (select-all, copy, paste, cut, word jumps and word
     * deletes) and Shift selection; this stub ignores modifiers and handles only these six keys.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> deleteChars(-1);                                       // backspace
            case 261 -> deleteChars(1);                                        // delete
            case 262 -> setCursorPosition(cursorPos + 1);                      // right
            case 263 -> setCursorPosition(cursorPos - 1);                      // left
            case 268 -> setCursorPosition(0);                                  // home
            case 269 -> moveCursorToEnd(false);                                // end
            default -> { return false; }
        }
        return true;
    }

    @Override public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /**
     * Vanilla moves the cursor to the character under the mouse; this stub always moves it to the
     * end.
     */
    @Override public void onClick(double mouseX, double mouseY) { moveCursorToEnd(false); }
}
