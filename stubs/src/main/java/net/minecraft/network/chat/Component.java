// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.Component): plain state, no game mechanics.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import net.minecraft.core.HolderLookup;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface Component extends Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The contents then the siblings, concatenated; translations resolved (see TranslatableContents). */
    @Override
    default String getString() { return FormattedText.super.getString(); }

    default MutableComponent copy() { return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle()); }

    FormattedCharSequence getVisualOrderText();

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style parentStyle) {
        Style style = getStyle().applyTo(parentStyle);
        Optional<T> result = getContents().visit(acceptor, style);
        if (result.isPresent()) return result;
        for (Component sibling : getSiblings()) {
            Optional<T> next = sibling.visit(acceptor, style);
            if (next.isPresent()) return next;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> acceptor) {
        Optional<T> result = getContents().visit(acceptor);
        if (result.isPresent()) return result;
        for (Component sibling : getSiblings()) {
            Optional<T> next = sibling.visit(acceptor);
            if (next.isPresent()) return next;
        }
        return Optional.empty();
    }

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    /** Vanilla-shaped JSON text ({"text"|"translate","fallback","with","color","bold",...,"extra"}). */
    class Serializer {
        private Serializer() {}

        public static String toJson(Component component, HolderLookup.Provider registries) { return serialize(component, registries).toString(); }

        /**
         * The registries argument is ignored in this stub, while Minecraft encodes through a
         * registry-aware codec. Only translatable and plain-text contents get their own keys; any
         * other contents become a "text" field holding their toString(), where Minecraft writes
         * keys such as "keybind" or "score".
         */
        public static JsonElement serialize(Component component, HolderLookup.Provider registries) {
            JsonObject json = new JsonObject();
            if (component.getContents() instanceof TranslatableContents t) {
                json.addProperty("translate", t.getKey());
                if (t.getFallback() != null) json.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) {
                        if (arg instanceof Component c) with.add(serialize(c, registries));
                        else if (arg instanceof Number n) with.add(n);
                        else if (arg instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(arg));
                    }
                    json.add("with", with);
                }
            } else if (component.getContents() instanceof PlainTextContents p) {
                json.addProperty("text", p.text());
            } else {
                json.addProperty("text", component.getContents().toString());
            }
            Style style = component.getStyle();
            if (style.getColor() != null) json.addProperty("color", style.getColor().serialize());
            if (style.bold != null) json.addProperty("bold", style.bold);
            if (style.italic != null) json.addProperty("italic", style.italic);
            if (style.underlined != null) json.addProperty("underlined", style.underlined);
            if (style.strikethrough != null) json.addProperty("strikethrough", style.strikethrough);
            if (style.obfuscated != null) json.addProperty("obfuscated", style.obfuscated);
            if (style.getInsertion() != null) json.addProperty("insertion", style.getInsertion());
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(serialize(sibling, registries));
                json.add("extra", extra);
            }
            return json;
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : fromJson(JsonParser.parseString(json), registries);
        }

        /**
         * Only "translate" and "text" are read. Any other object, including one with no content
         * key, becomes a literal with empty text, while Minecraft's codec also decodes other
         * content kinds such as keybind and score.
         */
        public static MutableComponent fromJson(JsonElement json, HolderLookup.Provider registries) {
            if (json == null || json.isJsonNull()) return null;
            if (json.isJsonPrimitive()) return literal(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent result = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    MutableComponent part = fromJson(element, registries);
                    if (result == null) result = part;
                    else result.append(part);
                }
                return result == null ? empty() : result;
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent result;
            if (object.has("translate")) {
                String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
                Object[] args = TranslatableContents.NO_ARGS;
                if (object.has("with")) {
                    JsonArray with = object.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement arg = with.get(i);
                        if (arg.isJsonPrimitive()) {
                            JsonPrimitive primitive = arg.getAsJsonPrimitive();
                            args[i] = primitive.isNumber() ? primitive.getAsNumber() : primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
                        } else args[i] = fromJson(arg, registries);
                    }
                }
                result = MutableComponent.create(new TranslatableContents(object.get("translate").getAsString(), fallback, args));
            } else {
                result = literal(object.has("text") ? object.get("text").getAsString() : "");
            }
            // No clickEvent, hoverEvent or font keys are read or written in this stub, though
            // Minecraft's style JSON carries them.
            Style style = Style.EMPTY;
            if (object.has("color")) style = style.withColor(TextColor.parseColorOrNull(object.get("color").getAsString()));
            if (object.has("bold")) style = style.withBold(object.get("bold").getAsBoolean());
            if (object.has("italic")) style = style.withItalic(object.get("italic").getAsBoolean());
            if (object.has("underlined")) style = style.withUnderlined(object.get("underlined").getAsBoolean());
            if (object.has("strikethrough")) style = style.withStrikethrough(object.get("strikethrough").getAsBoolean());
            if (object.has("obfuscated")) style = style.withObfuscated(object.get("obfuscated").getAsBoolean());
            if (object.has("insertion")) style = style.withInsertion(object.get("insertion").getAsString());
            result.setStyle(style);
            if (object.has("extra")) for (JsonElement sibling : object.getAsJsonArray("extra")) result.append(fromJson(sibling, registries));
            return result;
        }
    }
}
