package com.prilefen.zianmobs.core;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Short claim references such as "MOBS-STEVE-3", issued once per owner and claim and kept in a
 * JSON file. They use only A-Z, 0-9, _ and -, so a Brigadier word() argument reads them back.
 */
public final class HumanReferences {
  private record Entry(String reference, UUID owner, UUID claim) {}
  private record Stored(int schema, List<Entry> entries) {}

  private final Path file;
  private final String prefix;
  private final List<Entry> entries = new ArrayList<>();

  /** A missing file starts empty. */
  public HumanReferences(Path file, String prefix) throws IOException {
    this.file = file; this.prefix = prefix;
    try { var stored = AtomicJson.read(file, Stored.class, new Stored(1, List.of())); if (stored.entries() != null) entries.addAll(stored.entries()); }
    catch (Exception error) { throw io(error); }
  }

  /**
   * Returns the reference already issued for this owner and claim, or issues and saves the next
   * one: prefix, the name reduced to A-Z, 0-9 and _ ("JUGADOR" if nothing is left), and the
   * owner's running number.
   */
  public String reference(UUID claimId, UUID owner, String ownerName) throws IOException {
    for (var entry : entries) if (entry.owner().equals(owner) && entry.claim().equals(claimId)) return entry.reference();
    String name = (ownerName == null ? "" : ownerName).toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9_]", "");
    name = name.isEmpty() ? "JUGADOR" : name.substring(0, Math.min(16, name.length()));
    long n = entries.stream().filter(entry -> entry.owner().equals(owner)).count() + 1;
    var entry = new Entry(prefix + "-" + name + "-" + n, owner, claimId);
    var next = new ArrayList<>(entries); next.add(entry);
    try { AtomicJson.write(file, new Stored(1, next)); } catch (Exception error) { throw io(error); }
    entries.add(entry); return entry.reference();
  }

  /** The claim issued to owner under reference; another owner's reference is refused like an unknown one. */
  public UUID resolve(String reference, UUID owner) {
    for (var entry : entries) if (entry.owner().equals(owner) && entry.reference().equals(reference)) return entry.claim();
    throw new IllegalArgumentException("Referencia de entrega desconocida: " + reference);
  }

  private static IOException io(Exception error) { return error instanceof IOException io ? io : new IOException("Referencias ilegibles", error); }
}
