/*
 * Maps the platform's preset names to the Chinese names shown for them.
 */
package com.ixderex.mp3.qianqian.android.equalizer;

import java.util.HashMap;

/**
 * Equalizer constants.
 */
public class Constant {

    /**
     * Display names of the platform's equalizer presets, keyed by the name
     * Equalizer.getPresetName gives. A preset not listed here is shown under its own name.
     */
    public static final HashMap<String, String> EQUALIZER_PRESET_NAME = new HashMap<String, String>();

    static {
        // Keys must match getPresetName exactly, including case and the space in "Heavy Metal". A
        // name spelled any other way falls through to its own name.
        EQUALIZER_PRESET_NAME.put("Normal", "正常");
        EQUALIZER_PRESET_NAME.put("Classical", "古典");
        EQUALIZER_PRESET_NAME.put("Dance", "舞曲");
        EQUALIZER_PRESET_NAME.put("Flat", "平坦");
        EQUALIZER_PRESET_NAME.put("Folk", "民谣");
        EQUALIZER_PRESET_NAME.put("Heavy Metal", "重金属");
        EQUALIZER_PRESET_NAME.put("Hip Hop", "嘻哈");
        EQUALIZER_PRESET_NAME.put("Jazz", "爵士");
        EQUALIZER_PRESET_NAME.put("Pop", "流行");
        EQUALIZER_PRESET_NAME.put("Rock", "摇滚");
    }
}
