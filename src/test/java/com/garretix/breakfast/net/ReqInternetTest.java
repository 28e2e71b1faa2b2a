/*
 * Exercises ReqInternet's GET, POST and image loading against RecipeServer. Each request reports
 * through one callback that stores the flag and result in fields, and await polls until a result
 * arrives.
 */
package com.garretix.breakfast.net;

import static com.garretix.breakfast.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.garretix.breakfast.ServerTest;
import com.garretix.breakfast.util.FileManager;

import org.junit.Test;

public class ReqInternetTest extends ServerTest {
	private int flag;
	private Object result;

	private final ReqInternet.InternetCallback callback = new ReqInternet.InternetCallback() {
		public void loaded(int flag, String url, Object returnObj) {
			ReqInternetTest.this.flag = flag;
			result = returnObj;
		}
	};

	private void await() throws InterruptedException {
		// Only a non-null result ends the wait, so a test that makes a second request clears
		// result first.
		waitFor(() -> result != null);
	}

	@Test
	public void doGetReturnsTheBody() throws Exception {
		ReqInternet.doGet(StringManager.api_getNous, callback);
		await();
		// A flag above 1 marks success; a flag of 1 or less comes with a message instead of a
		// body.
		assertTrue(flag > 1);
		assertEquals("早餐为什么一定要吃", StringManager.getListMapByJson(result).get(0).get("title"));
	}

	@Test
	public void unknownHostAndServerErrorGiveAMessage() throws Exception {
		// An unresolvable host is reported with 502 in the message, and a missing path with 404.
		ReqInternet.doGet("http://nowhere.invalid/x", callback);
		await();
		assertTrue(flag <= 1);
		assertTrue(result.toString().contains("502"));
		result = null;
		ReqInternet.doGet(StringManager.apiUrl + "no/such/path", callback);
		await();
		assertTrue(flag <= 1);
		assertTrue(result.toString().contains("404"));
	}

	@Test
	public void loadImageFromUrlKeepsThePictureInTheCacheFolder() throws Exception {
		String url = "http://img.recipes.example/req/only-here.jpg";
		ReqInternet.loadImageFromUrl(url, callback, FileManager.save_cache);
		await();
		assertTrue(flag > 1);
		assertEquals(64, ((Bitmap) result).getWidth());
		// The cached copy is named by the url's MD5 inside the cache folder.
		assertNotNull(FileManager.loadSDFile("cache/" + StringManager.toMD5(url, false)));
	}

	@Test
	public void doPostSendsTheContent() throws Exception {
		ReqInternet.doPost(StringManager.api_sendDialog, "content=hi", callback);
		await();
		assertTrue(flag > 1);
		// The server records each body posted to a path, so the content must arrive unchanged.
		assertEquals("[content=hi]", server.postsTo("/category/home/sendDialog").toString());
	}
}
