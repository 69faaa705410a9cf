/*
 * Turns a hex string into text: the string is reversed and read in pairs of lowercase hex digits,
 * each pair becomes one char XORed with the key repeated over its length, and the chars are then
 * read back as bytes in the given charset; input of odd length gives an empty string.
 */
package com.ixderex.mp3.qianqian.android.business.xml;

import java.io.UnsupportedEncodingException;

public class UrlDecode {
	
	private static char ASCToC16(char x) {
		if (x >= 'a')
			x = (char) (x - 'a' + 10);
		else
			x = (char) (x - '0');
		return x;
	}

	public static String decode(String code, String str, String charSet) {
		String tempstr;
		String mstr = "";
		char mChar;
		char[] bts;
		int j;
		
		if (charSet == null || charSet.length() < 1) { 
			charSet = "";
		}
		
		if (str.length() % 2 == 0) {
			bts = new char[str.length() / 2];
			j = 0;
			tempstr = new StringBuilder(str).reverse().toString();
			for (int i = 0; i < str.length() / 2; i++) { 
				// 解码	 	      
				mChar = ASCToC16(tempstr.charAt(j++));
				// For input "13", the reversed "31" gives low nibble 3 and high nibble 1, so the
				// char is 0x13 before the XOR.
				bts[i] = (char) (mChar + (ASCToC16(tempstr.charAt(j++)) << 4));
				// 解密
				bts[i] ^= code.charAt(i % code.length());
			}
			mstr = new String(bts);
			try {
				mstr = new String(mstr.getBytes("iso8859-1"), charSet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else{
			mstr = "";
		}
		
		return mstr;
	}
}
