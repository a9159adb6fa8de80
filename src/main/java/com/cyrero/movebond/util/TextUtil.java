/*
 * Collects static helpers that accept null: emptiness and blankness checks for collections, maps,
 * arrays and character sequences, minimum-length checks, equality and trimming. It also reads a
 * stream into a string and renders a Throwable's message and stack frames as text.
 */
package com.cyrero.movebond.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

public class TextUtil{

	public static final String TAG = TextUtil.class.getSimpleName();

	public static boolean isEmpty(Collection col){
		return col == null || col.isEmpty();
	}

	public static boolean isEmpty(Map map){
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Object[] arr){
		return arr == null || arr.length <= 0;
	}

	public static boolean isEmpty(int[] arr){
		return arr == null || arr.length <= 0;
	}

	public static boolean isEmpty(CharSequence cs){
		return cs == null || cs.length() <= 0;
	}

	public static boolean isBlank(CharSequence cs){
		// trim() removes leading and trailing characters up to and including the space character,
		// so "  " and "\t\n" count as blank, as do "" and null.
		return  cs == null || cs.toString().trim().length() <= 0;
	}

	public static boolean isLeast(Object[] arr,int least){
		// False for null, so isLeast(null, 0) is false while an empty array passes a least of 0.
		return arr != null && arr.length >= least;
	}

	public static boolean isLeast(int[] arr,int least){
		return arr != null && arr.length >= least;
	}

	public static boolean isEquals(Object op1,Object op2){
		// Two nulls are equal, and a null first argument never has equals called on it.
		return op1 == null ? op2 == null : op1.equals(op2);
	}

	public static String trim(CharSequence cs){
		return cs == null ? null : cs.toString().trim();
	}


	/**
	 * Reads until end of stream without closing it, in chunks of up to 4096 bytes. All bytes read are
	 * decoded together with the platform default charset.
	 */
	public static String inputStream2String(InputStream in) throws IOException{
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int length = -1;
		byte[] bytes = new byte[1024 * 4];
		while( ( length = in.read(bytes) ) != -1 ){
			sb.write(bytes, 0, length);
		}
		return sb.toString();
	}


	private static int getShort(byte[] data) {
		// Big-endian: the first byte is sign-extended and the second masked to 0..255, so {0x01,
		// 0x02} gives 258 while {0xFF, 0x00} gives -256; arrays shorter than two bytes throw.
		return (data[0] << 8) | (data[1] & 0xff);
	}

	public static String getExceptionStackTrace(Throwable e) {
		if(e==null){
			return "null";
		}else{
			// String.valueOf turns a null message into the text "null"; the message line ends in
			// "\n" and each stack frame line in "\r\n".
			StringBuilder sb = new StringBuilder(String.valueOf(e.getMessage()));
			sb.append("\n");
			StackTraceElement[] elements = e.getStackTrace();
			for (StackTraceElement stackTraceElement : elements) {
				sb.append(stackTraceElement.toString());
				sb.append("\r\n");
			}
			return sb.toString();
		}
	}
}
