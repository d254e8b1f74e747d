/*
 * Reads the simplified-to-traditional character table from a GBK text resource beside this class
 * into a shared static array, which ChineseConverter indexes by a character's offset from U+4E00.
 * loadMapping returns false instead of throwing when loading fails.
 */
package app.convert.table;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpToTradTable {
    /**
     * Position k holds the replacement for U+4E00 + k; null until a load succeeds.
     */
    public static char[] simpToTradChars;
    private static final int bufferSize = 65536;
    private static final String resourceName = "SimpToTradMapping.txt";

    private static Logger logger = LoggerFactory.getLogger(SimpToTradTable.class);

    public boolean loadMapping() {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing SC to TC character mapping table...");
        }
        try {
            BufferedReader resourceReader = new BufferedReader(
                    new InputStreamReader(this.getClass().getResourceAsStream(resourceName), "GBK"));
            char[] buffer = new char[bufferSize];
            // Reads on to the end of the resource, so the table's length is the whole count, at
            // most 65536.
            int charsRead = resourceReader.read(buffer);
            // A read can stop early, so later reads append at charsRead; for example, reads of
            // 8192 then 4000 give 12192.
            for (int more; charsRead > 0
                    && (more = resourceReader.read(buffer, charsRead, bufferSize - charsRead)) > 0; ) {
                charsRead += more;
            }
            resourceReader.close();
            simpToTradChars = new char[charsRead];
            System.arraycopy(buffer, 0, simpToTradChars, 0, charsRead);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("An error has occurred when initializing the SC to TC character mapping table: "
                        + e.getMessage());
            }
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            // Any failure ends here, including a missing resource, since a null stream makes the
            // reader constructor throw.
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("SC to TC character mapping table Initialized.");
        }
        return true;
    }
}
