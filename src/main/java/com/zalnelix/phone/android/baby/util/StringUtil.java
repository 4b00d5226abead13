package com.zalnelix.phone.android.baby.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for status text: converting face codes to the Kaixin "(#...)" form, validating and
 * parsing numbers, hashing to hex, and cutting an img src out of markup.
 */
public class StringUtil {
	public static final HashMap<String, String> faces_renren_kaixin_mapping = new HashMap<String, String>();
	static{
		faces_renren_kaixin_mapping.put("(哭)", "(#大哭)");
		faces_renren_kaixin_mapping.put("(可爱)", "(#小可爱)");
		faces_renren_kaixin_mapping.put("(生气)", "(#愤怒)");
		faces_renren_kaixin_mapping.put("(调笑)", "(#坏笑)");
		faces_renren_kaixin_mapping.put("(住嘴)", "(#闭嘴)");
		faces_renren_kaixin_mapping.put("(惊恐)", "(#骷髅)");
		faces_renren_kaixin_mapping.put("(生病)", "(#可怜)");
	}
	
	public static String getFirstMatch(String text, String pattern){
		String temp = null;
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(text);
		// Returns null when nothing matches. Only the first match is returned.
		if(m.find())temp = m.group();
		return temp;
	}
	
	public static String parseKaixinFaces(String status){
		// Matches one parenthesised run of word characters or CJK ideographs U+4E00 to U+9FA5,
		// e.g. "(abc)". The inner [..] is a union of the two sets.
		Pattern pattern = Pattern.compile("\\([\\w[\\u4e00-\\u9fa5]]+\\)");
		Matcher m = pattern.matcher(status);
		StringBuilder sb = new StringBuilder();
		int end = 0;
		while(m.find()){
			int start = m.start();
			String key = m.group();
			
			// Text between the previous match end and this match start is copied unchanged before
			// the replacement.
			if(faces_renren_kaixin_mapping.containsKey(key))sb.append(status.substring(end, start)).append(faces_renren_kaixin_mapping.get(key));
			else{
				// A face not in the mapping keeps its name and gets "#" after the opening
				// parenthesis: "(abc)" becomes "(#abc)".
				key = new StringBuilder(key.substring(0, 1)).append("#").append(key.substring(1)).toString();
				sb.append(status.substring(end, start)).append(key);
			}
			end = m.end();
		}
		// Appends the tail after the last match. With no match the status comes back unchanged.
		sb.append(status.substring(end));
		return sb.toString();
	}
	
	/**
	 * 判断字符串是否可用(非null且非空白)
	 * @return true 可用,false 不可用
	 */
	public static boolean valid(String str){
		return valid(str,false);
	}
	
	/**
	 * 判断字符串是否可用
	 * @param cs 是否把"null"字符串(忽略大小写)视为不可用
	 * @return true 可用,false 不可用
	 */
	public static boolean valid(String str,boolean cs){
		// Whitespace-only strings are invalid. The "null" comparison uses the untrimmed string.
		return str != null 
				&& !"".equals(str.trim()) 
				&& (cs == false || !"null".equalsIgnoreCase(str));
	}
	
	/**
	 * 字符串是否代表一个double类型
	 */
	public static boolean isDouble(String str){
		// Digits with at most one dot, and at least one digit. A sign or exponent ("-1", "1e5") is
		// rejected, and the default is returned.
		return valid(str,true)?str.matches("\\d+\\.?\\d*|\\.\\d+"):false;
	}

	/**
	 * 字符串是否代表一个Integer类型
	 */
	public static boolean isInteger(String str){
		return valid(str,true)?str.matches("[\\d]+"):false;
	}
	
	/**
	 * 转换double类型
	 */
	public static double parseDouble(String str, double def){
		return isDouble(str)?Double.parseDouble(str):def;
	}
	
	/**
	 * 转换integer类型
	 */
	public static int parseInteger(String str, int def){
		// Digits only. A digit string beyond int range passes the check, and gives def as well.
		try{return isInteger(str)?Integer.parseInt(str):def;}catch(NumberFormatException e){return def;}
	}
	
