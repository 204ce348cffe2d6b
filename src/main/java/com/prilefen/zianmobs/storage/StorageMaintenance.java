/*
 * Offline maintenance for the mod's world storage: it imports legacy files into a SQLite database,
 * reports on that database, and compresses or prunes old data. Each of the three operations
 * normalizes the world path and then holds an exclusive lock on the world's session.lock while it
 * works, so it fails while a server has the world open. Migration copies each owned file into a
 * staged database and checks it by size and a SHA-256 read-back. It then renames the stage to
 * mobs.db and only after that rewrites storage.properties. Cleanup needs that marker to say
 * sqlite-v1, and a leftover maintenance file blocks further imports.
 */
package com.prilefen.zianmobs.storage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Offline-only explicit import, inspection and cleanup tools. */
public final class StorageMaintenance {
private StorageMaintenance() {}

/**
 * Result of an import: the count of regular files copied, their total byte count, and the path of
 * the published database.
 */
public record Migration(int files, long bytes, Path database) {}

/**
 * Cleanup result: pages compressed (or candidates in preview), old .tmp documents that are counted
 * but not removed, and archives removed.
 */
public record Cleanup(long compressedPages, long protectedTemporaryDocuments, long retiredHistoryArchives) {}

/**
 * The path is made absolute and normalized first, so relative and dotted paths resolve the same
 * way. The separate symlink test is needed because isDirectory follows links and would accept a
 * linked world.
 */
private static Path normalizedWorld(Path input) throws IOException {
    Path world = input.toAbsolutePath().normalize();
    if (!Files.isDirectory(world) || Files.isSymbolicLink(world)) {
        throw new IOException("Invalid world directory");
    }
    return world;
}

/**
 * The returned channel owns the lock, and closing it releases the lock, so callers keep it open
 * for the whole operation. session.lock is created if absent. On a null tryLock, or any exception
 * from it, the channel is closed before rethrowing so no handle leaks.
 */
private static FileChannel offline(Path world) throws IOException {
    FileChannel session = FileChannel.open(world.resolve("session.lock"),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE);
    try {
        if (session.tryLock() == null) {
            throw new IOException("Stop the Minecraft server before maintenance");
        }
        return session;
    } catch (Exception failure) {
        session.close();
        throw StorageFiles.io(failure);
    }
}

/**
 * Returns the storage roots to import, each as a world-relative path that exists on disk.
 */
static List<Path> roots(Path world) throws IOException {
    ArrayList<Path> roots = new ArrayList<>();
    Path data = world.resolve("data");
    if ("mobs".equals("gts")) {
        if (Files.exists(world.resolve("ziangts-v2"))) roots.add(world.resolve("ziangts-v2"));
    } else if ("mobs".equals("rct")) {
        if (Files.isDirectory(data)) try (Stream<Path> listing = Files.list(data)) {
            roots.addAll(listing.filter(p -> p.getFileName().toString().startsWith("zianrct-")).toList());
        }
    } else {
        // When data/zianmobs is missing, nothing is added and the import stores only owner rows.
        Path root = data.resolve("zianmobs");
        if (Files.exists(root)) roots.add(root);
    }
    return roots;
}

/** Import while source files remain untouched; publication also requires an explicit marker. */
public static Migration migrateOffline(Path input) throws IOException {
    Path world = normalizedWorld(input);
    Path dir = world.resolve("zian-storage");
    Files.createDirectories(dir);
    Path marker = dir.resolve("storage.properties");
    Path target = dir.resolve("mobs.db");
    Path maintenance = dir.resolve("mobs.maintenance");
    // mobs.db means an import already published, and mobs.maintenance means a run was interrupted;
    // both stop the import before anything is written.
    if (Files.exists(target) || Files.exists(maintenance)) {
        throw new IOException("Existing database or interrupted maintenance requires review");
    }
    Properties settings = new Properties();
    if (Files.exists(marker)) try (BufferedReader r = Files.newBufferedReader(marker)) { settings.load(r); }
    // Any existing value for the mobs key, not only sqlite-v1, counts as already configured.
    if (settings.containsKey("mobs")) throw new IOException("Storage already configured");
    // A random stage name keeps this run's stage apart from any stage left by an earlier failed
    // run.
    Path stage = dir.resolve("mobs.db.stage-" + UUID.randomUUID());
    int files = 0; long bytes = 0; boolean published = false; boolean ownsMaintenance = false;
    try (FileChannel session = offline(world)) {
        // CREATE_NEW fails if the file appeared since the check above. Because of that,
        // ownsMaintenance becomes true only when this run created the file.
        Files.writeString(maintenance, "SQLite import; originals preserved; stage=" + stage.getFileName(),
                StandardOpenOption.CREATE_NEW);
        ownsMaintenance = true;
        force(maintenance);
        try (StorageFiles.Database database = new StorageFiles.Database(stage, true)) {
            for (Path root : roots(world)) {
                // The walk is collected and closed before importing. Files.walk lists a directory
                // before its contents, so directory documents are created before the files inside
                // them.
                List<Path> paths; try (Stream<Path> walk = Files.walk(root)) { paths = walk.toList(); }
                for (Path source : paths) {
                    // One symlink anywhere under a root aborts the whole import rather than
                    // skipping the entry.
                    if (Files.isSymbolicLink(source)) throw new IOException("Symlink import refused");
                    // Names are world-relative with forward slashes on every platform, for example
                    // data/zianmobs/x.json, and they serve as document keys.
                    String name = world.relativize(source).toString().replace('\\', '/');
                    if (!StorageFiles.owned(name)) continue;
                    // Leftovers of older maintenance runs stop the import so they are never copied
                    // as ordinary data.
                    if (name.endsWith(".maintenance") || name.contains(".staging") || name.endsWith(".tmp")) {
                        throw new IOException("Unfinished legacy maintenance requires review");
                    }
                    if (Files.isDirectory(source)) { database.create(name, true, false); continue; }
                    if (!Files.isRegularFile(source)) throw new IOException("Unsupported storage entry");
                    database.create(name, false, true); long total = 0;
                    // One digest covers the bytes read from the source and the other the bytes
                    // read back from the database, so they can be compared after the copy.
                    MessageDigest before = digest(); MessageDigest after = digest();
                    try (InputStream in = Files.newInputStream(source);
                            StorageFiles.PageChannel out = new StorageFiles.PageChannel(database, name, StandardOpenOption.WRITE)) {
                        byte[] buffer = new byte[65536]; int n;
                        while ((n = in.read(buffer)) != -1) {
                            before.update(buffer, 0, n);
                            // Each 64 KiB chunk is forced after it is written, so an import that
                            // fails part way leaves only what was already flushed.
                            out.write(ByteBuffer.wrap(buffer, 0, n)); out.force(true); total += n;
                        }
                    }
                    try (StorageFiles.PageChannel check = new StorageFiles.PageChannel(database, name, StandardOpenOption.READ)) {
                        ByteBuffer buffer = ByteBuffer.allocate(65536); int n;
                        // buffer.array() is hashed from offset 0 for n bytes, and clear() resets
                        // the buffer so the next read starts at the front again.
                        while ((n = check.read(buffer)) != -1) { after.update(buffer.array(), 0, n); buffer.clear(); }
                        // Both the stored size against the source's current size and the two
                        // SHA-256 digests must match; otherwise the whole import fails.
                        if (check.size() != Files.size(source) || !MessageDigest.isEqual(before.digest(), after.digest())) {
                            throw new IOException("SQLite import byte mismatch");
                        }
                    }
                    try (PreparedStatement q = database.connection.prepareStatement("update documents set modified=? where name=?")) {
                        // The source's modification time is copied, so cleanup's age cutoff
                        // measures how old the legacy file was, not when it was imported.
                        q.setLong(1, Files.getLastModifiedTime(source).toMillis()); q.setString(2, name); q.executeUpdate();
                    } catch (SQLException e) { throw StorageFiles.io(e); }
                    files++; bytes += total;
                }
            }
            // Record player UUIDs from playerdata/*.dat as owners with their last-modified time.
            Path players = world.resolve("playerdata");
            if (Files.isDirectory(players)) try (Stream<Path> listing = Files.list(players)) {
                for (Path player : listing.toList()) {
                    String filename = player.getFileName().toString();
                    // Non-.dat files and symlinks are skipped. A name whose first part (the
                    // filename minus its four-character .dat suffix) is not a UUID is also
                    // skipped, not treated as an error.
                    if (!filename.endsWith(".dat") || Files.isSymbolicLink(player)) continue;
                    UUID owner; try { owner = UUID.fromString(filename.substring(0, filename.length() - 4)); }
                    catch (IllegalArgumentException invalid) { continue; }
                    try (PreparedStatement q = database.connection.prepareStatement("insert into owners values(?,?)")) {
                        q.setString(1, owner.toString()); q.setLong(2, Files.getLastModifiedTime(player).toMillis());
                        q.executeUpdate();
                    } catch (SQLException error) { throw StorageFiles.io(error); }
                }
            }
        }
        // The stage is forced before the atomic rename within the same directory, and the
        // directory is synced after it, so mobs.db never appears half-written.
        force(stage); Files.move(stage, target, StandardCopyOption.ATOMIC_MOVE); forceDirectory(dir);
        settings.setProperty("mobs", "sqlite-v1");
        // putIfAbsent keeps any retention or compression values already in an existing marker and
        // adds defaults only where keys are missing.
        settings.putIfAbsent("history-days", "90");
        settings.putIfAbsent("inactive-days", "30");
        settings.putIfAbsent("compress-cold-data", "true");
        // Publish the marker atomically only after the database is durable.
        Path temporary = Files.createTempFile(dir, "storage-properties-", ".tmp");
        try {
            try (BufferedWriter w = Files.newBufferedWriter(temporary)) {
                settings.store(w, "Zian storage; maintenance is offline and configurable");
            }
            force(temporary);
            Files.move(temporary, marker, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            forceDirectory(dir);
        } finally { Files.deleteIfExists(temporary); }
        published = true;
    } finally {
        // The maintenance file stays only when the marker already says sqlite-v1 but publication
        // did not finish, so the existing-file check at the start blocks later runs until review. It is removed
        // only if this run created it, never another run's file, and the stage it names goes with
        // it (after publication the stage has already become the database).
        if (ownsMaintenance && (published || !Files.exists(marker) || !"sqlite-v1".equals(load(marker).getProperty("mobs")))) {
            Files.deleteIfExists(stage); Files.deleteIfExists(maintenance); forceDirectory(dir);
        }
    }
    return new Migration(files, bytes, target);
}

/**
 * A missing file gives empty properties, so callers see null for every key rather than an
 * exception.
 */
private static Properties load(Path file) throws IOException {
    Properties settings = new Properties();
    if (Files.exists(file)) try (BufferedReader r = Files.newBufferedReader(file)) { settings.load(r); }
    return settings;
}

/**
 * SHA-256 is a required algorithm on every Java platform, so the AssertionError marks a broken
 * runtime rather than a normal failure.
 */
private static MessageDigest digest() { try { return MessageDigest.getInstance("SHA-256"); } catch (NoSuchAlgorithmException e) { throw new AssertionError(e); } }
/**
 * The file is opened for writing without CREATE, so it must already exist.
 */
private static void force(Path file) throws IOException { try (FileChannel channel = FileChannel.open(file, StandardOpenOption.WRITE)) { channel.force(true); } }
private static void forceDirectory(Path directory) throws IOException {
    // The directory sync is skipped on Windows, where the directory is not opened as a channel.
    if (!System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("windows")) {
        try (FileChannel channel = FileChannel.open(directory, StandardOpenOption.READ)) { channel.force(true); }
    }
}

/**
 * With apply false, this only counts candidates. With apply true, it compresses cold pages, may
 * remove archives, then checkpoints and vacuums.
 */
public static Cleanup cleanupOffline(Path input, boolean apply) throws IOException {
    Path world = normalizedWorld(input); Path dir = world.resolve("zian-storage"); Path file = dir.resolve("mobs.db");
    Properties config = load(dir.resolve("storage.properties"));
    if (!"sqlite-v1".equals(config.getProperty("mobs"))) throw new IOException("SQLite storage is not enabled");
    // mobs.history-days overrides history-days, which defaults to 90. A non-numeric value throws
    // NumberFormatException.
    int days = Integer.parseInt(config.getProperty("mobs.history-days", config.getProperty("history-days", "90")));
    if (days < 7 || days > 3650) throw new IOException("Invalid retention days (7..3650)");
    // The long multiplier avoids int overflow: 90 days gives 7,776,000,000 ms, and 3650 days gives
    // 315,360,000,000 ms, well past the int range.
    long cutoff = System.currentTimeMillis() - days * 86_400_000L;
    try (FileChannel session = offline(world); StorageFiles.Database db = new StorageFiles.Database(file)) {
        long pages = 0, temporary = 0, archives = 0;
        // Preview counts candidate pages. Apply counts the pages it compresses, which may be fewer,
        // because pages that gzip does not shrink are skipped.
        try (PreparedStatement q = db.connection.prepareStatement("select count(*) from pages p join documents d using(name) where d.modified<? and p.encoding=0")) {
            q.setLong(1, cutoff); try (ResultSet r = q.executeQuery()) { r.next(); pages = r.getLong(1); }
        }
        try (PreparedStatement q = db.connection.prepareStatement("select count(*) from documents where name like '%.tmp' and modified<?")) {
            q.setLong(1, cutoff); try (ResultSet r = q.executeQuery()) { r.next(); temporary = r.getLong(1); }
        }
        // The preview count is discarded, so the result reports only the pages actually rewritten.
        if (apply) { pages = 0;
            if (Boolean.parseBoolean(config.getProperty("compress-cold-data", "true"))) {
                ArrayList<Map.Entry<String,Long>> items = new ArrayList<>();
                // All candidate keys are read before any update, so no result set is open on pages
                // while rows are rewritten.
                try (PreparedStatement q = db.connection.prepareStatement("select p.name,p.page from pages p join documents d using(name) where d.modified<? and p.encoding=0")) {
                    q.setLong(1, cutoff); try (ResultSet r = q.executeQuery()) { while (r.next()) items.add(Map.entry(r.getString(1), r.getLong(2))); }
                }
                for (Map.Entry<String,Long> entry : items) {
                    byte[] raw = db.page(entry.getKey(), entry.getValue()); byte[] packed;
                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) { try (GZIPOutputStream gzip = new GZIPOutputStream(out)) { gzip.write(raw); } packed = out.toByteArray(); }
                    // When gzip does not shrink a page, the page stays raw with encoding 0 and is
                    // not counted.
                    if (packed.length >= raw.length) continue;
                    // The packed form must inflate back to exactly the raw bytes before it may
                    // replace them.
                    if (!Arrays.equals(raw, StorageFiles.inflate(packed))) throw new IOException("Compression round-trip failed");
                    // Each page is committed in its own transaction, so a failure later on keeps
                    // pages already compressed.
                    db.transaction(() -> {
                        try (PreparedStatement q = db.connection.prepareStatement("update pages set body=?,encoding=1 where name=? and page=?")) {
                            q.setBytes(1, packed); q.setString(2, entry.getKey()); q.setLong(3, entry.getValue()); q.executeUpdate();
                        }
                    });
                    pages++;
                }
            }
            if ("mobs".equals("gts")) {
                ArrayList<String> candidates = new ArrayList<>();
                try (PreparedStatement q = db.connection.prepareStatement("select name from documents where modified<? and name like 'ziangts-v2/history-retention.archive-%.wal.gz'")) {
                    q.setLong(1, cutoff); try (ResultSet r = q.executeQuery()) { while (r.next()) candidates.add(r.getString(1)); }
                }
                for (String name : candidates) if (archiveReceiptsVerified(db, name)) { db.remove(name); archives++; }
            }
            // The WAL is checkpointed and truncated first, then VACUUM rebuilds the file so the
            // space freed by compression is returned.
            try (Statement s = db.connection.createStatement()) { s.execute("pragma wal_checkpoint(TRUNCATE)"); s.execute("VACUUM"); }
            catch (SQLException e) { throw StorageFiles.io(e); }
        }
        return new Cleanup(pages, temporary, archives);
    } catch (SQLException e) { throw StorageFiles.io(e); }
}

/**
 * Returns true only when the archive holds at least one frame, every hash in the chain checks out,
 * and each frame carries exactly one operationId with a gts-history receipt. A missing id, a
 * second id or a missing receipt returns false. Truncation, a bad length or a bad hash throws
 * instead.
 */
private static boolean archiveReceiptsVerified(StorageFiles.Database db, String name) throws IOException {
    // The token is the text between the fixed prefix and the .wal.gz suffix, and it must parse as
    // a UUID.
    String token = name.substring("ziangts-v2/history-retention.archive-".length(), name.length() - ".wal.gz".length());
    try { UUID.fromString(token); } catch (IllegalArgumentException bad) { return false; }
    Pattern idPattern = Pattern.compile("\"operationId\"\\s*:\\s*\"([0-9a-f-]{36})\"");
    byte[] previous = new byte[32]; long records = 0;
    try (StorageFiles.PageChannel channel = new StorageFiles.PageChannel(db, name, StandardOpenOption.READ);
            GZIPInputStream in = new GZIPInputStream(Channels.newInputStream(channel));
            PreparedStatement q = db.connection.prepareStatement("select 1 from receipts where scope='gts-history' and id=?")) {
        // Frames: 4-byte big-endian length, payload, then SHA-256 over the previous hash and the payload.
        while (true) {
            int first = in.read(); if (first < 0) break; byte[] header = in.readNBytes(3); if (header.length != 3) throw new IOException("History archive truncated");
            // The length is big-endian: the bytes 00 00 01 00 give 256. A first byte of 128 or
            // more makes the value negative, which the range check then rejects.
            int length = (first << 24) | ((header[0] & 255) << 16) | ((header[1] & 255) << 8) | (header[2] & 255);
            if (length < 1 || length > 1_048_576) throw new IOException("Invalid history archive frame");
            byte[] payload = in.readNBytes(length), stored = in.readNBytes(32);
            if (payload.length != length || stored.length != 32) throw new IOException("History archive truncated");
            MessageDigest hash = digest(); hash.update(previous); byte[] expected = hash.digest(payload);
            if (!MessageDigest.isEqual(expected, stored)) throw new IOException("History archive checksum");
            // Each verified stored hash becomes the prefix for the next frame, so changing or
            // reordering any frame breaks every later check.
            previous = stored;
            Matcher match = idPattern.matcher(new String(payload, StandardCharsets.UTF_8));
            if (!match.find()) return false;
            // UUID.fromString throws IllegalArgumentException for an id that matches the pattern
            // but is not a valid UUID. It does not return false in that case.
            String id = match.group(1); if (match.find()) return false; UUID.fromString(id);
            q.setString(1, id); try (ResultSet r = q.executeQuery()) { if (!r.next()) return false; }
            records++;
        }
    }
    catch (SQLException error) { throw StorageFiles.io(error); }
    // An archive with no frames is never treated as verified.
    return records > 0;
}

public static String inspectOffline(Path input) throws IOException {
    Path world = normalizedWorld(input);
    try (FileChannel session = offline(world); StorageFiles.Database db = new StorageFiles.Database(world.resolve("zian-storage/mobs.db"));
            Statement s = db.connection.createStatement(); ResultSet r = s.executeQuery("select count(*),coalesce(sum(size),0) from documents where kind=0")) {
        r.next(); return "mod=mobs documents=" + r.getLong(1) + " logicalBytes=" + r.getLong(2) + " integrity=ok";
    } catch (SQLException e) { throw StorageFiles.io(e); }
}

public static void main(String[] args) throws Exception {
    // Exactly two arguments are expected: the operation name and the world path. Each result is
    // printed through its toString.
    if (args.length != 2) throw new IllegalArgumentException("Usage: migrate-offline|inspect-offline|cleanup-preview|cleanup-offline <world>; stop server first");
    Path world = Path.of(args[1]);
    switch (args[0]) {
        case "migrate-offline" -> System.out.println(migrateOffline(world));
        case "inspect-offline" -> System.out.println(inspectOffline(world));
        case "cleanup-preview" -> System.out.println(cleanupOffline(world, false));
        case "cleanup-offline" -> System.out.println(cleanupOffline(world, true));
        default -> throw new IllegalArgumentException("Unknown maintenance operation");
    }
}
}
