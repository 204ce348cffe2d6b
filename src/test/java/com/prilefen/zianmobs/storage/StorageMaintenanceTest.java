/*
 * Runs StorageMaintenance.main as the command-line tool on a temporary world folder, seeded with
 * three mod data files and one player data file, and captures what it prints. Migration into the
 * zian-storage SQLite database must be byte-exact, record the owner and folder rows, write the
 * storage.properties marker and refuse a second run. Cleanup compresses pages of old documents
 * while data still reads back. The tool refuses to run while session.lock is held or when given
 * bad arguments.
 */
package com.prilefen.zianmobs.storage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageMaintenanceTest {
    /**
     * The seeded playerdata file is named after this UUID, and it must show up as exactly one
     * owners row.
     */
    private static final String OWNER = "3f1c1c52-8d7e-4c1a-9a55-0f0e4b1d2c3a";
    @TempDir Path world;
    /**
     * Keeps each seeded file's path and exact bytes in insertion order, to compare against what
     * the database returns.
     */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** config.json is 96000 compressible bytes (two pages), the nested file 150000 random bytes (three). */
    private void seed() throws IOException {
        // Seed 7 gives the same random bytes on every run, and random data does not compress,
        // unlike the repeated config line, whose 24 bytes times 4000 give the 96000.
        byte[] random = new byte[150_000]; new Random(7).nextBytes(random);
        files.put("data/zianmobs/config.json", "{\"schema\":7,\"zones\":{}}\n".repeat(4000).getBytes(UTF_8));
        files.put("data/zianmobs/nested/claims.json", random);
        // The empty file checks that a zero-length document still migrates and reads back as zero
        // bytes.
        files.put("data/zianmobs/empty.json", new byte[0]);
        for (var file : files.entrySet()) { Path path = world.resolve(file.getKey()); Files.createDirectories(path.getParent()); Files.write(path, file.getValue()); }
        // This two-byte file lies outside data/zianmobs; it is counted as an owner, not as a
        // migrated document.
        Files.createDirectories(world.resolve("playerdata")); Files.write(world.resolve("playerdata/" + OWNER + ".dat"), new byte[] {1, 2});
    }

    /**
     * Swaps System.out for a buffer while main runs and restores it in finally, even when main
     * throws, so the returned text is only the tool's stripped output.
     */
    private String run(String operation) throws Exception {
        PrintStream previous = System.out; ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, UTF_8));
        try { StorageMaintenance.main(new String[] {operation, world.toString()}); } finally { System.setOut(previous); }
        return out.toString(UTF_8).strip();
    }

    /**
     * Reads a whole stored document back through a PageChannel opened read-only on the database.
     */
    private static byte[] read(StorageFiles.Database db, String name) throws IOException {
        try (InputStream in = Channels.newInputStream(new StorageFiles.PageChannel(db, name, StandardOpenOption.READ))) { return in.readAllBytes(); }
    }

    /**
     * Runs a one-parameter query and returns the first column of its first row as a long; it
     * serves for both counts and the document kind.
     */
    private static long value(StorageFiles.Database db, String sql, String value) throws Exception {
        try (PreparedStatement q = db.connection.prepareStatement(sql)) { q.setString(1, value); try (ResultSet r = q.executeQuery()) { r.next(); return r.getLong(1); } }
    }

    @Test void migratesByteExactOnceAndInspects() throws Exception {
        seed();
        // The summary reports 3 files, leaving out the player file, and 246000 bytes, which is
        // 96000 + 150000 + 0.
        assertTrue(run("migrate-offline").startsWith("Migration[files=3, bytes=246000, "));
        Path dir = world.resolve("zian-storage");
        try (StorageFiles.Database db = new StorageFiles.Database(dir.resolve("mobs.db"))) {
            for (var file : files.entrySet()) assertArrayEquals(file.getValue(), read(db, file.getKey()), file.getKey());
            assertEquals(1, value(db, "select count(*) from owners where uuid=?", OWNER));
            // The folder data/zianmobs/nested has its own document row with kind 1.
            assertEquals(1, value(db, "select kind from documents where name=?", "data/zianmobs/nested"));
        }
        Properties marker = new Properties(); try (Reader r = Files.newBufferedReader(dir.resolve("storage.properties"))) { marker.load(r); }
        assertEquals("sqlite-v1", marker.getProperty("mobs"));
        // A finished migration leaves no mobs.maintenance marker, and a second migrate-offline
        // finds the database and refuses with the message shown.
        assertFalse(Files.exists(dir.resolve("mobs.maintenance")));
        assertEquals("Existing database or interrupted maintenance requires review", assertThrows(IOException.class, () -> run("migrate-offline")).getMessage());
        // The inspect line reports the document count, the total logical bytes across the three
        // files, and an integrity result.
        assertEquals("mod=mobs documents=3 logicalBytes=246000 integrity=ok", run("inspect-offline"));
    }

    @Test void cleanupCompressesColdPagesAndDataStillReads() throws Exception {
        seed();
        // config.json and the random file are older than the default 90-day retention; import keeps that time. Only
        // config.json's two pages shrink; the random file's three stay candidates.
        for (var old : new String[] {"data/zianmobs/config.json", "data/zianmobs/nested/claims.json"})
            Files.setLastModifiedTime(world.resolve(old), FileTime.fromMillis(System.currentTimeMillis() - 200 * 86_400_000L));
        run("migrate-offline");
        // The preview counts all five cold pages, 2 from config.json and 3 from the random file,
        // and changes nothing, since the offline run right after still finds work.
        assertEquals("Cleanup[compressedPages=5, protectedTemporaryDocuments=0, retiredHistoryArchives=0]", run("cleanup-preview"));
        assertEquals("Cleanup[compressedPages=2, protectedTemporaryDocuments=0, retiredHistoryArchives=0]", run("cleanup-offline"));
        assertEquals("Cleanup[compressedPages=3, protectedTemporaryDocuments=0, retiredHistoryArchives=0]", run("cleanup-preview"));
        try (StorageFiles.Database db = new StorageFiles.Database(world.resolve("zian-storage/mobs.db"))) {
            // Encoding 1 marks a compressed page, and both of config.json's pages carry it, while
            // every seeded file still reads back byte-exact.
            assertEquals(2, value(db, "select count(*) from pages where encoding=1 and name=?", "data/zianmobs/config.json"));
            for (var file : files.entrySet()) assertArrayEquals(file.getValue(), read(db, file.getKey()), file.getKey());
        }
    }

    @Test void refusesHeldLockAndBadArguments() throws Exception {
        seed();
        // A lock held inside this JVM surfaces as OverlappingFileLockException, wrapped by io();
        // the "Stop the Minecraft server" message needs a lock from another process.
        try (FileChannel held = FileChannel.open(world.resolve("session.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = held.lock()) {
            assertInstanceOf(OverlappingFileLockException.class, assertThrows(IOException.class, () -> run("migrate-offline")).getCause());
        }
        // The refused run must leave neither the database nor the maintenance marker in
        // zian-storage.
        assertFalse(Files.exists(world.resolve("zian-storage/mobs.db")) || Files.exists(world.resolve("zian-storage/mobs.maintenance")));
        // A lone operation without the world path gets the usage text, an unknown operation gets
        // its own message, and cleanup on a world that was never migrated reports that SQLite
        // storage is not enabled.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> StorageMaintenance.main(new String[] {"migrate-offline"})).getMessage().startsWith("Usage: migrate-offline|"));
        assertEquals("Unknown maintenance operation", assertThrows(IllegalArgumentException.class, () -> run("migrate")).getMessage());
        assertEquals("SQLite storage is not enabled", assertThrows(IOException.class, () -> run("cleanup-offline")).getMessage());
    }
}
