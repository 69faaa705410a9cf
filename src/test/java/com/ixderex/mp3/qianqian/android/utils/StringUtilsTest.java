package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void sqlQuotingAndSignatures() {
        assertEquals("It''s ''x''", StringUtils.escapeSql("It's 'x'"));
        assertEquals("", StringUtils.escapeSql(null));
        assertEquals("a%20b%20c", StringUtils.replace("a b c", " ", "%20"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5s("abc"));
        // the login form is posted in GBK, so its signature hashes the GBK bytes
        assertEquals(StringUtils.md5s("abc"), StringUtils.md5sLogin("abc"));
        assertNotEquals(StringUtils.md5s("用户"), StringUtils.md5sLogin("用户"));
    }

    @Test
    public void highlightsEveryQueryWordIgnoringCase() {
        SpannableString text = new SpannableString("Love me LOVE you");
        StringUtils.highlightHotTitle(text, "love  you");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan span : spans) {
            marked.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span)).append(' ');
        }
        assertEquals("0-4 8-12 13-16 ", marked.toString());
    }
}
