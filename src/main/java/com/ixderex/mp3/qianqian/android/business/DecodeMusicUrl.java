/*
 * Reverses a hex string, turns each digit pair into one char and XORs it with the key used
 * cyclically; input of odd length yields an empty string.
 */
package com.ixderex.mp3.qianqian.android.business;

import java.io.UnsupportedEncodingException;

public class DecodeMusicUrl {

	public static final String key = "ttencode)%!$";
	/**
	 * 十六进制字符转数值
	 */
	public static char ASCToC16(char c) {
		return (char) ((c >= 'a') ? (c - 97 + 10) : (c - 48));
	}

	/**
	 * 解密: 字符串反转后每两位还原为一个字符, 再与 key 异或
	 */
	public static String decode(String key, String code) {
		if (code.length() % 2 == 0) {
			int i = 0, j = 0;
			char t;
			char[] P = new char[code.length() / 2];
			StringBuilder bp = new StringBuilder(code);
			String p = bp.reverse().toString();

			for (; i < (code.length() / 2); i++)

			{
				// In the reversed text the first digit of a pair is the low nibble, so the pair
				// "61" gives 6 + (1 << 4) = 22.
				t = (char) ((ASCToC16(p.charAt(j++))) + (ASCToC16(p.charAt(j++)) << 4));

				t = (char) (t ^ key.charAt((i % key.length())));
		
				P[i] = t;
			}
			String P2 = new String(P);
			try {
				P2 = new String(P2.getBytes("iso8859-1"), "");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			return P2;
		} else {
           return "";
		}
	}

}
