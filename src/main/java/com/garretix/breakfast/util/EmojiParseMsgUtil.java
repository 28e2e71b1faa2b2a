/*
 * Replaces each angle-bracketed hex code point in a message with the character it names and leaves
 * other text unchanged.
 */
package com.garretix.breakfast.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParseMsgUtil {
	/** Emoji在文字中写作 < 十六进制码点 >，如 <1f600> */
	private static final Pattern EMOJI = Pattern.compile("<([0-9a-fA-F]{4,6})>");

	/**
	 * 将Emoji从 < EmojiStr > 转为原始字符
	 */
	public static String convertToMsg(String msg) {
		Matcher m = EMOJI.matcher(msg);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Character.toChars gives two UTF-16 units for code points above ffff, such as 1f600,
			// and throws for a value beyond 10ffff.
			m.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
