/*
 * Checks the JSON file helper in a temporary directory. A missing file returns the very fallback
 * object passed in, and a write creates the missing parent folders and reads back equal with no
 * temporary file left. A truncated or empty file throws instead of quietly falling back.
 */
package com.prilefen.zianmobs.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtomicJsonTest {
  @TempDir Path dir;
  record Grants(Map<UUID, Long> grants) {}

  @Test void missingFileGivesFallbackAndWritesCreateParentsAndReadBackExactly() throws Exception {
    var file = dir.resolve("data/zianmobs/grants.json");
    var fallback = new Grants(Map.of());
    assertSame(fallback, AtomicJson.read(file, Grants.class, fallback));
    // Long.MAX_VALUE checks that a large long comes back exact through JSON rather than rounded.
    var value = new Grants(Map.of(UUID.randomUUID(), Long.MAX_VALUE));
    AtomicJson.write(file, value);
    assertEquals(value, AtomicJson.read(file, Grants.class, fallback));
    try (var names = Files.list(file.getParent())) { assertEquals(1, names.count(), "no temporary file is left"); }
  }

  @Test void malformedOrEmptyFileFailsInsteadOfFallingBack() throws Exception {
    var file = dir.resolve("grants.json");
    for (String content : new String[] {"{\"grants\":{", ""}) {
      Files.writeString(file, content);
      assertThrows(Exception.class, () -> AtomicJson.read(file, Grants.class, new Grants(Map.of())), content);
    }
  }
}
