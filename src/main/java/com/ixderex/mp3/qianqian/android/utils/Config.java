/*
 * Holds app-wide debug switches and relative storage paths. The path constants are joined with
 * File.separator from the folder and file names above them.
 */
package com.ixderex.mp3.qianqian.android.utils;

import java.io.File;

public class Config {

    /**
     * Public static and not final, so these flags can be changed at run time.
     */
    public static boolean DEBUG_MODE = false;
    public static boolean DEBUG_FOR_MONKEY = false;
    public static boolean DEBUG_FOR_MONKEY_ONLINE_ONLY = false;

    public static boolean USE_ANIMAION = true;

    public static final String PATH_DATA = "data";
    public static final String PATH_IMAGE = "image";
    public static final String PATH_DATA_FILE_FOCUS = "focus";
    public static final String PATH_IMAGE_FILE_FOCUS = "focus";
    public static final String PATH_DATA_FILE_VOTE = "vote";
    public static final String PATH_DATA_FILE_TOP_LIST = "top_list";
    /**
     * 存放焦点图片图片信息等数据文件
     */
    public static final String PATH_DATA_FOCUS = File.separator + PATH_DATA + File.separator + PATH_DATA_FILE_FOCUS;
    /**
     * With "/" as the separator these give "/data/vote" and "/data/top_list".
     */
    public static final String PATH_DATA_VOTE = File.separator + PATH_DATA + File.separator + PATH_DATA_FILE_VOTE;
    public static final String PATH_DATA_TOP_LIST = File.separator + PATH_DATA + File.separator + PATH_DATA_FILE_TOP_LIST;
    /**
     * 存放焦点图片的图片文件
     */
    public static final String PATH_IMAGE_FOCUS = File.separator + PATH_IMAGE + File.separator + PATH_IMAGE_FILE_FOCUS;
}
