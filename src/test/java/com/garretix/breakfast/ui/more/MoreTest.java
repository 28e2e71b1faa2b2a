/*
 * Checks MoreActivity's entries by the Intent each tap records, and the server-driven choice
 * behind the guess-you-like entry. It also covers cache clearing, the numbered paging list in
 * LikeActivity, and the Feekback post. The shared server.data is edited in place and restored in
 * finally. The feedback test reads the body the test server recorded for the post.
 */
package com.garretix.breakfast.ui.more;

import static com.garretix.breakfast.AppLauncher.settle;
import static com.garretix.breakfast.AppLauncher.waitFor;
import static com.garretix.breakfast.ui.home.SearchTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.ServerTest;
import com.garretix.breakfast.ui.WebViewActivity;
import com.garretix.breakfast.ui.home.SearchActivity;
import com.garretix.breakfast.util.FileManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The More tab, the app recommendations and feedback. */
public class MoreTest extends ServerTest {

	/**
	 * Clicks the view and returns the next started Intent, which is null when the tap started
	 * nothing.
	 */
	private static Intent tap(MoreActivity more, int id) {
		more.findViewById(id).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void moreShowsTheVersionAndOpensItsScreens() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("当前版本：1.0", ((TextView) more.findViewById(R.id.version)).getText().toString());
		assertEquals(FavoriteActivity.class.getName(), tap(more, R.id.more_favorite).getComponent().getClassName());
		assertEquals(Feekback.class.getName(), tap(more, R.id.more_feekback).getComponent().getClassName());
		Intent rate = tap(more, R.id.more_hot);
		// The rating entry opens a market URI built from the app's package name.
		assertEquals("market://details?id=com.garretix.breakfast", rate.getDataString());
		Intent web = tap(more, R.id.open);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.demo.example", web.getStringExtra("url"));
	}

	@Test
	public void guessYouLikeSearchesTheServersWordOnlyWhenItsFlagIs1() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// settle lets the config request finish before the tap, so the choice below follows the
		// server's data.
		settle(Duration.ZERO);
		Intent like = tap(more, R.id.more_like);
		assertEquals(SearchActivity.class.getName(), like.getComponent().getClassName());
		assertEquals("鸡蛋", like.getStringExtra("like_data"));

		// Sets the flag under appData[0].surpriseShow[1].and[0] to "2". Only "1" sends the tap to
		// a search for the server's word; any other value opens LikeActivity.
		server.data.getJSONArray("appData").getJSONObject(0).getJSONArray("surpriseShow").getJSONObject(1).getJSONArray("and").getJSONObject(0).put("flag", "2");
		try {
			MoreActivity other = Robolectric.buildActivity(MoreActivity.class).setup().get();
			settle(Duration.ZERO);
			assertEquals(LikeActivity.class.getName(), tap(other, R.id.more_like).getComponent().getClassName());
		} finally {
			server.data.getJSONArray("appData").getJSONObject(0).getJSONArray("surpriseShow").getJSONObject(1).getJSONArray("and").getJSONObject(0).put("flag", "1");
		}
	}

	@Test
	public void clearCacheKeepsTheNewestPictures() {
		for (int i = 0; i < 6; i++) {
			// Six cache files get modification times a day ahead, 1 s apart, so p5 is newest.
			// Clearing keeps only the two newest, p4 and p5.
			FileManager.saveSDFile("cache/p" + i, "x", false).setLastModified(System.currentTimeMillis() + 86400000L + i * 1000);
		}
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_clear).performClick();
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
		// The deletions finish on the main looper after the toast, so it is idled before listing
		// the directory.
		shadowOf(Looper.getMainLooper()).idle();
		String[] left = FileManager.ifFileModify("sd", "cache", -1).list();
		Arrays.sort(left);
		assertEquals("[p4, p5]", Arrays.toString(left));
	}

	@Test
	public void recommendationsAreNumberedAndPage() throws Exception {
		LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
		ListView list = like.findViewById(R.id.ui_more_like_list);
		// The first page holds 4 apps, numbered from 1 by position, so row 3 shows "4". The next
		// page adds 3 more, numbered on to "7".
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("4", ((TextView) row.findViewById(R.id.like_item_num)).getText().toString());
		assertEquals("宝宝辅食", ((TextView) row.findViewById(R.id.like_item_app_name)).getText().toString());
		assertEquals("52万", ((TextView) row.findViewById(R.id.like_item_app_good)).getText().toString());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("7", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.like_item_num)).getText().toString());
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndPostsAText() throws Exception {
		Feekback feedback = Robolectric.buildActivity(Feekback.class).setup().get();
		// An empty text is refused with a toast and nothing is posted.
		feedback.findViewById(R.id.feekback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feekback_text)).setText("多一些粥 & 面");
		feedback.findViewById(R.id.feekback_send).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The recorded body is form-urlencoded in UTF-8, with spaces as "+" and "&" as "%26", so
		// the ampersand in the text does not split the field.
		assertEquals("[content=%E5%A4%9A%E4%B8%80%E4%BA%9B%E7%B2%A5+%26+%E9%9D%A2]", server.postsTo("/category/home/sendDialog").toString());
	}
}
