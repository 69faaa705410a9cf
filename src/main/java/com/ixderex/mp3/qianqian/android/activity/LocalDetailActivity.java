/*
 * Reads one row of the music info provider, chosen by the id in the track_id extra, and fills six
 * text views with labelled values. A null cursor returns at once, and a row that isn't found
 * leaves the layout's own texts.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.FilenameUtils;

import java.util.Locale;

/**
 * @ClassName: LocalDetailActivity
 * @Description:歌曲详情. Title, artist, album, format, size and path of the local song whose music
 * info _id comes in the "track_id" extra.
 */
public class LocalDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_detail_layout);
		((TextView) findViewById(R.id.title_bar_title)).setText("歌曲详情");
		((ImageButton) findViewById(R.id.title_bar_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Defaults to -1 when the extra is absent; the uri still gets that -1 appended.
		long id = getIntent().getLongExtra("track_id", -1);
		// The indexes 0 to 5 used below follow this order.
		String[] cols = new String[] { "title", "artist", "album", "mime_type", "_size", "_data" };
		Cursor c = new LocalController(this).query(
				ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), id), cols, null, null, null);
		if (c == null) {
			return;
		}
		// An empty cursor leaves the views unchanged, but the cursor is still closed.
		if (c.moveToFirst()) {
			String artist = c.getString(1);
			String album = c.getString(2);
			String path = c.getString(5);
			// Lossless files found by the folder scan have no mime type; their extension names the
			// format.
			String format = c.getString(3);
			if (format == null || format.length() == 0) {
				format = FilenameUtils.getExtension(path);
			}
			setText(R.id.local_trackname_info, "歌名: " + c.getString(0));
			// Null or the "<unknown>" marker shows the unknown-artist label; an empty string is
			// shown as it is.
			setText(R.id.local_artist_info, "歌手: "
					+ (artist == null || artist.equals("<unknown>") ? "未知歌手" : artist));
			setText(R.id.local_album_info, "专辑: "
					+ (album == null || album.equals("<unknown>") ? "未知专辑" : album));
			setText(R.id.local_fomart_info, "格式: " + format);
			// _size bytes divided by 1048576 with two decimals, so 5242880 gives 5.00M; Locale.US
			// keeps the decimal point a dot.
			setText(R.id.local_filesize_info,
					String.format(Locale.US, "大小: %.2fM", c.getLong(4) / (1024f * 1024f)));
			setText(R.id.local_file_path, "路径: " + path);
		}
		// Reached both with and without a row, so the cursor is always closed here.
		c.close();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
