/*
 * Keeps a channel id steady across upgrades by saving it, with the app's version code, as a small
 * XML file in the app's private files directory. getInstance builds one shared instance, whose
 * constructor runs checkFrom once. checkFrom loads the saved file; if there is none, it takes the
 * id from the bundled "channel" asset and writes the file. getFrom then answers from that cached
 * channel, falling back to the asset and then to a built-in default when the saved data could not
 * be read.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 渠道号的读取与保存
 */
public class ProductFromHelper {

    /**
     * Returned by getFrom only when no saved channel is cached and the asset cannot be opened or
     * read.
     */
    private static final String DEFAULT_FROM = "1413b";
    public static final String SOURCE_NAME = "channel";
    public static final String DEST_NAME = "from.cfg";
    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_FROM = "from";
    private static final String TAG_VERSIONCODE = "versionCode";

    /**
     * Single shared instance; the Context it captures is the one passed to the first getInstance
     * call.
     */
    private static ProductFromHelper mInstance = null;
    private Context mContext = null;
    private Channel mChannel = null;
    private String mSourceFrom = null;
    /**
     * Still false when the constructor checks it, so every new instance runs checkFrom.
     */
    private boolean mHasCheckFrom = false;

    private ProductFromHelper(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        mContext = context;

        if (!mHasCheckFrom) {
            checkFrom();
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; later calls ignore
     * their context argument.
     */
    public static synchronized ProductFromHelper getInstance(Context context) throws IllegalArgumentException {
        if (mInstance == null) {
            mInstance = new ProductFromHelper(context);
        }
        return mInstance;
    }

    /**
     * 获取渠道号，如果从文件获取破坏，则获取内置的，如果内置也获取不到，则设值为默认值
     * 
     * @return 渠道号
     */
    public String getFrom() {
        String mFrom = null;
        if (mChannel != null) {
            mFrom = mChannel.mFrom;
        } else {
            // Preset so that an IOException from the asset read still leaves a usable value.
            mFrom = DEFAULT_FROM;
            try {
                mFrom = getSourceFromFile();
            } catch (IOException e) {
            }
        }

        return mFrom;
    }

    /**
     * Once an id has been saved, it wins over the asset on later starts, so a new asset value does
     * not replace it. For example, with version code 20 saved and the app now at 21, the saved id
     * is rewritten with 21; if the app is at 20 or lower, the saved entry is used unchanged.
     */
    public void checkFrom() {
        try {
            Channel channelInFile = getChannelFromFile();
            if (channelInFile != null) {
                int curVersionCode = WindowControl.getVersionCode(mContext);
                if (curVersionCode > channelInFile.mVersionCode) {
                    Channel newChannel = new Channel(channelInFile.mFrom, curVersionCode);
                    writeChannelToFile(newChannel);// 若版本号升级，则将新的渠道号+版本号写入文件
                    mChannel = newChannel;
                } else {
                    mChannel = channelInFile;
                }
            } else {
                // No complete saved entry (absent file or a missing tag) counts as a first
                // install.
                mChannel = new Channel(getSourceFromFile(), WindowControl.getVersionCode(mContext));
                writeChannelToFile(mChannel);// 若此前没有保存，说明为第一次安装，则将渠道号+版本号写入文件
            }
        } catch (Exception e) { // 出现异常，说明文件被破坏了，则mChannel还是为null
            // A parse error, a non-numeric version code (NumberFormatException) or a write failure
            // all end here, so getFrom falls back to the asset.
            mChannel = null;
        }

        mHasCheckFrom = true;
    }

    /**
     * 从assets中的渠道文件上获取渠道号
     * 
     * @return 渠道号
     * @throws IOException
     */
    private String getSourceFromFile() throws IOException {
        // The asset is read at most once per instance; later calls return the cached string.
        if (mSourceFrom == null) {
            InputStream fis = null;
            try {
                fis = mContext.getAssets().open(SOURCE_NAME);
                int size = fis.available();

                byte[] fromByte = new byte[size];
                fis.read(fromByte);
                // Strips all whitespace, so an asset holding "abc\n" yields "abc".
                mSourceFrom = new String(fromByte).replaceAll("[\\s\n\r]", "");
            } finally {
                if (fis != null)
                    fis.close();
            }
        }

        return mSourceFrom;
    }

    /**
     * 从保存的配置文件上获取渠道信息
     * 
     * @return 渠道信息
     * @throws IOException
     * @throws XmlPullParserException 
     */
    private Channel getChannelFromFile() throws IOException, XmlPullParserException {
        // Returns null when the files directory or the saved file does not exist, or when either
        // tag's text is missing.
        Channel channel = null;
        File fileDir = mContext.getFilesDir();
        if (fileDir.exists()) {
            File fileName = new File(fileDir, DEST_NAME);
            if (fileName.exists()) {
                String content = null;
                RandomAccessFile randomFile = new RandomAccessFile(fileName, "r");
                byte[] data = new byte[(int) randomFile.length()];
                try {
                    randomFile.readFully(data);
                } finally {
                    randomFile.close();
                }
                content = new String(data);

                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser pullParser = pullParserFactory.newPullParser();
                pullParser.setInput(new StringReader(content)); 

                // A start tag for from or versionCode sets a flag, and the next TEXT event is
                // taken as that tag's value, after which the flag is cleared.
                boolean hasParseFrom = false;
                boolean hasParseVersionCode = false;
                String from = null;
                String versionCode = null;
                int eventType = pullParser.next();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String startTag = pullParser.getName();
                        if (TAG_FROM.equals(startTag)) {
                            hasParseFrom = true;
                        } else if (TAG_VERSIONCODE.equals(startTag)) {
                            hasParseVersionCode = true;
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        String text = pullParser.getText();
                        if (hasParseFrom) {
                            hasParseFrom = false;
                            from = text;
                        } else if (hasParseVersionCode) {
                            hasParseVersionCode = false;
                            versionCode = text;
                        }
                    }

                    eventType = pullParser.next();
                }

                // Both values are needed; a file with only one of them is treated as absent.
                if (from != null && versionCode != null) {
                    channel = new Channel(from, Integer.parseInt(versionCode));
                }
            }
        }

        return channel;
    }

    /**
     * 将渠道号和版本号写入文件
     * 
     * @param channel
     */
    private void writeChannelToFile(Channel channel) throws IOException {
        // The existing file is deleted and then fully rewritten; if the files directory does not
        // exist, nothing is written and no error is raised.
        if (channel != null) {
            String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<channel><from>" + channel.mFrom + "</from><versionCode>" + channel.mVersionCode + "</versionCode></channel>";

            File fileDir = mContext.getFilesDir();
            if (fileDir.exists()) {
                File fileName = new File(fileDir, DEST_NAME);
                if (fileName.exists())
                    fileName.delete();

                FileWriter fileWriter = new FileWriter(fileName);
                fileWriter.write(content);
                fileWriter.close();
            }
        }
    }

    /**
     * 渠道信息
     */
    private class Channel {

        /**
         * Plain value pair of channel id and the app version code it was saved under.
         */
        public Channel(String from, int versionCode) {
            mFrom = from;
            mVersionCode = versionCode;
        }

        public String mFrom;
        public int mVersionCode;
    }

}
