package com.prilefen.zianmobs.storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Storage access for the mod's own files. At runtime the mod keeps plain files, so exists is
 * Files.exists and closeAll has nothing to close. Database and PageChannel back the offline SQLite
 * import of StorageMaintenance: one documents row per file or directory, its bytes in 64 KiB pages.
 */
public final class StorageFiles {
private StorageFiles() {}

/** Page size; every page but a document's last one holds exactly this many bytes. */
static final int PAGE = 65536;

private static final List<String> SCHEMA = List.of(
        "create table documents(name text primary key, kind integer not null, size integer not null, modified integer not null)",
        "create table pages(name text not null, page integer not null, body blob not null, encoding integer not null, primary key(name, page))",
        "create table owners(uuid text primary key, modified integer not null)",
        "create table receipts(scope text not null, id text not null, primary key(scope, id))");

public static boolean exists(Path file) throws IOException { return Files.exists(file); }

/** File mode opens no database or handle that outlives a call, so there is nothing to close. */
public static void closeAll() throws IOException {}

/** An IOException passes through unchanged so its message survives; anything else is wrapped. */
public static IOException io(Exception e) { return e instanceof IOException io ? io : new IOException(e.getMessage(), e); }

/** World-relative, '/'-separated names: data/zianmobs and everything below it. */
public static boolean owned(String worldRelativeName) { return worldRelativeName.equals("data/zianmobs") || worldRelativeName.startsWith("data/zianmobs/"); }

public static byte[] inflate(byte[] gzip) throws IOException { try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) { return in.readAllBytes(); } }

@FunctionalInterface public interface SqlWork { void run() throws SQLException; }

public static final class Database implements AutoCloseable {
    public final Connection connection;

    /** Opens an existing database after an integrity check. */
    public Database(Path file) throws IOException { this(file, false); }

    /** With create, makes a new database with the schema; the file must not exist yet. */
    public Database(Path file, boolean create) throws IOException {
        if (Files.exists(file) == create) throw new IOException(create ? "Database already exists" : "SQLite database missing");
        Connection opened = null;
        try {
            opened = DriverManager.getConnection("jdbc:sqlite:" + file);
            try (Statement s = opened.createStatement()) {
                s.execute("pragma journal_mode=WAL"); s.execute("pragma synchronous=FULL");
                if (create) for (String sql : SCHEMA) s.execute(sql);
                else try (ResultSet r = s.executeQuery("pragma integrity_check")) { if (!r.next() || !"ok".equals(r.getString(1))) throw new IOException("SQLite integrity check failed"); }
            }
        } catch (SQLException | IOException failure) {
            if (opened != null) try { opened.close(); } catch (SQLException suppressed) { failure.addSuppressed(suppressed); }
            throw io(failure);
        }
        connection = opened;
    }

    /** Adds a document row. truncate replaces an existing document and drops its pages; otherwise an existing row stays. */
    public void create(String name, boolean directory, boolean truncate) throws IOException {
        try {
            transaction(() -> {
                if (truncate) try (PreparedStatement q = connection.prepareStatement("delete from pages where name=?")) { q.setString(1, name); q.executeUpdate(); }
                try (PreparedStatement q = connection.prepareStatement((truncate ? "insert or replace" : "insert or ignore") + " into documents(name,kind,size,modified) values(?,?,0,?)")) {
                    q.setString(1, name); q.setInt(2, directory ? 1 : 0); q.setLong(3, System.currentTimeMillis()); q.executeUpdate();
                }
            });
        } catch (SQLException e) { throw io(e); }
    }

    /** The bytes of one page, inflated when stored gzip-encoded; an absent page reads as empty. */
    public byte[] page(String name, long page) throws IOException, SQLException {
        try (PreparedStatement q = connection.prepareStatement("select body,encoding from pages where name=? and page=?")) {
            q.setString(1, name); q.setLong(2, page);
            try (ResultSet r = q.executeQuery()) { return !r.next() ? new byte[0] : r.getInt(2) == 1 ? inflate(r.getBytes(1)) : r.getBytes(1); }
        }
    }

    /** Runs work in one transaction: commit on success, rollback on any failure. */
    public void transaction(SqlWork work) throws SQLException {
        connection.setAutoCommit(false);
        try { work.run(); connection.commit(); }
        catch (SQLException | RuntimeException failure) {
            try { connection.rollback(); } catch (SQLException suppressed) { failure.addSuppressed(suppressed); }
            throw failure;
        } finally { connection.setAutoCommit(true); }
    }

    public void remove(String name) throws SQLException {
        transaction(() -> {
            for (String sql : List.of("delete from pages where name=?", "delete from documents where name=?")) try (PreparedStatement q = connection.prepareStatement(sql)) { q.setString(1, name); q.executeUpdate(); }
        });
    }

    /** The WAL is checkpointed into the main file first, so the file alone holds every page. */
    @Override public void close() throws IOException {
        try {
            try (Statement s = connection.createStatement()) { s.execute("pragma wal_checkpoint(TRUNCATE)"); }
            finally { connection.close(); }
        } catch (SQLException e) { throw io(e); }
    }
}

