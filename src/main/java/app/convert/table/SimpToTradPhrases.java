/*
 * Exposes the simplified-to-traditional phrase table as static arrays, plus bucket lookups that
 * delegate to one shared PhraseTable.
 */
package app.convert.table;

public class SimpToTradPhrases {
    /**
     * ChineseConverter matches simpPhrases[k] and writes tradPhrases[k]. The resource holds one
     * "simplified\ttraditional" line per phrase (see PhraseTable).
     */
    public static String[] simpPhrases;
    public static String[] tradPhrases;
    private static final PhraseTable table = new PhraseTable();
    private static final String resourceName = "SimpToTradPhrases.txt";

    public static int findPhraseBucket(char c) {
        return table.findBucket(c);
    }

    public static int phraseStart(int bucket) {
        return table.start(bucket);
    }

    public static int phraseEnd(int bucket) {
        return table.end(bucket);
    }

    /**
     * The arrays are published only after a successful load; because the table is static, every
     * instance reloads the same one.
     */
    public boolean loadMapping() {
        if (!table.load(resourceName, "SC to TC")) {
            return false;
        }
        simpPhrases = table.sources;
        tradPhrases = table.targets;
        return true;
    }
}
