package com.cyrero.movebond.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyrero.movebond.AndroidApplication;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	private static final String TAG = "StringUtil";

	/**
	 * @Description: removes leading and trailing spaces
	 * @param str
	 * @return
	 */
	public static String sideTrim(String str) { 
		if(str == null || str.length() == 0){
			return str;
		}
		
		// The pattern matches only ASCII spaces, not tabs, and can match empty, so lookingAt
		// always succeeds. Trailing spaces are removed by reversing the string and stripping
		// leading ones, e.g. "  ab " gives "ab".
		Pattern p = Pattern.compile("[ ]*+",Pattern.CASE_INSENSITIVE);
		String flipStr = new StringBuffer(str).reverse().toString();
		Matcher matcher = p.matcher(flipStr); 
		if (matcher.lookingAt()) { 
			flipStr = flipStr.substring(matcher.end());
			str = new StringBuffer(flipStr).reverse().toString();
		}

		matcher = p.matcher(str); 
		if (matcher.lookingAt()) { 
			str = str.substring(matcher.end());
		}

		return str;
	}
	
	/**
	 * Description: replaces the HTML entities &amp;, &lt;, &gt; and &quot;
	 * @param str
	 * @return
	 */
	public static String replaceSpecialCharacters(String str){
		if(str == null || str.length() == 0){
			return str;
		}
		
		// &amp; is replaced last, so "&amp;lt;" ends up as "&lt;" rather than "<".
		String strDest = str.replaceAll("&lt;", "<");
		strDest = strDest.replaceAll("&gt;", ">");
		strDest = strDest.replaceAll("&quot;", "\"");
		strDest = strDest.replaceAll("&amp;","&");
		return strDest;
	}

	/**
	 * @Description: escapes double quotes with a backslash
	 * @param destStream
	 * @return
	 */
	public static String replaceSpaceCharacters(String destStream) {
		if( destStream != null && destStream.length() != 0){
			// The regex matches a quote and the replacement inserts a literal backslash before it,
			// e.g. a"b becomes a\"b.
			destStream = destStream.replaceAll(      "\\\"", "\\\\\"" );
			LogUtil.d(TAG, "destStream : " + destStream);
		}
		return destStream;
	}

	private static final String mHexStr = "0123456789ABCDEF";
	private static final char[] mChars = mHexStr.toCharArray();

	/**
	 * @Description: checks for an even-length hex string of at least two digits, spaces ignored
	 * @param str
	 * @return
	 */
	public static boolean checkHexStr(String str){
		// A null str throws. Spaces anywhere are dropped, e.g. "0a 1B" passes and "ABC" fails.
		String destStr = str.toString().trim().replace(" ", "").toUpperCase(Locale.US);
		int len = destStr.length();

		do{
			if( len <= 1 || len % 2 != 0){
				return false;
			}

			for( int i = 0; i < len; i++ ){
				if( !mHexStr.contains(destStr.substring(i,i+1) ) ){
					return false;
				}
			}

			return true;
		}while(false);
	}

	/**
	 * 
	 * str 2 hexStr
	 * 
	 * @param str
	 * @return
	 */
	public static String str2HexStr(String str) {

		StringBuilder result = new StringBuilder();
		// getBytes uses the platform default charset. Each byte becomes two uppercase digits
		// separated by spaces, e.g. "AB" gives "41 42".
		byte[] data = str.getBytes();
		for(int i = 0; i < data.length; i ++){
			int value = (int)data[i]& 0xff;
			result.append(mChars[value >> 4]);
			result.append(mChars[data[i] & 0x0f]);
			result.append(' ');
		}
		return result.toString().trim();
	}

	/**
	 * 
	 * hexStr 2 str
	 * 
	 * @param hexStr
	 * @return
	 */
	public static String hexStr2Str(String hexStr) {
		hexStr = hexStr.toString().trim().replace(" ", "").toUpperCase(Locale.US);
		char[] hexs = hexStr.toCharArray();
		// An odd trailing digit is dropped, e.g. "41 42" gives "AB".
		byte[] bytes = new byte[hexStr.length() / 2];
		int n;

		for (int i = 0; i < bytes.length; i++) {
			n = mHexStr.indexOf(hexs[2 * i]) << 4;
			n = ((n | mHexStr.indexOf(hexs[2 * i + 1])) & 0xff);
			bytes[i] = (byte) n;
		}
		return new String(bytes);
	}

	/**
	 * 
	 * @Description: byte 2 hexStr
	 * 
	 * @param bytes
	 * @param cnt
	 * @return
	 */
	public static String byte2HexStr(byte[] bytes, int cnt) {

		StringBuilder result = new StringBuilder();
		int value;
		// cnt must not exceed bytes.length. The output has no separators, e.g. {0x0A, 0xFF} with
		// cnt 2 gives "0AFF".
		for(int i = 0; i < cnt ; i++ ){
			value = (int)bytes[i]& 0xff;
			result.append(mChars[value >> 4]);
			result.append(mChars[bytes[i] & 0x0f]);
		}
		return result.toString().trim().toUpperCase(Locale.US);
	}

	/**
	 * 
	 * @Description: hexStr 2 byte
	 *
	 * @param hexStr
	 * @return
	 */
	public static byte[] hexStr2Bytes(String hexStr) {
		hexStr = hexStr.trim().replace(" ", "").toUpperCase(Locale.US);
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// A non-hex pair makes Integer.decode throw NumberFormatException.
			bytes[i] = (byte) (Integer.decode(
					"0x" + hexStr.substring(i * 2, i * 2 + 1)
					+ hexStr.substring(i * 2 + 1, i * 2 + 2)) & 0xFF);
		}
		return bytes;
	}

	/**
	 * 
	 * @Description: Str 2 Unicode
	 *
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static String strToUnicode(String str) throws Exception{
		StringBuilder strBuilder = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String hex = Integer.toHexString(c);
			// every escape carries four hex digits
			while (hex.length() < 4) {
				hex = "0" + hex;
			}

			strBuilder.append("\\u").append(hex);
		}

		return strBuilder.toString();
	}

	/**
	 * 
	 * @Description: Unicode 2 Str
	 *
	 * @param unicode
	 * @return
	 */
	public static String unicodeToString(String unicode) {
		int len = unicode.length() / 6;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			String strTemp = unicode.substring(i * 6, 6 * (i + 1)); 
			String strChar = strTemp.substring(2, 4);
			int intTemp = Integer.valueOf(strChar, 16);
			intTemp = intTemp << 8;
			strChar = strTemp.substring(4);
			intTemp = intTemp | Integer.valueOf(strChar, 16);
			sb.append(new String(Character.toChars(intTemp)));
		}
		
		return sb.toString();
	}
	
	private static DisplayMetrics mMetrics;
	/**
	 * @Description: converts a dip value to pixels
	 * @param offsetHeight
	 * @return
	 */
	public static float getDip(int offsetHeight) {
		// Display metrics are looked up once and cached for later calls.
		if( mMetrics == null){
			mMetrics = AndroidApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
		}
		if( mMetrics != null){
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  offsetHeight, mMetrics);
		}else{
			// Without metrics, the dip value is returned unchanged as pixels.
			return offsetHeight;
		}
	}
	
	public String utfToString(byte[] bs) {
		String s = null;
		try {
			s = new String(bs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}
	
}
