/*
 * Reads the traditional-to-simplified character table from a GBK text resource beside this class
 * into a shared static array, which ChineseConverter indexes by a character's offset from U+4E00.
 * As with the simplified-to-traditional table, loadMapping reports failure with false and leaves
 * the array as it was.
 */
package app.convert.table;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradToSimpTable {
    /**
     * Position k holds the simplified form of U+4E00 + k.
     */
    public static char[] tradToSimpChars;
    private static final int bufferSize = 65536;
    private static final String resourceName = "TradToSimpMapping.txt";

    private static Logger logger = LoggerFactory.getLogger(TradToSimpTable.class);

    public boolean loadMapping() {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing TC to SC character mapping table...");
        }
        try {
            BufferedReader resourceReader = new BufferedReader(
                    new InputStreamReader(this.getClass().getResourceAsStream(resourceName), "GBK"));
            char[] buffer = new char[bufferSize];
            int charsRead = resourceReader.read(buffer);
            // Keeps reading into the unused tail until a read returns -1, or returns 0 once the
            // buffer is full and no space is left.
            for (int more; charsRead > 0
                    && (more = resourceReader.read(buffer, charsRead, bufferSize - charsRead)) > 0; ) {
                charsRead += more;
            }
            resourceReader.close();
            // Length is the count read to the end; an empty resource gives -1 and fails the load.
            tradToSimpChars = new char[charsRead];
            System.arraycopy(buffer, 0, tradToSimpChars, 0, charsRead);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("An error has occurred when initializing TC to SC character mapping table: "
                        + e.getMessage());
            }
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            // A missing resource also lands here, because a null stream makes the reader
            // constructor throw.
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("TC to SC character mapping table Initialized.");
        }
        return true;
    }
}
