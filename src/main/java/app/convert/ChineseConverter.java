package app.convert;

import app.convert.table.SimpToTradPhrases;
import app.convert.table.SimpToTradTable;
import app.convert.table.TradToSimpPhrases;
import app.convert.table.TradToSimpTable;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChineseConverter {
    private static Logger logger = LoggerFactory.getLogger(ChineseConverter.class);

    static {
        initDictionaries();
    }

    private static final char cjkBase = '\u4E00';

    private static boolean initialized = false;

    private static boolean initDictionaries() {
        if (!initialized) {
            if (!(new SimpToTradTable().loadMapping() && new TradToSimpTable().loadMapping()
                    && new SimpToTradPhrases().loadMapping() && new TradToSimpPhrases().loadMapping()))
                return false;
        }
        return true;
    }

    private static String toHex(char input) {
        return Integer.toHexString(input).toUpperCase();
    }

    public static String escapeUnicode(String input) {
        if (input == null) {
            return null;
        }
        int len = input.length();
        int j = 0;
        char c;
        StringBuffer output = new StringBuffer(len * 6);
        for (; j < len; j++) {
            c = input.charAt(j);
            if (c > 4095) {
                output.append("\\u" + toHex(c));
            } else if (c > 255) {
                output.append("\\u0" + toHex(c));
            } else if (c > 15) {
                output.append("\\u00" + toHex(c));
            } else {
                output.append("\\u000" + toHex(c));
            }
        }
        return output.toString();
    }

    /**
     * Recode a string to an expected charset
     *
     * @param input        source string
     * @param encodingFrom source charset
     * @param encodingTo   target charset
     * @return converted string
     * @throws UnsupportedEncodingException
     */
    public static String recode(String input, String encodingFrom, String encodingTo)
            throws UnsupportedEncodingException {
        if (input == null) {
            return null;
        }
        return new String(input.getBytes(encodingFrom), encodingTo);
    }

    /**
     * Recode a string to an expected charset, safely returns source string if an
     * exception was thrown.
     *
     * @param input        source string
     * @param encodingFrom source charset
     * @param encodingTo   target charset
     * @return converted string
     */
    public static String recodeSafe(String input, String encodingFrom, String encodingTo) {
        if (input == null) {
            return null;
        }
        try {
            return recode(input, encodingFrom, encodingTo);
        } catch (Exception e) {
            if (logger.isDebugEnabled())
                e.printStackTrace();
        }
        return input;
    }

    public static String toTraditional(String simplifiedChinese) {
        return convertSimpToTrad(simplifiedChinese, true);
    }

    public static String convertSimpToTrad(String simplifiedChinese, boolean phrase) {
        if (simplifiedChinese == null) {
            return null;
        }
        int i = 0, len = simplifiedChinese.length();
        char c;
        int bucket, startIndex, endIndex;
        StringBuffer traditionalChineseBuffer = new StringBuffer(len);
        outer:
        for (; i < len; i++) {
            c = simplifiedChinese.charAt(i);

            /* replace a whole phrase starting at this character, if one matches */
            if (phrase && (bucket = SimpToTradPhrases.findPhraseBucket(c)) != -1) {
                startIndex = SimpToTradPhrases.phraseStart(bucket);
                endIndex = SimpToTradPhrases.phraseEnd(bucket);
                for (; startIndex < endIndex; startIndex++) {
                    boolean whole = true;
                    int phraseLen = SimpToTradPhrases.simpPhrases[startIndex].length();
                    if (i + phraseLen <= len) {
                        for (int offset = 1; offset < phraseLen; offset++) {
                            if (simplifiedChinese.charAt(i + offset) != SimpToTradPhrases.simpPhrases[startIndex]
                                    .charAt(offset)) {
                                whole = false;
                                break;
                            }
                        }
                    } else {
                        whole = false;
                    }
                    if (whole) {
                        traditionalChineseBuffer.append(SimpToTradPhrases.tradPhrases[startIndex]);
                        i += phraseLen - 1;
                        continue outer;
                    }
                }
            }

            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(Character.UnicodeBlock.of(c))) {
                /* convert one character */
                traditionalChineseBuffer.append(SimpToTradTable.simpToTradChars[c - cjkBase]);
            } else {
                traditionalChineseBuffer.append(c);
            }
        }
        String result = traditionalChineseBuffer.toString();
        if (logger.isDebugEnabled()) {
            logger.debug(simplifiedChinese + " [SC]->[TC] " + result);
        }
        return result;
    }

    public static String toSimplified(String traditionalChinese) {
        return convertTradToSimp(traditionalChinese, true);
    }

    public static String convertTradToSimp(String traditionalChinese, boolean phrase) {
        if (traditionalChinese == null) {
            return null;
        }
        int i = 0, len = traditionalChinese.length();
        char c;
        int bucket, startIndex, endIndex;
        StringBuffer simplifiedChineseBuffer = new StringBuffer(len);
        outer:
        for (; i < len; i++) {
            c = traditionalChinese.charAt(i);

            /* replace a whole phrase starting at this character, if one matches */
            if (phrase && (bucket = TradToSimpPhrases.findPhraseBucket(c)) != -1) {
                startIndex = TradToSimpPhrases.phraseStart(bucket);
                endIndex = TradToSimpPhrases.phraseEnd(bucket);
                for (; startIndex < endIndex; startIndex++) {
                    boolean whole = true;
                    int phraseLen = TradToSimpPhrases.tradPhrases[startIndex].length();
                    if (i + phraseLen <= len) {
                        for (int offset = 1; offset < phraseLen; offset++) {
                            if (traditionalChinese.charAt(i + offset) != TradToSimpPhrases.tradPhrases[startIndex]
                                    .charAt(offset)) {
                                whole = false;
                                break;
                            }
                        }
                    } else {
                        whole = false;
                    }
                    if (whole) {
                        simplifiedChineseBuffer.append(TradToSimpPhrases.simpPhrases[startIndex]);
                        i += phraseLen - 1;
                        continue outer;
                    }
                }
            }

            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(Character.UnicodeBlock.of(c))) {
                /* convert one character */
                simplifiedChineseBuffer.append(TradToSimpTable.tradToSimpChars[c - cjkBase]);
            } else {
                simplifiedChineseBuffer.append(c);
            }
        }
        String result = simplifiedChineseBuffer.toString();
        if (logger.isDebugEnabled()) {
            logger.debug(traditionalChinese + " [TC]->[SC] " + result);
        }
        return result;
    }

    public static String convertSimpToTradCodec(String simplifiedChineseInBIG5) {
        return toTraditional(recodeSafe(simplifiedChineseInBIG5, "BIG5", "GBK"));
    }

    public static String convertTradToSimpCodec(String traditionalChineseInGBK) {
        return toSimplified(recodeSafe(traditionalChineseInGBK, "GBK", "BIG5"));
    }

}
