/*
 * Stand-in for the SnappyDB library's store (com.snappydb.DB), whose native storage does not load
 * here. A key-value store kept in one directory of the app's files: each key is one file holding
 * the value in plain Java serialization, so stored values must be Serializable and survive a close
 * and reopen. Opened through DBFactory.
 */
package com.snappydb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class DB {

    /** Serialises file access across every open instance, which may share one directory. */
    private static final Object LOCK = new Object();

    private final File mDir;
    private boolean mOpen = true;

    DB(File dir) {
        mDir = dir;
    }

    public void put(String key, Serializable value) throws SnappydbException {
        File file = fileOf(key);
        if (value == null) {
            throw new SnappydbException("value is null for key " + key);
        }
        synchronized (LOCK) {
            File tmp = new File(mDir, file.getName() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(tmp)))) {
                out.writeObject(value);
            } catch (IOException e) {
                tmp.delete();
                throw new SnappydbException("cannot write key " + key, e);
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new SnappydbException("cannot store key " + key);
            }
        }
    }

    public <T> T get(String key, Class<T> className) throws SnappydbException {
        File file = fileOf(key);
        Object value;
        synchronized (LOCK) {
            if (!file.isFile()) {
                throw new SnappydbException("key not found: " + key);
            }
            try (ObjectInputStream in = new AppObjectInputStream(
                    new BufferedInputStream(new FileInputStream(file)))) {
                value = in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new SnappydbException("cannot read key " + key, e);
            }
        }
        if (!className.isInstance(value)) {
            throw new SnappydbException("key " + key + " holds " + value.getClass().getName()
                    + ", not " + className.getName());
        }
        return className.cast(value);
    }

    public boolean exists(String key) throws SnappydbException {
        File file = fileOf(key);
        synchronized (LOCK) {
            return file.isFile();
        }
    }

    public void del(String key) throws SnappydbException {
        File file = fileOf(key);
        synchronized (LOCK) {
            if (file.exists() && !file.delete()) {
                throw new SnappydbException("cannot delete key " + key);
            }
        }
    }

    public void close() throws SnappydbException {
        checkOpen();
        mOpen = false;
    }

    /** Deletes every stored key and the store's directory, and closes this instance. */
    public void destroy() throws SnappydbException {
        checkOpen();
        synchronized (LOCK) {
            File[] files = mDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            mDir.delete();
        }
        mOpen = false;
    }

    private void checkOpen() throws SnappydbException {
        if (!mOpen) {
            throw new SnappydbException("database is closed");
        }
    }

    /** The file for a key: letters, digits, '_' and '-' stay, other UTF-8 bytes become %XX. */
    private File fileOf(String key) throws SnappydbException {
        checkOpen();
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("key is empty");
        }
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-') {
                name.append(c);
            } else {
                name.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return new File(mDir, name.toString());
    }

    /** Resolves stored classes through the loader that holds the app's classes. */
    private static class AppObjectInputStream extends ObjectInputStream {

        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, DB.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
