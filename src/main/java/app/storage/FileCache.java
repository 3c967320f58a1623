package app.storage;

import app.api.ApiHelper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {

    /**
     * Tracks the files of a cache directory, their approximate cumulative size
     * and last access times, and evicts the oldest files when the size or
     * file count limits are exceeded.
     */
    public static class SizeTracker {
        /** Last time of access for all files. */
        public final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        /** Directory we are tracking. */
        public File dir;
        /** Max bytes we are tracking. */
        public final long maxSize;
        /** Max number of files we are tracking. */
        public final int maxCount;
        /** Current size in bytes. */
        public final AtomicLong totalSize;

        public final AtomicInteger fileCount;

        /**
         * Create a tracker that observes a given directory of files.
         *
         * @param dir directory to track
         * @param maxSize maximum space for files in this tracker
         * @param maxCount maximum number of files in the director
         */
        public SizeTracker(File dir, long maxSize, int maxCount) {
            this.dir = dir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }

        /**
         * Scan all the existing files in the directory to be tracked.
         */
        public final void scanExisting() {
            // Runs on a new thread, so the counters read zero until the scan ends. It then
            // overwrites them rather than adding, which replaces anything admit counted meanwhile.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] existingFiles = dir.listFiles();
                    if (existingFiles != null) {
                        int fileCount = 0;
                        int totalSize = 0;
                        for (File file : existingFiles) {
                            fileCount++;
                            totalSize += file.length();
                            fileTimes.put(file, file.lastModified());
                        }
                        SizeTracker.this.totalSize.set(totalSize);
                        SizeTracker.this.fileCount.set(fileCount);

                    }
                }
            }).start();
        }

        /**
         * Add the returned file into this cache. This will potentially evict
         * older items to make room for the new addition.
         */
        public static void admit(SizeTracker mgr, final File returned) {
            // Frees a file slot first. With maxCount 3 and 3 tracked files, one file is evicted
            // and the count drops to 2, then becomes 3 with the new file.
            while (mgr.fileCount.get() + 1 > mgr.maxCount) {
                long removedSize = mgr.evictOldest();
                mgr.totalSize.addAndGet(-removedSize);
                mgr.fileCount.addAndGet(-1);
            }
            mgr.fileCount.addAndGet(1);
            // respect cache size
            long returnedLength = returned.length();
            // Then evicts the oldest files until the new file's length fits under maxSize, or no
            // tracked file is left to evict.
            while (mgr.totalSize.get() + returnedLength > mgr.maxSize && !mgr.fileTimes.isEmpty()) {
                long removedSize = mgr.evictOldest();
                mgr.totalSize.addAndGet(-removedSize);
            }
            mgr.totalSize.addAndGet(returnedLength);
            {
                // The same time goes to disk and to the map, so a later rescan orders files as
                // this tracker did.
                Long time = System.currentTimeMillis();
                returned.setLastModified(time);
                mgr.fileTimes.put(returned, time);
            }
        }

        /**
         * Evict the oldest file in the directory being observed and return the
         * number of bytes freed.
         *
         * @return number of bytes freed
         */
        public final long evictOldest() {
            if (fileTimes.isEmpty()) {
                return 0;
            }
            File oldest = null;
            Long oldestTime = null;
            Set<Map.Entry<File, Long>> entrySet = fileTimes.entrySet();
            // Iterating a synchronized map's view requires holding the map's lock, or concurrent
            // puts can throw ConcurrentModificationException.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : entrySet) {
                    if (oldest == null) {
                        oldest = entry.getKey();
                        oldestTime = entry.getValue();
                        continue;
                    }
                    Long time = entry.getValue();
                    if (time < oldestTime) {
                        oldest = entry.getKey();
                        oldestTime = time;
                    }
                }
            }
            // The length is read before deleting, since a deleted file reports 0. A file that is
            // already gone leaves the map too. If the delete of an existing file fails, the entry
            // stays in the map and its size is still returned.
            final long size = oldest.length();
            if (oldest.delete() || !oldest.exists()) {
                fileTimes.remove(oldest);
            }
            return size;
        }

        /**
         * Return path corresponding to key.
         *
         * @param key key to look for
         * @return File location
         */
        public final File fileFor(String key) {
            // The file name is the key's hash code in decimal and may be negative. Keys with equal
            // hash codes share one file.
            return new File(this.dir, String.valueOf(key.hashCode()));
        }
    }

    // Shared instances, keyed by cache directory path and process id
    public static Map<String, FileCache> instances = new HashMap<String, FileCache>();
    public SizeTracker tracker;

    /**
     * Construct a new file cache
     * @param dir Directory for cache files
     * @param maxByteSize Maximum size of cache in bytes.
     * @param maxFileCount Maximum number of files stored in cache.
     */
    public FileCache(File dir, long maxByteSize, int maxFileCount) {
        // Throws RuntimeException when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
        tracker = new SizeTracker(dir, maxByteSize, maxFileCount);
    }

    /**
     * Returns shared instance of file cache.
     * @param context Context
     * @return Shared instance of file cache
     */
    public static FileCache getInstance(Context context) {
        File dirFile = new File(context.getCacheDir(), "MFCache");
        // key: directory path and process id
        String instanceKey =
                String.valueOf(dirFile.getAbsoluteFile()) + "_" +
                        android.os.Process.myPid();
        // reuse an existing instance for this directory and process
        FileCache fc = instances.get(instanceKey);
        if (fc == null) {
            // Capped at 50,000,000 bytes, with no practical limit on file count.
            fc = new FileCache(dirFile, 50000000L, Integer.MAX_VALUE);
            // This key must equal the lookup key above. File.toString of an absolute file gives
            // the same string as getAbsolutePath.
            instances.put(dirFile.getAbsolutePath() + "_" + android.os.Process.myPid(),
                    fc);
        }
        return fc;
    }

    /**
     * Removes the specified object from the cache.
     * @param key Unique identifier for the item.
     * @return true if the entry was removed, false otherwise.
     */
    public boolean remove(String key) {
        File file = tracker.fileFor(key);
        Long time = System.currentTimeMillis();
        // Touches the file and its map time before deleting; a missing file gets no entry. A
        // deleted file leaves the map and the totals. Returns false when nothing was deleted, a
        // missing file included.
        long size = file.length();
        if (file.setLastModified(time)) {
            tracker.fileTimes.put(file, time);
        }
        if (!file.delete()) {
            return false;
        }
        tracker.fileTimes.remove(file);
        tracker.totalSize.addAndGet(-size);
        tracker.fileCount.addAndGet(-1);
        return true;
    }

    /**
     * Cache the a given string associated with the given key.
     * @param key Unique identifier for the item.
     * @param data String to cache.
     */
    public void putString(final String key, final String data) {
        File file = tracker.fileFor(key);
        // An earlier file of this key leaves the totals first, so it is not counted twice.
        remove(key);
        BufferedWriter writer = null;
        try {
            // FileWriter uses the platform default charset, as does the reader in getString.
            writer = new BufferedWriter(new FileWriter(file), 1024);
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs in finally, so the file is admitted and counted even when the write failed.
            SizeTracker.admit(tracker, file);
        }
    }

    /**
     * Return a string corresponding to a given key stored in the cache.
     * @param key Unique identifier for item in the cache.
     * @return String if entry is found, null otherwise.
     */
    public String getString(String key) {
        File file = tracker.fileFor(key);
        // The access time is refreshed only for a file that exists, so a missing key gets no map
        // entry.
        Long time = System.currentTimeMillis();
        if (file.setLastModified(time)) {
            tracker.fileTimes.put(file, time);
        }
        BufferedReader reader = null;
        String fileContents;
        if (file.exists()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                fileContents = "";
                char[] chunk = new char[1024];
                int count;
                // read keeps line breaks, so multi-line text comes back as it was stored.
                while ((count = reader.read(chunk)) != -1) {
                    fileContents += new String(chunk, 0, count);
                }
                // An expired entry is deleted and reported as missing. A valid header is stripped
                // up to and including the first space.
                if (ApiHelper.isExpired(fileContents.getBytes())) {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    remove(key);
                    return null;
                }
                if (ApiHelper.hasTimestampHeader(fileContents.getBytes())) {
                    fileContents = fileContents.substring(fileContents.indexOf(' ') + 1, fileContents.length());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return null;
        }
        return fileContents;
    }

    /**
     * Cache the a given byte[] associated with the given key.
     * @param key String
     * @param data byte[]
     */
    public void putBytes(String key, byte[] data) {
        File file = tracker.fileFor(key);
        remove(key);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            SizeTracker.admit(tracker, file);
        }
    }

    /**
     * Cache a given serializable object associated with the given key.
     * @param key Unique identifier for the item.
     * @param data Object that could be serialized.
     */
    public void putObject(String key, Serializable data) {
        ObjectOutputStream objectOutput = null;
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            objectOutput = new ObjectOutputStream(byteOutput);
            objectOutput.writeObject(data);
            // Uses Java serialization. The bytes then go through putBytes and its eviction.
            putBytes(key, byteOutput.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                objectOutput.close();
            } catch (IOException ignored) {}
        }
    }
}
