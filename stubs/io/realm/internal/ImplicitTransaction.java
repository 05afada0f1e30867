// Stand-in for Realm (io.realm.internal.ImplicitTransaction): the group of tables of one Realm
// file. The tables live in memory, shared by every Realm of the file, and the whole group is
// written to the file (Java serialization: schema version, then the tables) at each commit.
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {

    // Schema version of a file that has none stored yet.
    public static final long UNVERSIONED = -1;

    private final File file;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private long version = UNVERSIONED;
    // Held by the thread inside a write transaction; one writer at a time per file.
    private final ReentrantLock writeLock = new ReentrantLock();
    // Modification time and length of the file when it was last read or written here.
    private long knownModified;
    private long knownLength;

    public ImplicitTransaction(String path) {
        this.file = new File(path);
        if (file.exists()) {
            read();
        }
    }

    public String getPath() {
        return file.getPath();
    }

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the table with that name, creating an empty one when it does not exist.
     */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name, this);
            tables.put(name, table);
        }
        return table;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        checkInWrite();
        this.version = version;
    }

    public void beginWrite() {
        writeLock.lock();
    }

    /**
     * Writes the group to the file and ends the write transaction.
     */
    public void commitWrite() {
        try {
            write();
        } finally {
            writeLock.unlock();
        }
    }

    void checkInWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Reads the file again when it was changed by someone else since it was last read or written
     * here. Tables are updated in place, so rows already handed out see the new content.
     */
    public synchronized void reloadIfChanged() {
        if (writeLock.isLocked() || !file.exists()
                || (file.lastModified() == knownModified && file.length() == knownLength)) {
            return;
        }
        Map<String, Table> current = new LinkedHashMap<String, Table>(tables);
        read();
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            Table old = current.get(entry.getKey());
            if (old != null) {
                old.replaceContent(entry.getValue());
                entry.setValue(old);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void read() {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            version = in.readLong();
            Map<String, Table> stored = (Map<String, Table>) in.readObject();
            tables.clear();
            for (Table table : stored.values()) {
                table.setGroup(this);
                tables.put(table.getName(), table);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to read the Realm file " + file, e);
        }
        knownModified = file.lastModified();
        knownLength = file.length();
    }

    private synchronized void write() {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeLong(version);
            out.writeObject(new LinkedHashMap<String, Table>(tables));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to write the Realm file " + file, e);
        }
        knownModified = file.lastModified();
        knownLength = file.length();
    }
}
