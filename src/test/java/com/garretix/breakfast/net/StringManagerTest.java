/*
 * Exercises StringManager's static helpers without a device. They turn JSON text into lists of
 * string maps, split query-style strings into URL-decoded maps, make MD5 hex digests, and unpack
 * the server's reply format of Base64 over URL-encoded JSON. Robolectric supplies
 * android.util.Base64 for the last test.
 */
package com.garretix.breakfast.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringManagerTest {

	@Test
	public void jsonGivesTheMapsTheScreensRead() {
		// Nested values come back as their JSON text, so the "burden" array is parsed again by a
		// second call. The number 7 and JSON null come back as the strings "7" and "null".
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson("[{\"code\":7,\"burden\":[{\"name\":\"egg\",\"content\":\"\"}]},{\"dishs\":null}]");
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).get("code"));
		assertEquals("egg", StringManager.getListMapByJson(list.get(0).get("burden")).get(0).get("name"));
		assertEquals("null", list.get(1).get("dishs"));

		// A lone object gives a one-element list, and a bare string inside an array is stored
		// under the empty key. Empty or malformed input gives an empty list rather than an
		// exception.
		assertEquals("x", StringManager.getListMapByJson("{\"welcome\":\"x\"}").get(0).get("welcome"));
		assertEquals("a", StringManager.getListMapByJson("[\"a\"]").get(0).get(""));
		assertTrue(StringManager.getListMapByJson("").isEmpty());
		assertTrue(StringManager.getListMapByJson("not json").isEmpty());
	}

	@Test
	public void getMapByStringSplitsAndUrlDecodes() {
		// "broken" has no "=" and "b=x=y" has two, so both pieces are dropped and only two entries
		// remain. The angle-bracketed code point comes back as a surrogate pair.
		Map<String, String> map = StringManager.getMapByString("a=1%202&%E5%90%8D=%E7%B2%A5<1f600>&broken&b=x=y", "&", "=");
		assertEquals("1 2", map.get("a"));
		assertEquals("粥\uD83D\uDE00", map.get("名"));
		assertEquals(2, map.size());
	}

	@Test
	public void toMD5In32And16Form() {
		// true gives all 32 hex digits and false a 16-digit form, even for empty input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringManager.toMD5("abc", true));
		assertEquals("90593d4bd9372e77", StringManager.toMD5("abc", false));
		assertEquals(16, StringManager.toMD5("", false).length());
	}

	@Test
	public void getResultByInternetDecodesBase64() throws Exception {
		// Builds a reply the way the server sends it: URL-encode the JSON as UTF-8, then Base64
		// it. getResultByInternet undoes both and returns the first object's map, or an empty map
		// when the text can't be unpacked.
		String reply = Base64.encodeToString(URLEncoder.encode("[{\"state\":\"a b\"}]", "UTF-8").getBytes("UTF-8"), Base64.DEFAULT);
		assertEquals("a b", StringManager.getResultByInternet(reply).get("state"));
		assertTrue(StringManager.getResultByInternet("%%%").isEmpty());
	}
}
