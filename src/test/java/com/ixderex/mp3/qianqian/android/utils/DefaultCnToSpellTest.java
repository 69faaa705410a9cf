package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;

import java.util.Arrays;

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

    @Test
    public void titleKeysSortChineseAmongLatin() {
        String[] keys = {TingMp3DB.keyFor("周杰伦"), TingMp3DB.keyFor(" Beyond "),
                TingMp3DB.keyFor("阿杜"), TingMp3DB.keyFor("")};
        Arrays.sort(keys);
        assertEquals(Arrays.asList("", "adu", "beyond", "zhoujielun"), Arrays.asList(keys));
    }
}
