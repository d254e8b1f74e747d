/*
 * Exposes the traditional-to-simplified phrase table as static arrays, plus bucket lookups that
 * delegate to one shared PhraseTable.
 */
package app.convert.table;

public class TradToSimpPhrases {
    /**
     * ChineseConverter matches tradPhrases[k] and writes simpPhrases[k]. The resource holds one
     * "traditional\tsimplified" line per phrase (see PhraseTable).
     */
    public static String[] simpPhrases;
    public static String[] tradPhrases;
    private static final PhraseTable table = new PhraseTable();
    private static final String resourceName = "TradToSimpPhrases.txt";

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
        if (!table.load(resourceName, "TC to SC")) {
            return false;
        }
        // The resource's first column is traditional, so sources become tradPhrases and targets
        // simpPhrases.
        tradPhrases = table.sources;
        simpPhrases = table.targets;
        return true;
    }
}
