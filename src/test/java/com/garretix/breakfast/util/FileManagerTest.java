/*
 * Exercises FileManager's static helpers under Robolectric, which supplies the Android context and
 * storage. Each test works in its own directory or preferences name, so none relies on another's
 * leftovers. The expectations pin exact formats, such as CRLF after each loaded line.
 */
package com.garretix.breakfast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	@Test
	public void internalFilesSaveAppendLoadAndDelete() {
		FileManager.saveFile("t/a.txt", "x\ny", false);
		FileManager.saveFile("t/a.txt", "z", true);
		// No newline follows a save, so appending "z" yields "x\nyz"; loading then adds CRLF after
		// each line.
		assertEquals("x\r\nyz\r\n", FileManager.loadFile("t/a.txt"));
		FileManager.saveFile("t/b.txt", "b", false);
		// Deleting the directory takes both files; missing files then load as "", and a missing
		// path deletes as false.
		assertTrue(FileManager.delFile("t"));
		assertEquals("", FileManager.loadFile("t/a.txt"));
		assertEquals("", FileManager.loadFile("t/b.txt"));
		assertFalse(FileManager.delFile("t/none"));
	}

	@Test
	public void sdFilesSaveAndLoad() throws Exception {
		File file = FileManager.saveSDFile("long/s.txt", new ByteArrayInputStream("粥".getBytes("UTF-8")), false);
		assertTrue(file.exists());
		assertEquals("粥\r\n", FileManager.loadSDFileStr("long/s.txt"));
		FileManager.saveSDFile("long/s.txt", "more", true);
		assertEquals("粥more\r\n", FileManager.loadSDFileStr("long/s.txt"));
		// A null stream yields null, not a file; a never-written file loads as null.
		assertNull(FileManager.saveSDFile("long/n.txt", (java.io.InputStream) null, false));
		assertNull(FileManager.loadSDFile("long/n.txt"));
	}

	@Test
	public void delSDFileKeepsTheNewestOnlyPastTwiceTheCount() {
		for (int i = 0; i < 5; i++) {
			// Times a day ahead and one second apart fix the age order, with file 4 newest.
			FileManager.saveSDFile("temp/" + i, "x", false).setLastModified(System.currentTimeMillis() + 86400000L + i * 1000);
		}
		// Five files exceed 2×2, so only the newest two stay; then two files don't exceed 1×2, and
		// count 0 clears all.
		FileManager.delSDFile("temp", 2);
		String[] left = FileManager.ifFileModify("sd", "temp", -1).list();
		Arrays.sort(left);
		assertEquals("[3, 4]", Arrays.toString(left));
		FileManager.delSDFile("temp", 1);
		assertEquals(2, FileManager.ifFileModify("sd", "temp", -1).list().length);
		FileManager.delSDFile("temp", 0);
		assertEquals(0, FileManager.ifFileModify("sd", "temp", -1).list().length);
	}

	@Test
	public void sharedPreferencesSaveLoadAndDelete() {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		FileManager.saveShared(context, "f", map);
		FileManager.saveShared(context, "f", "c", "3");
		assertEquals("2", FileManager.loadShared(context, "f", "b"));
		// An empty key loads the whole file as a Map: a, b and c.
		assertEquals(3, ((Map<?, ?>) FileManager.loadShared(context, "f", "")).size());
		FileManager.delShared(context, "f", "a");
		assertEquals("", FileManager.loadShared(context, "f", "a"));
		FileManager.delShared(context, "f", "");
		assertTrue(((Map<?, ?>) FileManager.loadShared(context, "f", "")).isEmpty());
	}

	@Test
	public void formetFileSize() {
		// 1000 bytes (under 1024) prints "0M"; 1536/1024 = 1.5K, 3×1024² = 3.0M, 2×1024³ = 2.0G.
		assertEquals("0M", FileManager.FormetFileSize(1000));
		assertEquals("1.5K", FileManager.FormetFileSize(1536));
		assertEquals("3.0M", FileManager.FormetFileSize(3145728));
		assertEquals("2.0G", FileManager.FormetFileSize(2147483648L));
	}
}
