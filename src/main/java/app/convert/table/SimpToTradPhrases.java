package app.convert.table;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpToTradPhrases {
    /**
     * ChineseConverter matches simpPhrases[k] and writes tradPhrases[k]. The resource holds one
     * "simplified\ttraditional" line per phrase, grouped by first character in ascending
     * order, longest first within a group, so a bucket is one group and its first whole match is the
     * longest.
     */
    public static String[] simpPhrases;
    public static String[] tradPhrases;
    private static char[] bucketChars = new char[0];
    private static int[] bucketStarts;
    private static final String resourceName = "SimpToTradPhrases.txt";

    private static Logger logger = LoggerFactory.getLogger(SimpToTradPhrases.class);

    public static int findPhraseBucket(char c) {
        int bucket = Arrays.binarySearch(bucketChars, c);
        return bucket < 0 ? -1 : bucket;
    }

    public static int phraseStart(int bucket) {
        return bucketStarts[bucket];
    }

    public static int phraseEnd(int bucket) {
        return bucketStarts[bucket + 1];
    }

    public boolean loadMapping() {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing SC to TC phrase mapping table...");
        }
        try {
            BufferedReader resourceReader = new BufferedReader(
                    new InputStreamReader(this.getClass().getResourceAsStream(resourceName), "GBK"));
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            String line;
            while ((line = resourceReader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    keys.add(line.substring(0, tab));
                    values.add(line.substring(tab + 1));
                }
            }
            resourceReader.close();
            char[] chars = new char[keys.size()];
            int[] starts = new int[keys.size() + 1];
            int buckets = 0;
            for (int i = 0; i < keys.size(); i++) {
                char first = keys.get(i).charAt(0);
                if (buckets == 0 || chars[buckets - 1] != first) {
                    chars[buckets] = first;
                    starts[buckets++] = i;
                }
            }
            starts[buckets] = keys.size();
            simpPhrases = keys.toArray(new String[0]);
            tradPhrases = values.toArray(new String[0]);
            bucketStarts = Arrays.copyOf(starts, buckets + 1);
            bucketChars = Arrays.copyOf(chars, buckets);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("An error has occurred when initializing the SC to TC phrase mapping table: "
                        + e.getMessage());
            }
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("SC to TC phrase mapping table Initialized.");
        }
        return true;
    }
}
