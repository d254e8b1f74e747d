package app.convert.table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradToSimpPhrases {
    /**
     * ChineseConverter matches tradPhrases[k] and writes simpPhrases[k]. The resource holds one
     * "traditional\tsimplified" line per phrase (see PhraseTable).
     */
    public static String[] simpPhrases;
    public static String[] tradPhrases;
    private static final PhraseTable table = new PhraseTable();
    private static final String resourceName = "TradToSimpPhrases.txt";

    private static Logger logger = LoggerFactory.getLogger(TradToSimpPhrases.class);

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
            logger.debug("Initializing TC to SC phrase mapping table...");
        }
        try {
            table.load(this.getClass().getResourceAsStream(resourceName));
            tradPhrases = table.sources;
            simpPhrases = table.targets;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("An error has occurred when initializing the TC to SC phrase mapping table: "
                        + e.getMessage());
            }
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("TC to SC phrase mapping table Initialized.");
        }
        return true;
    }
}
