package com.prilefen.zianmobs.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/** UTF-8 JSON files that are replaced whole, so a reader sees the old or the new content, never a mix. */
public final class AtomicJson {
  public static final Gson GSON = new Gson();

  /**
   * Only a missing file gives fallback. Unreadable, malformed or empty content throws, and so does
   * any exception from the record constructors Gson calls.
   */
  public static <T> T read(Path file, Class<T> type, T fallback) throws Exception {
    if (!Files.exists(file)) return fallback;
    T value = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), type);
    if (value == null) throw new IOException("Archivo JSON vacío: " + file);
    return value;
  }

  /**
   * Creates missing parent directories, writes a sibling ".tmp" file, forces it to disk and moves
   * it over the target atomically. A failed write leaves the target untouched.
   */
  public static void write(Path file, Object value) throws Exception {
    Path parent = file.toAbsolutePath().getParent(); Files.createDirectories(parent);
    Path temp = parent.resolve(file.getFileName() + ".tmp");
    try {
      Files.writeString(temp, GSON.toJson(value), StandardCharsets.UTF_8);
      try (var channel = FileChannel.open(temp, StandardOpenOption.WRITE)) { channel.force(true); }
      Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } finally { Files.deleteIfExists(temp); }
  }

  private AtomicJson() {}
}
