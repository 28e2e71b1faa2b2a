/*
 * Covers three screens. The home tab shows the first knowledge item's title and picture.
 * WebViewActivity shows a knowledge item fetched by code, or a page by URL. ShareActivity turns
 * its extras into a send chooser. Loss of network is faked by giving the ConnectivityManager
 * shadow no active network. The server's "nous" list is swapped for one test and restored in
 * finally.
 */
package com.garretix.breakfast.ui.home;

import static com.garretix.breakfast.AppLauncher.settle;
import static com.garretix.breakfast.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.ServerTest;
import com.garretix.breakfast.ShareActivity;
import com.garretix.breakfast.ui.WebViewActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab, the knowledge page and sharing. */
public class HomeTest extends ServerTest {

	@Test
	public void homeShowsTheFirstKnowledgeItemAndOpensItAndSearch() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView title = home.findViewById(R.id.home_know_data);
		ImageView image = home.findViewById(R.id.home_know_image);
		// The picture loads asynchronously, so the test waits until the bitmap is 48 pixels wide.
		// A pixel value of 0 is fully transparent in ARGB.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals("早餐为什么一定要吃", title.getText().toString());
		assertEquals(0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));

		home.findViewById(R.id.home_know_rela).performClick();
		Intent knowledge = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), knowledge.getComponent().getClassName());
		// The teaser opens the first knowledge item, so the Intent carries that item's code.
		assertEquals("501", knowledge.getStringExtra("code"));
		home.findViewById(R.id.bar_search_layout_cover).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeWithoutNetworkSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the home screen shows its toast during setup rather than failing
		// on a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals("当前网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeStaysUpWhenTheServerHasNoKnowledgeItem() throws Exception {
		JSONArray nous = server.data.getJSONArray("nous");
		// An empty "nous" list must leave the home screen running with an empty title. The
		// original array is put back in finally.
		server.data.put("nous", new JSONArray());
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			settle(Duration.ZERO);
			assertEquals("", ((TextView) home.findViewById(R.id.home_know_data)).getText().toString());
		} finally {
			server.data.put("nous", nous);
		}
	}

	@Test
	public void theKnowledgePageShowsTheItemAndSharesIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("code", "502");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("小知识", ((TextView) page.findViewById(R.id.title)).getText().toString());
		WebView web = page.findViewById(R.id.mywebview);
		// The page content comes through loadDataWithBaseURL, not loadUrl, so the test waits for
		// that call to be recorded.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("早餐喝粥的好处"));
		assertEquals("UTF-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);

		// Share takes its title and image from the loaded item, and builds its link from the
		// item's code.
		page.findViewById(R.id.frame_share).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("早餐喝粥的好处", share.getStringExtra("title"));
		assertEquals("http://www.breakfast.example/zhishi/502.html", share.getStringExtra("clickUrl"));
		assertEquals("http://img.recipes.example/nous/502.jpg", share.getStringExtra("imgUrl"));
	}

	@Test
	public void theKnowledgePageLoadsAUrlAndAnUnknownCodeSaysSo() throws Exception {
		// A "url" extra is loaded as is, and frame_linear is hidden.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://m.recipes.example/a");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://m.recipes.example/a", shadowOf((WebView) page.findViewById(R.id.mywebview)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.frame_linear).getVisibility());

		// An unknown code makes the server fail, and the failure reaches the user as a toast
		// containing 404.
		intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("code", "999");
		Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
	}

	@Test
	public void shareHandsTitleContentAndLinkToTheShareSheet() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("title", "T")
				.putExtra("content", "C").putExtra("clickUrl", "http://x.example/1.html");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// ShareActivity starts the chooser during setup and finishes itself. The content and link
		// are joined with one space in EXTRA_TEXT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("C http://x.example/1.html", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}
}
