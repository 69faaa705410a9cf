/*
 * Checks an incoming share broadcast step by step and hands whatever passes to ShareManager.
 * onReceive reads the extras, decrypts each one with Crypto, and drops messages that come from its
 * own package or are not addressed to it. It then rejects any timestamp already seen by calling
 * recordTimestamp, which keeps a short semicolon-joined history in share.json in the app files
 * directory, using joinWithSemicolon to build it. A message that passes every check becomes a
 * ShareData carrying the action, the sender package and a string map parsed from the JSON data
 * extra.
 */
package com.baidu.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收其它应用发送的分享广播，校验来源、接收方和时间戳后分发分享数据
 */
public class ShareReceiver extends BroadcastReceiver {
	/**
	 * Joins the list with semicolons and no trailing one: ["10", "20"] gives "10;20", and an empty
	 * list gives an empty string; recordTimestamp later splits the result back on ";".
	 */
	static private String joinWithSemicolon(ArrayList<String> arr) {
		int size = arr.size();
		String retStr = new String();
		for (int i = 0; i < size; ++i) {
			retStr += arr.get(i) + ";";
		}
		if (retStr.length() > 0) {
			retStr = retStr.substring(0, retStr.length() - 1);
		}
		return retStr;
	}

	/**
	 * 将时间戳记录到 share.json，已记录过的时间戳返回 false
	 */
	private static boolean recordTimestamp(Context context, long time) {
		// Stays true when the files directory is missing, so the message is let through without a
		// repeat check.
		boolean ret = true;
		File dir = context.getFilesDir();
		if (null != dir && dir.exists() && dir.isDirectory()) {
			ret = false;
			String timestamp = time + "";
			String path = dir.getAbsolutePath() + "/share.json";
			File file = new File(path);
			try {
				FileInputStream fileInputStream = null;
				FileWriter fileWriter = null;
				JSONObject object = null;
				ArrayList<String> container = new ArrayList<String>();
				if (file.exists()) {
					fileInputStream = new FileInputStream(file);
					int length = (int) file.length();
					byte[] buffer = new byte[length];
					fileInputStream.read(buffer);
					object = new JSONObject(new String(buffer));
					String recvdTimestamp = object.optString("timestamp");
					if (ShareData.isNotEmpty(recvdTimestamp)) {
						String[] times = recvdTimestamp.split(";");
						if (times.length > 0) {
							int size = times.length;
							for (int i = 0; i < size; ++i) {
								container.add(times[i]);
								// A match means this timestamp was delivered before, so the
								// broadcast is treated as a repeat and dropped.
								if (timestamp.equals(times[i])) {
									container.clear();
									return false;
								}
							}
							// Caps the history at 15 entries including the new one: with 15
							// stored, pos is 0 and one entry is removed; with 17 stored, pos is -2
							// and three are removed, leaving 14 before the new one is added. The
							// entries are strings, so the sort below orders them as strings before
							// the first ones are dropped.
							int pos = 15 - size;
							if (pos <= 0) {
								// 超过总数15份的时候，将前面的部分剔除
								Collections.sort(container);
								int count = -pos + 1;
								for (int i = 0; i < count; ++i) {
									container.remove(0);
								}
							}
						}
					}
					file.deleteOnExit();
				}

				// Reached for a first-time timestamp, including when the file did not exist or had
				// no timestamp key; the whole file is rewritten with the kept list plus the new
				// value.
				ret = true;
				container.add(timestamp);
				object = new JSONObject();
				object.put("timestamp", joinWithSemicolon(container));
				fileWriter = new FileWriter(file);
				fileWriter.write(object.toString());
				fileWriter.flush();
				fileWriter.close();
			} catch (Exception e) {
				// Any read, parse or write failure lets the message through instead of blocking
				// it.
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The do/while(false) block lets each failed check break out and skip publishing; the
			// outer catch swallows any Throwable so nothing escapes onReceive.
			do {
				String intentAction = intent.getAction();
				// 暂时匹配一种行为
				if (null != intentAction
						&& !intentAction.equals("baidu.intent.action.SHARE")) {
					// Only a non-null action that differs is rejected; an intent with no action
					// goes on to the extra checks.
					break;
				}

				Bundle bundle = intent.getExtras();
				if (null == bundle) {
					break;
				}

				String action = bundle.getString("action");
				if (!ShareData.isNotEmpty(action)) {
					break;
				}

				action = Crypto.decrypt(context, action);
				if (!ShareData.isNotEmpty(action)) {
					break;
				}

				// 来源与自己本身的不接受
				String from = bundle.getString("from");
				if (!ShareData.isNotEmpty(from)) {
					break;
				}
				String packageName = context.getPackageName();
				from = Crypto.decrypt(context, from);
				if (!ShareData.isNotEmpty(from)
						|| (ShareData.isNotEmpty(packageName) && packageName
								.equals(from))) {
					break;
				}
				// 不是自己要接收包名时，不接受
				String name = bundle.getString("receiver");
				// A missing receiver extra means any package may accept the message; when present,
				// the decrypted value is a semicolon list and this package name must equal one of
				// its entries exactly.
				if (null != name) {
					name = Crypto.decrypt(context, name);
					if (!ShareData.isNotEmpty(name)) {
						break;
					}
					String[] names = name.split(";");
					if (null != names) {
						boolean match = false;
						int count = names.length;
						for (int i = 0; i < count; ++i) {
							if (packageName.equals(names[i])) {
								match = true;
								break;
							}
						}
						if (!match) {
							break;
						}
					}
				}

				// 必须具有时间戳
				String timeStamp = bundle.getString("timestamp");
				if (!ShareData.isNotEmpty(timeStamp)) {
					break;
				}
				long time;
				try {
					// A parse failure or a null decrypt result both land in the catch and drop the
					// message.
					time = Long.parseLong(Crypto.decrypt(context, timeStamp));
				} catch (Exception e) {
					break;
				}
				// Runs after every other filter, so rejected broadcasts never add entries to
				// share.json.
				if (!recordTimestamp(context, time)) {
					break;
				}

				Map<String, String> datas = new HashMap<String, String>();
				String ret = bundle.getString("data");
				if (ShareData.isNotEmpty(ret)) {
					ret = Crypto.decrypt(context, ret);
					if (ShareData.isNotEmpty(ret)) {
						try {
							// Every value is read with getString; if parsing fails part way, the
							// keys already copied stay in the map and publishing still goes ahead.
							JSONObject desObj = new JSONObject(ret);
							Iterator<String> keys = desObj.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = desObj.getString(key);
								datas.put(key, value);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// 事件分发
				ShareData data = new ShareData();
				data.action = action;
				data.from = from;
				data.data = datas;
				ShareManager.from(context).publish(data);
			} while (false);
		} catch (Throwable ex) {
		}
	}
}
