/*
 * Checks strings against fixed formats: password rules, email, mobile and landline numbers, and
 * http addresses. It also classifies the mix of characters in a string and percent-encodes or
 * decodes text. Every regex check goes through match, which rejects null or empty input and
 * requires the whole string to match. The URL helpers log and return an empty string for null or
 * empty input or on any failure.
 */
package com.quaravex.android.util.string;

import android.net.Uri;

import com.quaravex.android.util.log.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringVerifyUtil {
	/**
	 * 是否包含特殊字符 不包含空格
	 */
	final static String regEx = "`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？";

	/**
	 * 密码验证
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isPassword(String text) {
		if (text != null) {
			// Each lookahead rejects a string made only of letters, only digits, only the listed
			// symbols, or only two of those kinds. A match therefore needs all three kinds and no
			// other characters: abc123! passes and abc123 fails.
			String regex = "^(?![a-zA-Z]+$)(?!\\d+$)(?![!@#$%^&*_-]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z!@#$%^&*_-]+$)(?![\\d!@#$%^&*_-]+$)[a-zA-Z\\d!@#$%^&*_-]+$";
			return match(regex, text);
		}
		return false;
	}
	
	public static boolean passwordPolicy(String text) {
		// The default minimum length is 6.
		return passwordPolicy(text, 6);
	}

	/**
	 * 密码策略，至少不能少于+passwordLength的长度 至少要包含数字，特殊符号以及字母
	 * 
	 * @param text
	 * @param passwordLength
	 * @return
	 */
	public static boolean passwordPolicy(String text, int passwordLength) {
		boolean isQualified = false;
		boolean isDigital = false;
		boolean isEtter = false;
		boolean isSpecialCharacters = false;
		if (text == null) {
			return isQualified;
		}
		if (text.length() < passwordLength) {
			return isQualified;
		}
		else {
			isQualified = true;
			// Character.isLetter also accepts Chinese characters, so they count as letters here.
			// For example, ab12#x has length 6, digits, letters and a # from regEx, so it
			// qualifies.
			for (int i = 0; i < text.length(); i++) {
				String mChar = String.valueOf(text.charAt(i));
				if (Character.isDigit(text.charAt(i))) {
					isDigital = true;
				}
				if (Character.isLetter(text.charAt(i))) {
					isEtter = true;
				}
				if (regEx.contains(mChar)) {
					isSpecialCharacters = true;
				}
			}
			if (isQualified && isDigital && isEtter && isSpecialCharacters) {
				isQualified = true;
			}
			else {
				isQualified = false;
			}
		}
		return isQualified;
	}

	/**
	 * 判断邮箱是否合法
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isEmail(String text) {
		if (text != null) {
			// Only lowercase letters are allowed, so an address with capitals fails.
			String regex = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*$";
			return match(regex, text);
		}
		return false;
	}

	/**
	 * 验证手机号
	 */
	public static boolean isPhoneNo(String text) {
		if (text != null) {
			// Eleven digits: a 1, then one of 3 to 8, then nine more.
			String regex = "^[1][345678]\\d{9}$";
			return match(regex, text);
		}
		return false;
	}

	/**
	 * @description 验证座机号码
	 */
	public static boolean isTelePhoneNo(String text) {
		if (text != null) {
			// An optional prefix of 0 or + followed by 2 to 4 digits and a hyphen, then 7 or 8
			// digits; both 010-12345678 and 1234567 pass.
			String regex = "^(([0\\+]\\d{2,4}-)?\\d{7,8})?$";
			return match(regex, text);
		}
		return false;
	}

	/**
	 * 验证网址
	 */
	public static boolean isNetpage(String text) {
		if (text != null) {
			String regex = "http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
			return match(regex, text);
		}
		return false;
	}

	/**
	 * 1个汉字算两位，其他字符算一位；返回值表示字符组成类型
	 */
	public static int isAllChinese(String text) {
		// Result codes: 0 for null or when no case applies, 1 all Chinese, 2 all digits, 3 neither
		// Chinese nor digits, 4 Chinese mixed only with non-digit characters, 5 both Chinese and
		// digits. Later checks overwrite earlier ones.
		int flag = 0;
		int valueLength = 0;
		int length = 0;
		int intLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				String temp = text.substring(i, i + 1);
				if (temp.matches(chinese)) {
					valueLength += 2;
					length++;
				}
				else if (temp.matches("\\d+")) {
					valueLength++;
					intLength++;
				}
				else {
					valueLength++;
				}
			}
			// For 中a, length is 1 and valueLength is 3, so only the flag-4 test holds. For a1
			// there is a digit but no Chinese, so no test holds and the result stays 0.
			if (text.length() == length) {
				flag = 1;
			}
			if (text.length() == intLength) {
				flag = 2;
			}
			if (length == 0 && intLength == 0) {
				flag = 3;
			}
			if (text.length() < valueLength && length < text.length()
					&& intLength == 0) {
				flag = 4;
			}
			if (length > 0 && intLength > 0) {
				flag = 5;
			}
		}
		return flag;

	}

	private static boolean match(String regex, String text) {
		if (text == null || text.equals("")) {
			return false;
		}
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	/**
	 * 函数功能说明：字符串 URLDecoded 转换
	 *
	 * @param text
	 * @return String 出错或为空时返回""
	 */
	public static String toURLDecoded(String text) {

		String returnStr = "";

		if (text != null && !text.equals("")) {
			try {
				// getBytes uses the default charset, which is UTF-8 on Android, so this step
				// leaves the text as it is. Uri.decode then turns %XX escapes back into
				// characters.
				returnStr = new String(text.getBytes(), "UTF-8");
				returnStr = android.net.Uri.decode(returnStr);// 汉字编码
			}
			catch (Exception e) {
				LogUtil.i("toURLDecoded error:" + text + e);
				returnStr = "";
			}
		}
		else {
			LogUtil.i("toURLDecoded error:" + text);
			returnStr = "";
		}

		return returnStr;
	}

	/**
	 * 函数功能说明：字符串 URLEncoded 转换
	 *
	 * @param text
	 * @return String 出错或为空时返回""
	 */
	public static String toURLEncoded(String text) {

		String returnStr = "";

		if (text != null && !text.equals("")) {

			try {

				returnStr = new String(text.getBytes(), "UTF-8");
				// Uri.encode percent-escapes every character except letters, digits and a few
				// unreserved marks.
				returnStr = android.net.Uri.encode(returnStr);
			}
			catch (Exception e) {
				LogUtil.i("toURLEncoded error:" + text + e);
				returnStr = "";
			}
		}
		else {
			LogUtil.i("toURLEncoded error:" + text);
			returnStr = "";
		}

		return returnStr;
	}
}
