package com.baidu.music.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;

public class AboutActivity extends Activity {

	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_about_layout);

		titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText(R.string.software_about_title);

		leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);

		String version = EnvironmentUtilities.getVersionName(this.getApplicationContext());

		StringBuilder content = new StringBuilder();
		
		String strSharing = "千千静听（示例音乐版）";
		content.append("\n");
		content.append(strSharing + " v" + version);
		content.append("\n");
		content.append("\n");
		content.append("示例公司 版权所有");
		content.append("\n");
		content.append("\n");
		content
				.append("        强劲播放引擎，注入全新能量。音乐之路，从此精彩无限，一路向前。");

		content.append("\n");
		content.append("\n");
		content.append("        本软件在使用过程中产生的网络流量，由运营商收取。");
		content.append("千千静听手机版的服务协议详情见");
		// len marks where the linked name starts. The appended text "千千静听手机版服务协议。\n" is 13 chars,
		// and the span ends at length minus 2. So it covers the 11-char name and leaves out the
		// "。" and the newline.
		int len = content.length();
		content.append("千千静听手机版服务协议。\n");

		final String AGREEMENT_URL = "http://music.example/help/agreement.html";
		TextView about_info = (TextView) findViewById(R.id.about_info);
		SpannableString ss = new SpannableString(content.toString());
		ss.setSpan(new URLSpan(AGREEMENT_URL), len, content.length() - 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		about_info.setText(ss);
		// Without LinkMovementMethod the URLSpan is drawn but taps do nothing.
		about_info.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
