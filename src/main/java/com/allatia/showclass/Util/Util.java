/*
 * Static helpers for request signing and the form params built around it, md5 hashing, a short
 * toast, Base64 list serialization, money rounding and dp/px conversion. Both param builders split
 * each k=v attribute into a param and append a sign param computed by sign from the same attribute
 * strings. sign sorts, joins and hashes those strings, so the signature and the params stay
 * consistent. SceneList2String and String2SceneList are inverses of each other.
 */
package com.allatia.showclass.Util;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.ab.http.AbRequestParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 公共工具：请求签名、md5、提示、列表缓存的序列化、金额和尺寸换算
 */
public class Util {

	public Util() {
	}

	/**
	 * 请求签名。Rule: sort the "k=v" strings, join them with '&', and md5 the UTF-8 bytes of that
	 * text (lower-case hex). An empty list signs the empty string.
	 */
	public static String sign(List<String> attributes) throws UnsupportedEncodingException {
		// Copies before sorting, so the caller's list keeps its order. Strings sort by UTF-16 code
		// unit, so "b=2" and "a=1" join as a=1&b=2 whatever order they were given in.
		List<String> sorted = new ArrayList<String>(attributes);
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sorted.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(sorted.get(i));
		}
		return md5(sb.toString().getBytes("UTF-8"));
	}

	/** md5 of the UTF-8 bytes of the text, as lower-case hex. */
	public static String md5(String text) {
		try {
			return md5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	private static String md5(byte[] bytes) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		byte[] hash = digest.digest(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			// Masking with 0xff makes each byte non-negative, and %02x pads it to two digits, so a
			// byte of 0x0a prints as 0a and each hash gives 32 hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 显示提示 */
	public static void getTip(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** The "k=v" attributes as form params (split at the first '='), plus ("sign", sign(attributes)). */
	public static List<NameValuePair> prepareABTASKparams(List<String> attributes)
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String attribute : attributes) {
			// Splits at the first '=', so "k=a=b" gives key k and value a=b. An attribute with no
			// '=' gives -1, and substring then throws StringIndexOutOfBoundsException.
			int i = attribute.indexOf('=');
			params.add(new BasicNameValuePair(attribute.substring(0, i), attribute.substring(i + 1)));
		}
		// The signature is computed from the raw attribute strings, not from the params, and is
		// appended last.
		params.add(new BasicNameValuePair("sign", sign(attributes)));
		return params;
	}

	/** The same params as prepareABTASKparams, for AbHttpUtil. */
	public static AbRequestParams preparemAbHttpUtilparams(List<String> attributes)
			throws UnsupportedEncodingException {
		AbRequestParams params = new AbRequestParams();
		for (String attribute : attributes) {
			int i = attribute.indexOf('=');
			params.put(attribute.substring(0, i), attribute.substring(i + 1));
		}
		params.put("sign", sign(attributes));
		return params;
	}

	/** 将列表序列化为Base64字符串（存入SharedPreferences）；元素须可序列化 */
	public static String SceneList2String(List<?> list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Every element must be Serializable, or writeObject throws NotSerializableException.
		out.writeObject(list);
		out.close();
		// Base64.DEFAULT inserts line breaks, and String2SceneList decodes with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/** 将SceneList2String得到的字符串还原为列表 */
	@SuppressWarnings("rawtypes")
	public static List String2SceneList(String text)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		byte[] bytes = Base64.decode(text.getBytes(), Base64.DEFAULT);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		// Unchecked cast, so a stored object that is not a List throws ClassCastException. A class
		// whose serialVersionUID changed since the data was written throws InvalidClassException.
		List list = (List) in.readObject();
		in.close();
		return list;
	}

	/** 金额保留两位小数（四舍五入） */
	public static String remain2num(BigDecimal money) {
		// HALF_UP rounds 2.345 to 2.35 and 2.344 to 2.34, and toString keeps trailing zeros, so 3
		// becomes 3.00.
		return money.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for non-negative input: 3 dp
		// at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px 转 dp */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 25 px at density 2 gives 12.5 + 0.5 = 13.
		return (int) (pxValue / scale + 0.5f);
	}
}
