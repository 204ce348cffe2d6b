/*
 * Supplies the chat prefix that format puts before each message. The prefix is read from
 * messages.json in the config directory no more than once every five seconds, and the file is
 * parsed again only when its modification time changes. If reading or validation fails, the last
 * accepted prefix stays in use and a warning is logged.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

/** Loads and cheaply watches the chat prefix in messages.json. */
public final class Messages {
  private Messages() {}

  /**
   * Holds the current prefix. Its starting value is the same default that is written when the file
   * is missing.
   */
  private static String prefix = "Rassvet";
  private static long nextRead;
  /**
   * Stores the modification time of the last accepted file. MIN_VALUE makes the first successful
   * read parse the file.
   */
  private static long modified = Long.MIN_VALUE;

  private static synchronized String prefix() {
    long now = System.nanoTime();
    if (now < nextRead)
      return prefix;
    // Five seconds in nanoseconds. The next window is set before reading, so a failing file is
    // retried no more often than this.
    nextRead = now + 5_000_000_000L;
    Path f = FMLPaths.CONFIGDIR.get().resolve("zianmobs/messages.json");
    try {
      if (!Files.exists(f)) {
        Files.createDirectories(f.getParent());
        Files.writeString(f, "{\n  \"prefix\": \"Rassvet\"\n}\n", StandardCharsets.UTF_8,
            StandardOpenOption.CREATE_NEW);
      }
      // Symbolic links and files over 4096 bytes are rejected, and the cached prefix is kept.
      if (Files.isSymbolicLink(f) || Files.size(f) > 4096)
        throw new IllegalArgumentException("Archivo de mensajes inválido");
      long stamp = Files.getLastModifiedTime(f).toMillis();
      if (stamp == modified)
        return prefix;
      JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8))
          .getAsJsonObject();
      String next = o.get("prefix").getAsString();
      // Accepts 1 to 32 characters with no control characters. For example, "  " or a 40-character
      // value is rejected.
      if (next.isBlank() || next.length() > 32 || next.chars()
          .anyMatch(Character::isISOControl))
        throw new IllegalArgumentException("Prefijo inválido");
      prefix = next;
      modified = stamp;
    } catch (Exception ex) {
      LoggerFactory.getLogger("zianmobs").warn(
          "No se pudo leer messages.json; se conserva el último prefijo válido: {}",
          ex.toString());
    }
    return prefix;
  }

  /** Returns the chat line prefixed with a consistent diamond marker. */
  public static Component format(Component original) {
    String s = original.getString();
    // Empty lines and lines that already start with the marker are returned unchanged, so
    // formatting twice does not double the prefix.
    if (s.isBlank() || s.startsWith("✦"))
      return original;
    MutableComponent body = original.copy();
    // Only text without a color is made gray; a color the caller set is kept.
    if (body.getStyle().getColor() == null)
      body.withStyle(ChatFormatting.GRAY);
    return Component.literal("✦ ").withStyle(ChatFormatting.GOLD)
        .append(Component.literal(prefix())
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
        .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY)).append(body);
  }
}
