package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class ChineseConverterTest {

    @Test
    public void toTraditionalUsesPhrasesThenCharsAndKeepsOtherText() {
        // 发 alone becomes 發, but in 头发 it is 髮; 龟 sits near the end of the table
        assertEquals("頭髮中國 abc-1 龜", ChineseConverter.toTraditional("头发中国 abc-1 龟"));
        assertEquals("頭發", ChineseConverter.convertSimpToTrad("头发", false));
        assertNull(ChineseConverter.toTraditional(null));
    }

    @Test
    public void toSimplifiedUsesPhrasesThenChars() {
        assertEquals("仿佛后来, ok", ChineseConverter.toSimplified("彷彿後來, ok"));
        assertEquals("彷佛", ChineseConverter.convertTradToSimp("彷彿", false));
        assertNull(ChineseConverter.toSimplified(null));
    }

    @Test
    public void escapeUnicodePadsEveryChar() {
        assertEquals("\\u0009\\u0061\\u0100\\u4E2D", ChineseConverter.escapeUnicode("\ta\u0100中"));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void recodeAndRecodeSafe() throws Exception {
        assertEquals("\u00C3\u00A9", ChineseConverter.recode("\u00E9", "UTF-8", "ISO-8859-1"));
        assertEquals("中", ChineseConverter.recodeSafe("中", "no-such-charset", "GBK"));
        ChineseConverter.recode("中", "no-such-charset", "GBK");
    }

    @Test
    public void codecVariantsReinterpretBytesBetweenBig5AndGbk() throws Exception {
        String big5AsGbk = new String("頭髮中國".getBytes("BIG5"), "GBK");
        assertNotEquals("頭髮中國", big5AsGbk);
        assertEquals("头发中国", ChineseConverter.convertTradToSimpCodec(big5AsGbk));
        // the same the other way: the encoding is fixed first, then the text converted
        String gbkAsBig5 = new String("头发中国".getBytes("GBK"), "BIG5");
        assertEquals("頭髮中國", ChineseConverter.convertSimpToTradCodec(gbkAsBig5));
    }
}
