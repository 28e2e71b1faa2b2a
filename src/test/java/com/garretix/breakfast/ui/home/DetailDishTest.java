/*
 * Opens DetailDish with a dish code and name as extras, then checks the sections filled from the
 * server and the hiding of empty ones. It also covers the loading overlay ending on failure,
 * favourites kept in DishSqlite, and the hand-off to sharing. offline(true) breaks HTTP by
 * pointing the JVM's proxy port at 1, and offline(false) points it back at the test server. Each
 * test that goes offline restores it in finally, as it does for edits to the shared server.data,
 * so later tests still reach the server with the original data.
 */
package com.garretix.breakfast.ui.home;

import static com.garretix.breakfast.AppLauncher.settle;
import static com.garretix.breakfast.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.ServerTest;
import com.garretix.breakfast.ShareActivity;
import com.garretix.breakfast.db.DishSqlite;
import com.garretix.breakfast.ui.more.FavoriteActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The dish detail, its favourite button and the favourites list. */
public class DetailDishTest extends ServerTest {

	/**
	 * Builds and resumes the activity without waiting, so the server load may still be pending
	 * when this returns.
	 */
	private static DetailDish open(String code, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailDish.class).putExtra("code", code).putExtra("name", name);
		return Robolectric.buildActivity(DetailDish.class, intent).setup().get();
	}

	/**
	 * The scroll view becomes visible only when the dish has been shown, so waiting on it marks
	 * the end of loading.
	 */
	private static DetailDish openShown(String code, String name) throws InterruptedException {
		DetailDish dish = open(code, name);
		waitFor(() -> dish.findViewById(R.id.detail_dish_scrollView).getVisibility() == View.VISIBLE);
		return dish;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Whole sections are hidden through the parent of the view with this id, so visibility is read
	 * one level up.
	 */
	private static int parentVisibility(View parent, int id) {
		return ((View) parent.findViewById(id).getParent()).getVisibility();
	}

	/**
	 * With the proxy port set to 1, every connection fails, which the app treats as a network
	 * failure.
	 */
	private static void offline(boolean off) {
		if (off) {
			System.setProperty("http.proxyPort", "1");
		} else {
			server.proxyThisJvm();
		}
	}

	@Test
	public void showsEverySectionWithData() throws Exception {
		DetailDish dish = openShown("1001", "小米南瓜粥");
		assertEquals("小米南瓜粥", text(dish.getWindow().getDecorView(), R.id.detail_dish_name));
		assertEquals("503浏览/20收藏", text(dish.getWindow().getDecorView(), R.id.detail_dish_allClick));
		assertTrue(((ImageView) dish.findViewById(R.id.detail_dish_bg)).getDrawable() instanceof BitmapDrawable);
		assertEquals("张小厨", text(dish.getWindow().getDecorView(), R.id.detail_dish_author_name));
		assertEquals("小米熬出米油，南瓜香甜软糯。", text(dish.getWindow().getDecorView(), R.id.detail_dish_info));
		ViewGroup health = dish.findViewById(R.id.detail_dish_health_table);
		assertEquals(2, health.getChildCount());
		assertEquals("南瓜富含胡萝卜素", ((TextView) health.getChildAt(1)).getText().toString());

		TableLayout burdens = dish.findViewById(R.id.detail_dish_burdens_table);
		// Each ingredient is a TableRow; index 2 is the third ingredient, held in the row's first
		// cell.
		assertEquals(3, burdens.getChildCount());
		View sugar = ((TableRow) burdens.getChildAt(2)).getChildAt(0);
		assertEquals("冰糖", text(sugar, R.id.durden_text));
		assertEquals("适量", text(sugar, R.id.durden_count));

		TableLayout makes = dish.findViewById(R.id.detail_dish_make_table);
		assertEquals(3, makes.getChildCount());
		View step = ((TableRow) makes.getChildAt(2)).getChildAt(0);
		assertEquals("3.", text(step, R.id.make_num));
		assertEquals("加冰糖调味即可。", text(step, R.id.make_text));
		ImageView picture = step.findViewById(R.id.make_img);
		// The step picture's width is set only after its image loads, so the test waits for it to
		// leave WRAP_CONTENT. The width is then 65% of the screen, e.g. (int)(480 * 0.65f) = 312
		// on a 480-pixel-wide display.
		waitFor(() -> picture.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT);
		assertEquals((int) (dish.getResources().getDisplayMetrics().widthPixels * 0.65f), picture.getLayoutParams().width);
		assertEquals("熬粥时多搅拌，防止粘锅。", text(dish.getWindow().getDecorView(), R.id.detail_dish_notice_tv));
		assertEquals(View.VISIBLE, parentVisibility(dish.getWindow().getDecorView(), R.id.detail_dish_notice_tv));
	}

	@Test
	public void hidesSectionsWithoutData() throws Exception {
		// This dish has no health or notice data, so those sections are hidden while the
		// ingredients stay.
		DetailDish dish = openShown("1002", "皮蛋瘦肉粥");
		assertEquals(View.GONE, parentVisibility(dish.getWindow().getDecorView(), R.id.detail_dish_health_table));
		assertEquals(View.GONE, parentVisibility(dish.getWindow().getDecorView(), R.id.detail_dish_notice_tv));
		assertEquals(View.VISIBLE, parentVisibility(dish.getWindow().getDecorView(), R.id.detail_dish_burdens_table));
	}

	@Test
	public void theLoadingEndsWhenThePictureOrTheDishFailsAndItsTimerStops() throws Exception {
		// Entry 5 of "dishes" is the dish opened below. Its picture is pointed at an address that
		// fails, and the original is put back in finally.
		JSONObject data = server.data.getJSONArray("dishes").getJSONObject(5);
		String img = data.getString("img");
		data.put("img", "http://img.recipes.example/dish/missing");
		try {
			DetailDish dish = open("1006", "青菜鸡蛋粥");
			// Keeps a handle on the loading text from the private progressBar field, so it can
			// still be read after it leaves the activity's views.
			TextView loading = ((View) ReflectionHelpers.getField(dish, "progressBar")).findViewById(R.id.tv_load);
			waitFor(() -> dish.findViewById(R.id.detail_dish_scrollView).getVisibility() == View.VISIBLE);
			assertNull(dish.findViewById(R.id.tv_load));
			// The text is compared across two settles to check that the loading animation stopped
			// updating once the overlay was removed.
			settle(Duration.ZERO);
			String text = loading.getText().toString();
			settle(Duration.ZERO);
			assertEquals(text, loading.getText().toString());
		} finally {
			data.put("img", img);
		}

		// With the network cut, the dish request fails, a toast is shown and the loading view is
		// still removed.
		offline(true);
		try {
			DetailDish failed = open("1007", "猪肉大葱包");
			waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(failed.findViewById(R.id.tv_load));
		} finally {
			offline(false);
		}
	}

	@Test
	public void favouriteStoresAndRemovesAndAStoredDishOpensOffline() throws Exception {
		DetailDish dish = openShown("1004", "燕麦牛奶粥");
		DishSqlite store = DishSqlite.getInstance(dish);
		// frame_favorite stores the dish and frame_favorite_linear removes it. The last click
		// stores it again for the offline part below.
		dish.findViewById(R.id.frame_favorite).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(store.queryHaveData("1004").getJson().contains("燕麦牛奶粥"));
		dish.findViewById(R.id.frame_favorite_linear).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertNull(store.queryHaveData("1004"));
		dish.findViewById(R.id.frame_favorite).performClick();

		offline(true);
		try {
			// Offline, a stored dish opens from its saved JSON, so the name shows at once and the
			// page still becomes visible.
			DetailDish stored = open("1004", "燕麦牛奶粥");
			assertEquals("燕麦牛奶粥", text(stored.getWindow().getDecorView(), R.id.detail_dish_name));
			waitFor(() -> stored.findViewById(R.id.detail_dish_scrollView).getVisibility() == View.VISIBLE);
			// Two taps on the add button still leave the stored entry in place.
			stored.findViewById(R.id.frame_favorite).performClick();
			stored.findViewById(R.id.frame_favorite).performClick();
			assertTrue(store.queryHaveData("1004").getJson().contains("燕麦牛奶粥"));
		} finally {
			offline(false);
		}

		// The favourites list reads the same store, so it holds only the one remaining dish;
		// tapping it opens the detail by code.
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.ui_more_like_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("燕麦牛奶粥", text(list.getAdapter().getView(0, null, list), R.id.tv_itemDishName));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(DetailDish.class.getName(), detail.getComponent().getClassName());
		assertEquals("1004", detail.getStringExtra("code"));
	}

	@Test
	public void shareWaitsForTheData() throws Exception {
		// Offline, the dish data never arrives, so share only shows a wait toast and starts
		// nothing.
		offline(true);
		try {
			open("1005", "红枣大米粥").findViewById(R.id.frame_share).performClick();
			assertEquals("正在加载数据,请稍后分享...", ShadowToast.getTextOfLatestToast());
		} finally {
			offline(false);
		}
		DetailDish dish = openShown("1005", "红枣大米粥");
		dish.findViewById(R.id.frame_share).performClick();
		Intent share = shadowOf(dish).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share title and link are built from the dish name and its code.
		assertEquals("红枣大米粥的做法，超详细！", share.getStringExtra("title"));
		assertEquals("http://www.recipes.example/caipu/1005.html", share.getStringExtra("clickUrl"));
	}
}
