package com.zenronex.ikk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/** Chat text split into text, picture and link parts, and the labels and checks the pages build from strings. */
public class TextRulesTest {

    @Test
    public void chatContentKeepsItsOrder() {
        ArrayList<RichTextSegment> parts = RichTextSegment.parse(
                "看这里[Emote:{3}] https://courses.example/1001-2.html 和<img src=\"a.png\">结束");

        assertEquals(5, parts.size());
        assertEquals(RichTextSegment.TYPE_TEXT, parts.get(0).type);
        assertEquals("看这里[Emote:{3}] ", parts.get(0).text);
        assertEquals(RichTextSegment.TYPE_LINK, parts.get(1).type);
        assertEquals("https://courses.example/1001-2.html", parts.get(1).text);
        assertEquals(RichTextSegment.TYPE_HTML, parts.get(3).type);
        assertEquals("结束", parts.get(4).text);
        assertTrue(RichTextSegment.parse(null).isEmpty());
    }

    @Test
    public void chapterNumbersAndTemplates() {
        assertEquals("一", ValidationUtils.toChineseNumber(1));
        assertEquals("十", ValidationUtils.toChineseNumber(10));
        assertEquals("十二", ValidationUtils.toChineseNumber(12));
        assertEquals("二十", ValidationUtils.toChineseNumber(20));
        assertEquals("九十九", ValidationUtils.toChineseNumber(99));
        assertEquals("100", ValidationUtils.toChineseNumber(100));

        assertEquals("共3门，已学1门", ValidationUtils.replaceAllInOrder("共TOTAL门，已学DONE门",
                new String[] {"TOTAL", "DONE"}, new String[] {"3", "1"}));
        assertTrue(ValidationUtils.isMobileNumber("13800138000"));
        assertFalse(ValidationUtils.isMobileNumber("2380013800"));
        assertTrue(ValidationUtils.isQqNumber("10001"));
        assertFalse(ValidationUtils.isQqNumber("01234"));
    }
}
