/*
 * Tests FileCache, which keeps one file per key in a folder and limits both total bytes and file
 * count. The tests go through its put, get and remove methods, then look into its tracker for file
 * paths, counts, totals and per-file times. A string may start with a 13-digit millisecond time
 * and a lifetime, and a read strips that header or deletes the file once it has expired. Eviction
 * removes the oldest file first, so tests sleep between puts to give each file its own time.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.StubsRunner;

@RunWith(StubsRunner.class)
public class FileCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call gets its own new folder under the rule's temporary root, so no test sees another's
     * files; the rule deletes the folder after the test.
     */
    FileCache cache(long maxSize, int maxCount) throws Exception {
        FileCache cache = new FileCache(folder.newFolder(), maxSize, maxCount);
        Thread.sleep(200); // the tracker's scan of the empty folder ends
        return cache;
    }

    @Test
    public void stringsWithAndWithoutAnExpiryHeader() throws Exception {
        FileCache cache = cache(1000, 100);
        cache.putString("plain", "two words");
        assertEquals("two words", cache.getString("plain"));
        cache.putString("lines", "one\ntwo\n");
        assertEquals("one\ntwo\n", cache.getString("lines"));
        // %013d pads the current millis to 13 digits, so the stored text is that time, "-60", a
        // space and the value; getString strips the header and returns just "value".
        cache.putString("fresh", String.format("%013d", System.currentTimeMillis()) + "-60 value");
        assertEquals("value", cache.getString("fresh"));
        // A header stamped 1000 ms after the epoch is long expired with a lifetime of 60 in any
        // unit, so the read must give null and also delete the file.
        cache.putString("stale", "0000000001000-60 value");
        assertNull(cache.getString("stale"));
        assertFalse(cache.tracker.fileFor("stale").exists());
        assertNull(cache.getString("missing"));
        assertTrue(cache.remove("plain"));
        assertNull(cache.getString("plain"));
    }

    @Test
    public void bytesAndObjects() throws Exception {
        FileCache cache = cache(1000, 100);
        cache.putBytes("b", new byte[]{1, 2, 3});
        // The file holds exactly the three bytes put, with no header in front of them.
        try (FileInputStream in = new FileInputStream(cache.tracker.fileFor("b"))) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // putObject writes standard Java serialization, so a plain ObjectInputStream reads the
        // list back.
        cache.putObject("o", new ArrayList<>(Arrays.asList("a", "b")));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache.tracker.fileFor("o")))) {
            assertEquals(Arrays.asList("a", "b"), in.readObject());
        }
    }

    @Test
    public void evictsTheOldestPastTheCount() throws Exception {
        FileCache cache = cache(1000, 2);
        for (String key : new String[]{"a", "b", "c"}) {
            cache.putString(key, key);
            // The pause gives each file a distinct time, so "a" is clearly the oldest when the
            // third put goes past the count of 2.
            Thread.sleep(20);
        }
        assertNull(cache.getString("a"));
        assertEquals("b", cache.getString("b"));
        assertEquals("c", cache.getString("c"));
        assertEquals(2, cache.tracker.fileCount.get());
    }

    @Test
    public void evictsTheOldestPastTheSize() throws Exception {
        FileCache cache = cache(10, 100);
        cache.putString("a", "123456");
        Thread.sleep(20);
        // 6 + 6 = 12 bytes is over the limit of 10, so the older "a" goes and only 6 bytes remain.
        cache.putString("b", "abcdef");
        assertNull(cache.getString("a"));
        assertEquals("abcdef", cache.getString("b"));
        assertEquals(6, cache.tracker.totalSize.get());
        // The file is gone from the folder; the next put over the size still ends.
        cache.tracker.fileFor("b").delete();
        // Putting c makes 6 + 6 > 10 again, so b must be evicted though its file no longer exists;
        // a daemon thread joined for five seconds turns a put that never returns into a failed
        // assertion instead of a stuck run.
        Thread put = new Thread(() -> cache.putString("c", "123456"));
        put.setDaemon(true);
        put.start();
        put.join(5000);
        assertFalse(put.isAlive());
        assertEquals("123456", cache.getString("c"));
    }

    @Test
    public void totalsFollowMissesRewritesAndRemovals() throws Exception {
        FileCache cache = cache(1000, 100);
        // A miss must add nothing to the totals, which the zeros after removal confirm.
        assertNull(cache.getString("missing"));
        cache.putString("a", "123");
        // The rewrite replaces the 3-byte entry, so the totals read 1 file and 5 bytes, not 2 and
        // 8.
        cache.putString("a", "12345");
        assertEquals(1, cache.tracker.fileCount.get());
        assertEquals(5, cache.tracker.totalSize.get());
        assertTrue(cache.remove("a"));
        assertEquals(0, cache.tracker.fileCount.get());
        assertEquals(0, cache.tracker.totalSize.get());
        assertTrue(cache.tracker.fileTimes.isEmpty());
    }
}
