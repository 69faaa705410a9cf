package com.ixderex.mp3.qianqian.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.DefaultCnToSpell;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

import java.util.ArrayList;

/**
 * Holds the provider authority, the URIs built from it, and the column names for each table. Every
 * URI here is built from CONTENT_AUTHORITY, so a ContentResolver routes them all to whichever
 * provider owns this authority.
 */
public class TingMp3DB {
    public static final String AUTHORITY = "TingMp3QIANQIAN";
    private static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;
    public static final String UNKNOWN_STRING = "<unknown>";

    public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY);
    /**
     * Read once, when the class is initialised. A later change in what MyLogger reports is not
     * seen here.
     */
    public static final boolean SURPPORT_LOSSLESS = MyLogger.isSupportLossless();

    /**
     * Builds a new Uri on every call. The same holds for every getter below.
     */
    public static Uri getMusicMergeUri() {
        return Uri.parse(CONTENT_AUTHORITY + "/" + "music_merge");
    }

    /**
     * Builds a where clause that drops files below the configured minimum size
     * and files in the excluded directories.
     */
    public static String filterSizeAndDirs(Context context) {
        // The returned clause has no leading WHERE keyword, so callers can pass it straight as a
        // selection.
        PreferencesController preferences = PreferencesController
                .getPreferences(context);
        StringBuilder where = new StringBuilder();
        // The preference value is multiplied by 1024 to turn kibibytes into bytes. The long
        // literal forces long arithmetic, so large values do not overflow int. Example: 500
        // becomes 512000, giving "_size >= 512000 ".
        long filterSize = preferences.getFilterSize() * 1024L;
        where.append(MusicInfoColumns.SIZE);
        where.append(" >= ");
        where.append(filterSize).append(" ");
        ArrayList<String> filterPaths = preferences
                .getFilterPaths();
        // A null or empty list adds no directory clause, and only the size test remains.
        if ((filterPaths != null) && (filterPaths.size() > 0)) {
            where.append(" AND ");
            where.append(MusicInfoColumns.SAVE_PATH);
            where.append(" NOT IN (");
            // Joins the paths as quoted SQL literals, with a comma between entries and none after
            // the last. Example: ["/a", "/b's"] gives "save_path NOT IN ('/a','/b''s')".
            int i = 0;
            while (i < filterPaths.size())
            {
                // String.valueOf turns a null entry into the text "null" instead of throwing.
                String path = filterPaths.get(i);
                where.append("'");
                where.append(String.valueOf(path).replace("'", "''"));
                where.append("'");
                // NOT IN compares whole SAVE_PATH values exactly, so a subdirectory of an excluded
                // directory still passes the filter.
                if (i != filterPaths.size() - 1) {
                    where.append(",");
                }
                i += 1;
            }
            where.append(") ");
        }
        // The clause always ends with a space. When paths are present, the size test is followed
        // by a double space before AND, which SQL ignores.
        return where.toString();
    }

    /**
     * Makes the key stored in the *_KEY columns. Null or empty input returns "" without calling
     * cnToSpell. Any other input goes through cnToSpell and is then trimmed and lowercased, so
     * names that differ only in case or in surrounding spaces get the same key.
     */
    public static String keyFor(String name) {
        String key = "";
        if ((name == null) || (name.length() <= 0)) {
            return key;
        }
        key = DefaultCnToSpell.cnToSpell(name);
        key = key.trim().toLowerCase();
        return key;
    }

    /**
     * Columns of the audio items stored in the local database.
     */
    public static final class MusicInfoColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/"
                    + "local/musicInfo");
        }

        /**
         * The path of the audio file on the storage device
         */
        public static final String DATA = "_data";

        /**
         * The directory holding the audio file
         */
        public static final String SAVE_PATH = "save_path";

        /**
         * The title of the song
         */
        public static final String TITLE = "title";
        
        /**
         * 唯一id
         */
        public static final String MEDIASTORE_ID = "mediastore_id";

        /**
         * A key calculated from the TITLE, used for searching, sorting and
         * grouping
         */
        public static final String TITLE_KEY = "title_key";

        /**
         * The letter of the title used for grouping
         */
        public static final String TITLE_LETTER = "title_letter";

        /**
         * Where the entry came from
         */
        public static final String DATA_FROM = "data_from";

        /**
         * from local
         */
        public static final int FROM_LOCAL = 0;
        
        /**
         * from download list
         */
        public static final int FROM_DOWNLOAD_LIST = 1;

        /**
         * from download search
         */
        public static final int FROM_DOWNLOAD_SEARCH = 2;

        /**
         * from download play
         */
        public static final int FROM_DOWNLOAD_PLAY = 3;
        
        /**
         * from play list
         */
        public static final int FROM_PLAY_LIST = 4;
        
        /**
         * from play search
         */
        public static final int FROM_PLAY_SEARCH = 5;

        /**
         * The date the entry was added to the database
         */
        public static final String DATE_ADDED = "date_added";

        /**
         * The date the entry was last modified
         */
        public static final String DATE_MODIFIED = "date_modified";

        /**
         * The name of the file, without the path component.
         */
        public static final String DISPLAY_NAME = "_display_name";

        /**
         * The size of the file in bytes
         */
        public static final String SIZE = "_size";

        /**
         * The length of the audio file
         */
        public static final String DURATION = "duration";

        /**
         * The MIME type of the file
         */
        public static final String MIME_TYPE = "mime_type";

        /**
         * A key calculated from the ARTIST, used for searching, sorting and
         * grouping
         */
        public static final String ARTIST_KEY = "artist_key";

        /**
         * The composer of the song
         */
        public static final String COMPOSER = "composer";

        /**
         * A key calculated from the ALBUM, used for searching, sorting and
         * grouping
         */
        public static final String ALBUM_KEY = "album_key";

        /**
         * This column contain the album cover image path which should be the
         * cached path on sdcard
         */
        public static final String ALBUM_IMAGE = "album_image";

        /**
         * The artist image
         */
        public static final String ARTIST_IMAGE = "artist_image";

        /**
         * The album art
         */
        public static final String ALBUM_ART = "album_art";

        /**
         * Whether the song is lossless
         */
        public static final String IS_LOSSLESS = "is_lossless";

        /**
         * The bookmark
         */
        public static final String BOOKMARK = "bookmark";

        /**
         * The lyric path
         */
        public static final String LYRIC_PATH = "lyric_path";

        /**
         * Whether the song has been played
         */
        public static final String IS_PLAYED = "is_played";

        /**
         * How many times the song has been played
         */
        public static final String PLAY_TIMES = "play_times";

        /**
         * The time the song was last played
         */
        public static final String LAST_PLAYTIME = "last_playtime";

        /**
         * The album column
         */
        public static final String ALBUM = "album";

        /**
         * The artist column
         */
        public static final String ARTIST = "artist";

        /**
         * The album artist column
         */
        public static final String ALBUM_ARTIST = "album_artist";

        /**
         * The track number of this song on the album
         */
        public static final String TRACK = "track";

        /**
         * The year the track was recorded
         */
        public final static String YEAR = "year";
    }

    /**
     * Columns and codes of the download table. The STATUS values fall into ranges: 190 to 193 are
     * pending or running, 200 is success, 201 is canceled, 301 is reading, and 400 and above are
     * errors.
     */
    public static final class DownloadItemColumns implements BaseColumns {
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "download");
        }

        /**
         * The url of song
         */
        public static final String URL = "url";

        /**
         * The url md5 of song.
         */
        public static final String URL_MD = "url_md";

        /**
         * The title of the track
         */
        public static final String TRACK_TITLE = "track_title";

        /**
         * The source of the song
         */
        public static final String SONG_FROM = "song_from";

        /**
         * The second source of the song
         */
        public static final String SONG_FROM2 = "song_from2";

        /**
         * artist name
         */
        public static final String ARTIST = "artist";

        /**
         * album name
         */
        public static final String ALBUM = "album";

        /**
         * album image
         */
        public static final String ALBUM_IMG = "album_img";

        /**
         * Singer image
         */
        public static final String SINGER_IMG = "singer_img";

        /**
         * The download lyric url
         */
        public static final String LYRIC_URL = "lyric_url";

        /**
         * The download song id
         */
        public static final String SONG_ID = "song_id";

        /**
         * Visibility of the download
         * 
         * @see #VISIBILITY_VISIBLE
         * @see #VISIBILITY_VISIBLE_NOTIFY_COMPLETED
         * @see #VISIBILITY_HIDDEN
         */
        public static final String VISIBILITY = "visibility";

        /**
         * Control state of the download
         * 
         * @see #CONTROL_RUN
         * @see #CONTROL_PAUSED
         * @see #CONTROL_ERROR_AUTO_PAUSED
         */
        public static final String CONTROL = "control";

        /**
         * Current status of the download
         * 
         * @see #STATUS_PENDING
         * @see #STATUS_PENDING_PAUSED
         * @see #STATUS_RUNNING
         * @see #STATUS_RUNNING_PAUSED
         * @see #STATUS_SUCCESS
         * @see #STATUS_BAD_REQUEST
         * @see #STATUS_NOT_ACCEPTABLE
         * @see #STATUS_LENGTH_REQUIRED
         * @see #STATUS_PRECONDITION_FAILED
         * @see #STATUS_UNKNOWN_ERROR
         * @see #STATUS_FILE_ERROR
         * @see #STATUS_UNHANDLED_REDIRECT
         * @see #STATUS_UNHANDLED_HTTP_CODE
         * @see #STATUS_HTTP_DATA_ERROR
         * @see #STATUS_TOO_MANY_REDIRECTS
         */
        public static final String STATUS = "status";

        /**
         * The status of media scan
         */
        public static final String MEDIA_SCANNED = "scanned";

        /**
         * The download has not yet started.
         */
        public static final int STATUS_PENDING = 190;

        /**
         * The download is pending and paused.
         */
        public static final int STATUS_PENDING_PAUSED = 191;

        /**
         * The download is running.
         */
        public static final int STATUS_RUNNING = 192;

        /**
         * The download is running and paused.
         */
        public static final int STATUS_RUNNING_PAUSED = 193;

        /**
         * This download is done with no errors.
         */
        public static final int STATUS_SUCCESS = 200;

        /**
         * The download was canceled.
         */
        public static final int STATUS_CANCELED = 201;

        /**
         * Base 1 for status
         */
        public static final int STATUS_BASE_1 = 100;

        /**
         * The download is reading.
         */
        public static final int STATUS_READING = 301;

        /**
         * Base 2 for status
         */
        public static final int STATUS_BASE_2 = 300;

        /**
         * This download has completed with an error.
         */
        public static final int STATUS_ERROR = 400;

        /**
         * Error codes with no Javadoc. They all lie above STATUS_ERROR, so a range test against
         * 400 covers them.
         */
        public static final int STATUS_BAD_REQUEST = 401;

        public static final int STATUS_NOT_ACCEPTABLE = 406;

        public static final int STATUS_LENGTH_REQUIRED = 411;

        public static final int STATUS_PRECONDITION_FAILED = 412;

        public static final int STATUS_UNKNOWN_ERROR = 491;

        public final static int STATUS_FILE_ERROR = 492;

        public static final int STATUS_UNHANDLED_REDIRECT = 493;

        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

        public static final int STATUS_HTTP_DATA_ERROR = 495;

        /**
         * Shares the value 495 with the constant above, so a stored status cannot tell these two
         * apart.
         */
        public static final int STATUS_HTTP_FORBID_ERROR = 495;

        /**
         * This download was interrupted because of some HTTP exception.
         */
        public static final int STATUS_HTTP_EXCEPTION = 496;

        public static final int STATUS_TOO_MANY_REDIRECTS = 497;

        /**
         * This download couldn't be completed because of insufficient storage
         * space.
         */
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

        /**
         * This download couldn't be completed because no external storage
         * device was found.
         */
        public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;

        /**
         * These codes come after STATUS_DEVICE_NOT_FOUND_ERROR and still count as errors under a
         * test of 400 and above.
         */
        public static final int STATUS_URL_NOT_FOUND = 500;

        public static final int STATUS_FOREIGN_IP = 501;

        public static final int STATUS_DETAIL_NOT_FOUND = 502;

        /**
         * This download is allowed to run.
         */
        public static final int CONTROL_RUN = 0;

        /**
         * This download must pause at the first opportunity.
         */
        public static final int CONTROL_PAUSED = 1;

        /**
         * This download was paused automatically after an error.
         */
        public static final int CONTROL_ERROR_AUTO_PAUSED = 2;

        /**
         * Values for the VISIBILITY column, from 0 to 2. VISIBILITY_HIDDEN is the largest.
         */
        public static final int VISIBILITY_VISIBLE = 0;

        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

        public static final int VISIBILITY_HIDDEN = 2;

        /**
         * The name of the file
         */
        public static final String FILE_NAME = "file_name";

        /**
         * The name of the audio file
         */
        public static final String SAVE_NAME = "save_name";

        /**
         * The name of postfix
         */
        public static final String POSTFIX = "postfix";

        /**
         * The path for the file to be saved
         */
        public static final String SAVE_PATH = "save_path";

        /**
         * The data column
         */
        public static final String _DATA = "_data";
        /**
         * The date the download was added
         */
        public static final String ADDED_TIME = "added_time";

        /**
         * The total size of the download, in bytes.
         */
        public static final String TOTAL_BYTES = "total_bytes";

        /**
         * The last modification time
         */
        public static final String LAST_MOD = "last_mod";

        /**
         * The number of bytes download so far.
         */
        public static final String CURRENT_BYTES = "current_bytes";
    }

    /**
     * Columns of the cache tables. SEPARATOR and the three *_PATH directories are not column
     * names.
     */
    public static final class CacheItemColumns implements BaseColumns {
        public static Uri getCacheItemsUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "cache_items");
        }

        /**
         * A second URI with its own path segment, for the total cache entry, apart from the
         * per-item URI above.
         */
        public static Uri getContentUriForTotal() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "total_cache");
        }

        public static final String ALBUM = "album";
        public static final String CACHE_NAMES = "cache_names";
        public static final String CACHE_SIZES = "cache_sizes";
        public static final String COMPLETED = "completed";
        public static final String CONTENT_SIZE = "content_size";
        public static final String DELETE_NAMES = "delete_names";
        public static final String DOWNLOAD_SIZE = "download_size";
        public static final String ENDDOWN_TIME = "enddown_time";
        public static final String FILE_NAME = "file_name";
        public static final String POSTFIX = "postfix";
        public static final String SAVE_NAME = "save_name";
        public static final String SCANNED = "scanned";
        public static final String SEPARATOR = ";";
        public static final String SINGER = "singer";
        public static final String SONG = "song";
        public static final String STARTUP_TIME = "startup_time";
        public static final String TEMP_PATH = "temp";
        public static final String TOTAL_CACHE_SIZE = "total_cache_size";
        public static final String URL = "url";
        public static final String URL_MD = "url_md";

        /**
         * Directories on storage, each ending with the separator
         */
        public static final String SAVE_PATH = EnvironmentUtilities.getTingMusicPath()
                + EnvironmentUtilities.SYSTEM_SEPARATOR;
        /**
         * Like SAVE_PATH, this is worked out once when the class is initialised. A storage path
         * that changes later is not seen until the process restarts.
         */
        public static final String CACHE_PATH = EnvironmentUtilities.getTingMusicCachePath()
                + EnvironmentUtilities.SYSTEM_SEPARATOR;
        public static final String ONLINE_TEMP_CACHE_PATH = EnvironmentUtilities.getTingMusicOnlineCachePath()
                + EnvironmentUtilities.SYSTEM_SEPARATOR;
    }
	
	/**
	 * Columns of the favourites table. The column named by FAV_DATA is "data", not "_data".
	 */
	public static final class FavDataColumns implements BaseColumns {
        public static Uri getFavDataUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "fav_datas");
        }

        /**
         * The type of fav
         */
        public static final String TYPE = "type";

        /**
         * The key of fav
         */
        public static final String FAV_DATA = "data";
    }

	/**
	 * Columns of the radio singer table.
	 */
	public static final class RadioSingerItemColumns implements BaseColumns {
        public static Uri getRadioSingerItemsUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "radio_singer_items");
        }

        /**
         * radio_singer_items
         */
        public static final String SINGERID = "singerid";
        public static final String SINGERNAME = "singername";
        public static final String IMAGEURL = "imageurl";
    }

    /**
     * Columns of the recently listened radio table. The path segments are used exactly as spelled
     * here.
     */
    public static final class RadioRecentlyListenItemColumns implements BaseColumns {
        public static Uri getRadioRecentlyItemsUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "radio_resently_items");
        }

        /**
         * The same table with an extra "deleteid" segment, kept as its own URI for deletes by id.
         */
        public static Uri getRadioRecentlyItemsIdUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "radio_resently_items/deleteid");
        }

        /**
         * radio_resently_items
         */
        public static final String DATE_LISENED = "date_listened";
        public static final String MUSICINFOID = "musicinfoid";
        public static final String CHANNELNAME = "channelname";
        public static final String MID1 = "mid1";
        public static final String MID2 = "mid2";
        public static final String TRACKNAME = "trackname";
        public static final String IMAGEURL = "imageurl";
    }

    /**
     * Columns of the log table.
     */
    public static final class LogDataColumns implements BaseColumns {
        public static Uri getLogDataUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "log_datas");
        }

        /**
         * The date the entry was added to the database
         */
        public static final String ADDED_TIME = "added_time";
        public static final String LOG_DATA = "log_data";
        public static final String ACTION = "action";
    }

    /**
     * Columns of the gis table. It shares the ADDED_TIME column name with the log table.
     */
    public static final class GisDataColumns implements BaseColumns {
        public static Uri getGisDataUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/" + "gis_datas");
        }

        /**
         * The date the entry was added to the database
         */
        public static final String ADDED_TIME = "added_time";
        public static final String GIS_DATA = "gis_data";
    }

    /**
     * Columns of the local music directory table. SAVE_PATH uses the same "save_path" name as
     * MusicInfoColumns, so the two tables can be matched on it.
     */
    public static final class MusicPathColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/"
                    + "local/musicpath");
        }

        /**
         * The path of local music
         */
        public static final String SAVE_PATH = "save_path";

        /**
         * Number of music for this path
         */
        public static final String NUMBER_OF_TRACKS = "number_of_tracks";
    }

    /**
     * Columns for the artist content provider.
     */
    public static final class ArtistColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/"
                    + "local/artist");
        }

        /**
         * The name of the artist
         */
        public static final String ARTIST = "artist";

        /**
         * A key calculated from the ARTIST, used for searching, sorting and
         * grouping
         */
        public static final String ARTIST_KEY = "artist_key";

        /**
         * This column will store the image path in phone's sdcard
         */
        public static final String ARTIST_IMAGE = "artist_image";

        /**
         * Number of music for this artist
         */
        public static final String NUMBER_OF_TRACKS = "number_of_tracks";
    }

    /**
     * Columns for the album content provider.
     */
    public static final class AlbumColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/"
                    + "local/album");
        }

        /**
         * The name of the album
         */
        public static final String ALBUM = "album";

        /**
         * The artist whose songs appear on this album
         */
        public static final String ARTIST = "artist";

        /**
         * The number of songs on this album
         */
        public static final String NUMBER_OF_TRACKS = "number_of_tracks";

        /**
         * A key calculated from the ALBUM, used for searching, sorting and
         * grouping
         */
        public static final String ALBUM_KEY = "album_key";

        /**
         * This column will store the image path in phone's sdcard
         */
        public static final String ALBUM_IMAGE = "album_image";
    }

    /**
     * Columns of playlist members. The rows sit under one playlist's URI, and their default order
     * is PLAY_ORDER.
     */
    public static final class PlaylistMemberColumns implements BaseColumns {

        /**
         * Convenience method to move a playlist item to a new location
         */
        public static final boolean moveItem(ContentResolver res,
                long playlistId, long from, long to) {
            Uri uri = getContentUri(playlistId).buildUpon()
                    .appendEncodedPath(String.valueOf(from))
                    .appendQueryParameter("move", "true").build();
            ContentValues values = new ContentValues();
            values.put(PLAY_ORDER, to);
            // Returns true when at least one row was updated, and false when nothing matched.
            return res.update(uri, values, null, null) != 0;
        }

        /**
         * The content:// style URL for a table or URI that contains playlist
         * members
         */
        public static final Uri getContentUri(long playlistId) {
            // playlistId is added to the path without any check, so a negative id gives a URI that
            // contains a minus sign.
            return Uri
                    .parse(CONTENT_AUTHORITY + "/"
                            + "playlists" + "/" + playlistId + "/members");
        }

        /**
         * The ID of the playlist
         */
        public static final String PLAYLIST_ID = "playlist_id";

        /**
         * The order within the playlist.
         */
        public static final String PLAY_ORDER = "play_order";

        /**
         * The ID of the track being referenced
         */
        public static final String MUSIC_ID = "music_id";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = PLAY_ORDER;
    }

    /**
     * Columns of the playlist table. Each member row points back here through
     * PlaylistMemberColumns.PLAYLIST_ID.
     */
    public static final class PlaylistColumns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY + "/"
                    + "playlists");
        }

        /**
         * The name of the playlist
         */
        public static final String NAME = "name";

        /**
         * The data stream for the playlist file
         */
        public static final String DATA = "_data";

        /**
         * The date the playlist was added to the database
         */
        public static final String DATE_ADDED = "date_added";

        /**
         * The date the playlist was last modified
         */
        public static final String DATE_MODIFIED = "date_modified";

    }
}