	/**
	 * 加密(使用默认UTF-8编码,MD5算法加密)
	 */
	public static String encrypt(String src){
		return encrypt(src,"UTF-8","MD5");
	}
	
	/**
	 * 加密
	 *@param src 加密原文
	 *@param encoding 编码 (default:UTF-8)
	 *@param method 加密方式 支持 MD5,SHA-1
	 *@return	如果编码不支持,抛出IllegalArgumentException.
	 *				 如果加密方式不支持,抛出IllegalArgumentException.
	 */
	public static String encrypt(String src,String encoding,String method){
		MessageDigest md = null;
		// The method name is compared case-sensitively, so "md5" throws IllegalArgumentException
		// before any hashing.
		if("MD5".equals(method))try{md=java.security.MessageDigest.getInstance("MD5");}catch(NoSuchAlgorithmException nse){}
		else if("SHA-1".equals(method))try{md=java.security.MessageDigest.getInstance("SHA-1");}catch(NoSuchAlgorithmException nse){}
		else throw new IllegalArgumentException("Only MD5 or SHA-1 supported.");
		try{
			// A null or blank encoding falls back to UTF-8.
			md.update(src.getBytes(valid(encoding)?encoding:"UTF-8"));
			byte[] bytes=md.digest();
			return bytesToString(bytes);
		}catch(UnsupportedEncodingException ue){
			throw new IllegalArgumentException("UnsupportedEncoding:"+encoding);
		}
	}
	

	/**
	 * byte[]转字符串
	 */
	public static String bytesToString(byte[] bytes){
		StringBuilder md5StrBuff = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The & 0xFF turns the signed byte into 0..255 (-1 gives "ff"). A one-digit result is
			// zero-padded, 10 gives "0a", so the output is always two chars per byte: 32 for MD5,
			// 40 for SHA-1.
			String stmp = Integer.toHexString(bytes[i] & 0xFF);
			if (stmp.length() == 1)md5StrBuff.append("0").append(stmp);
			else md5StrBuff.append(stmp);
		}
		return md5StrBuff.toString().toLowerCase();
	}

    /**
     * Returns the stack trace for the given Throwable instance as a String
     * @param t Throwable to get the stack trace from
     * @return The stack trace as a String
     */
    public static String getThrowableStackTrace(Throwable t) {
		if (t == null) {
			return "";
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		// Flush before reading the buffer so the whole trace is in the StringWriter.
		pw.flush();

		String s = sw.getBuffer().toString();
		pw.close();

		return s;
	}
    
    public static String escapeNull(String stringExtra){
    	return stringExtra == null || "null".equalsIgnoreCase(stringExtra) ? "" : stringExtra;
    }
    
    /**
     * 得到富文本中的图片信息
     */
	public static String getImgSrc(String src_content){
		String[] tmp = null;
		// Single-quoted src is tried first. Only the first src attribute is used, up to its
		// closing quote.
		if(src_content.contains("src='")){
			tmp = src_content.split("src='")[1].split("'");
		}else if(src_content.contains("src=\"")){
			tmp = src_content.split("src=\"")[1].split("\"");
		}
		// Markup without a quoted src gives null.
		return tmp == null ? null : tmp[0];
	}

	/**
	 * MD5 of the bytes as lowercase hex.
	 */
	public static String getMD5(byte[] src){
		try{
			return bytesToString(MessageDigest.getInstance("MD5").digest(src));
		}catch(NoSuchAlgorithmException nse){
			throw new IllegalArgumentException(nse);
		}
	}

	/**
	 * 判断是否为合法的邮箱地址
	 */
	public static boolean isValidAddress(String address){
		return valid(address) && address.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 用分隔符连接字符串数组，null 得 null
	 */
	public static String join(String[] arr, String sep){
		if(arr == null)return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			if(i > 0)sb.append(sep);
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	/**
	 * 把秒数时间戳按 pattern 格式化，不是数字时得 ""
	 */
	public static String timeStamp2Date(String seconds, String pattern){
		if(!isInteger(seconds))return "";
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
	}
}
