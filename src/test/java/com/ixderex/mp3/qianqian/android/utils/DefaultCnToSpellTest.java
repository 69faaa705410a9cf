package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultCnToSpellTest {

    @Test
    public void spellsHanRunsAndKeepsOtherText() {
        assertEquals("ZHOUJIELUN", DefaultCnToSpell.cnToSpell("周杰伦"));
        assertEquals("CHONGQING", DefaultCnToSpell.cnToSpell("重庆"));
        assertEquals("Hello SHIJIE!", DefaultCnToSpell.cnToSpell("Hello 世界!"));
    }
}