/** A byte channel over one regular document. Each write commits before it returns. */
public static final class PageChannel implements SeekableByteChannel {
    private final Database db; private final String name; private final boolean writable;
    private long position; private boolean open = true;

    public PageChannel(Database db, String name, OpenOption mode) throws IOException {
        if (mode != StandardOpenOption.READ && mode != StandardOpenOption.WRITE) throw new IllegalArgumentException("Unsupported mode " + mode);
        this.db = db; this.name = name; this.writable = mode == StandardOpenOption.WRITE;
        // Fails early for a missing document or a directory.
        size();
    }

    private void check(boolean write) throws IOException {
        if (!open) throw new ClosedChannelException();
        if (write && !writable) throw new NonWritableChannelException();
        if (!write && writable) throw new NonReadableChannelException();
    }

    @Override public int read(ByteBuffer dst) throws IOException {
        check(false); long size = size();
        if (position >= size) return -1;
        int total = 0;
        try {
            while (dst.hasRemaining() && position < size) {
                byte[] body = db.page(name, position / PAGE); int offset = (int) (position % PAGE);
                int n = (int) Math.min(Math.min(dst.remaining(), PAGE - offset), size - position);
                // Bytes past a short or absent page, left by a write beyond the end, read as zero.
                int stored = Math.max(0, Math.min(n, body.length - offset));
                dst.put(body, offset, stored).put(new byte[n - stored]);
                position += n; total += n;
            }
        } catch (SQLException e) { throw io(e); }
        return total;
    }

    @Override public int write(ByteBuffer src) throws IOException {
        check(true); int total = src.remaining(); long end = position + total;
        try {
            // Touched pages are built first, because the transaction body may throw only SQLException.
            ArrayList<Map.Entry<Long, byte[]>> pages = new ArrayList<>();
            for (long at = position; src.hasRemaining();) {
                long index = at / PAGE; int offset = (int) (at % PAGE); int n = Math.min(src.remaining(), PAGE - offset);
                byte[] old = db.page(name, index); byte[] body = Arrays.copyOf(old, Math.max(old.length, offset + n));
                src.get(body, offset, n); pages.add(Map.entry(index, body)); at += n;
            }
            db.transaction(() -> {
                try (PreparedStatement q = db.connection.prepareStatement("insert or replace into pages(name,page,body,encoding) values(?,?,?,0)")) {
                    for (Map.Entry<Long, byte[]> page : pages) { q.setString(1, name); q.setLong(2, page.getKey()); q.setBytes(3, page.getValue()); q.executeUpdate(); }
                }
                try (PreparedStatement q = db.connection.prepareStatement("update documents set size=max(size,?),modified=? where name=?")) {
                    q.setLong(1, end); q.setLong(2, System.currentTimeMillis()); q.setString(3, name); q.executeUpdate();
                }
            });
        } catch (SQLException e) { throw io(e); }
        position = end;
        return total;
    }

    @Override public long position() throws IOException { if (!open) throw new ClosedChannelException(); return position; }

    @Override public PageChannel position(long newPosition) throws IOException {
        if (!open) throw new ClosedChannelException();
        if (newPosition < 0) throw new IllegalArgumentException("Negative position");
        position = newPosition; return this;
    }

    @Override public long size() throws IOException {
        if (!open) throw new ClosedChannelException();
        try (PreparedStatement q = db.connection.prepareStatement("select size from documents where name=? and kind=0")) {
            q.setString(1, name);
            try (ResultSet r = q.executeQuery()) { if (!r.next()) throw new IOException("Missing document " + name); return r.getLong(1); }
        } catch (SQLException e) { throw io(e); }
    }

    @Override public PageChannel truncate(long size) throws IOException {
        check(true);
        if (size < 0) throw new IllegalArgumentException("Negative size");
        if (size < size()) try {
            long keep = size / PAGE; byte[] tail = Arrays.copyOf(db.page(name, keep), (int) (size % PAGE));
            db.transaction(() -> {
                try (PreparedStatement q = db.connection.prepareStatement("delete from pages where name=? and page>=?")) { q.setString(1, name); q.setLong(2, keep); q.executeUpdate(); }
                if (tail.length > 0) try (PreparedStatement q = db.connection.prepareStatement("insert into pages(name,page,body,encoding) values(?,?,?,0)")) {
                    q.setString(1, name); q.setLong(2, keep); q.setBytes(3, tail); q.executeUpdate();
                }
                try (PreparedStatement q = db.connection.prepareStatement("update documents set size=?,modified=? where name=?")) {
                    q.setLong(1, size); q.setLong(2, System.currentTimeMillis()); q.setString(3, name); q.executeUpdate();
                }
            });
        } catch (SQLException e) { throw io(e); }
        position = Math.min(position, size);
        return this;
    }

    /** Each write already committed with synchronous=FULL, so nothing is left to flush. */
    public void force(boolean metaData) throws IOException { if (!open) throw new ClosedChannelException(); }

    @Override public boolean isOpen() { return open; }

    @Override public void close() { open = false; }
}
}
