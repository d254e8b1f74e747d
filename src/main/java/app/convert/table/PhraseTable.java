/*
 * Loads one direction's tab-separated phrase pairs from a GBK classpath resource into parallel
 * source and target arrays, indexed by first character. read groups adjacent keys with the same
 * first char into buckets, and callers scan sources from start(b) to end(b) for a bucket b that
 * findBucket returned. Fields change only after the whole resource is read, so a failed load
 * leaves the previous arrays in place.
 */
package app.convert.table;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One direction's phrase pairs, loaded from a GBK resource of "source\ttarget" lines grouped by
 * first character in ascending order, longest first within a group: a bucket is one group, so its
 * first whole match is the longest.
 */
class PhraseTable {
    /**
     * Parallel arrays in file order: targets[k] replaces sources[k].
     */
    String[] sources;
    String[] targets;
    /**
     * Starts empty so findBucket returns -1 before any load instead of failing.
     */
    private char[] bucketChars = new char[0];
    private int[] bucketStarts;

    private static Logger logger = LoggerFactory.getLogger(PhraseTable.class);

    /** Loads the named resource of one direction ("SC to TC"); false, logged, when it cannot. */
    boolean load(String resourceName, String direction) {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing " + direction + " phrase mapping table...");
        }
        try {
            read(PhraseTable.class.getResourceAsStream(resourceName));
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("An error has occurred when initializing the " + direction + " phrase mapping table: "
                        + e.getMessage());
            }
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(direction + " phrase mapping table Initialized.");
        }
        return true;
    }

    /**
     * A null stream from a missing resource makes the InputStreamReader constructor throw, which
     * load reports as false.
     */
    private void read(InputStream resource) throws IOException {
        BufferedReader resourceReader = new BufferedReader(new InputStreamReader(resource, "GBK"));
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        String line;
        while ((line = resourceReader.readLine()) != null) {
            // Lines with no tab, or a tab first, are skipped, so every kept key has a char at
            // index 0 for the bucket loop.
            int tab = line.indexOf('\t');
            if (tab > 0) {
                keys.add(line.substring(0, tab));
                values.add(line.substring(tab + 1));
            }
        }
        resourceReader.close();
        // Sized for one bucket per key plus the end sentinel, then trimmed once the count is
        // known.
        char[] chars = new char[keys.size()];
        int[] starts = new int[keys.size() + 1];
        int buckets = 0;
        for (int i = 0; i < keys.size(); i++) {
            char first = keys.get(i).charAt(0);
            // A new bucket opens when the first char changes, so keys sharing one must be
            // adjacent; keys "ab","ac","b" give chars [a,b] and starts [0,2,3].
            if (buckets == 0 || chars[buckets - 1] != first) {
                chars[buckets] = first;
                starts[buckets++] = i;
            }
        }
        starts[buckets] = keys.size();
        sources = keys.toArray(new String[0]);
        targets = values.toArray(new String[0]);
        bucketStarts = Arrays.copyOf(starts, buckets + 1);
        bucketChars = Arrays.copyOf(chars, buckets);
    }

    /**
     * binarySearch needs bucketChars ascending, which holds only when the resource lists its
     * groups in ascending order.
     */
    int findBucket(char c) {
        int bucket = Arrays.binarySearch(bucketChars, c);
        return bucket < 0 ? -1 : bucket;
    }

    int start(int bucket) {
        return bucketStarts[bucket];
    }

    /**
     * Exclusive bound: the next bucket's start, or the key count for the last bucket.
     */
    int end(int bucket) {
        return bucketStarts[bucket + 1];
    }
}
