package app.convert.table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpToTradPhrases {
    /**
     * ChineseConverter matches simpPhrases[k] and writes tradPhrases[k]. The resource holds one
     * "simplified\ttraditional" line per phrase (see PhraseTable).
     */
    public static String[] simpPhrases;
    public static String[] tradPhrases;
    private static final PhraseTable table = new PhraseTable();
    private static final String resourceName = "SimpToTradPhrases.txt";

    private static Logger logger = LoggerFactory.getLogger(SimpToTradPhrases.class);

    public static int findPhraseBucket(char c) {
        return table.findBucket(c);
    }

    public static int phraseStart(int bucket) {
        return table.start(bucket);
    }

    public static int phraseEnd(int bucket) {
        return table.end(bucket);
    }

    public boolean loadMapping() {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing SC to TC phrase mapping table...");
        }
        try {
            table.load(this.getClass().getResourceAsStream(resourceName));
            simpPhrases = table.sources;
            tradPhrases = table.targets;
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
