/*
 * Drives SearchActivity through its button, the keyboard search action and a "like_data" extra. It
 * checks paged results, the no-data view and the saved search history. History outlives each
 * activity instance, so the order of searches inside a test decides what later instances show.
 * scrollToEnd is shared with ClassifyTest and MoreTest to trigger paging.
 */
package com.garretix.breakfast.ui.home;

import static com.garretix.breakfast.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.ServerTest;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends ServerTest {

	/** Scrolls the list to its last row and lets it come to rest, as a finger would. */
	public static void scrollToEnd(AbsListView list) {
		// Selecting the last row and idling 50 ms lets the list settle there before the scroll
		// state is reported.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The listener is read from AbsListView's private field and called with SCROLL_STATE_IDLE
		// directly. If the screen set no listener, this throws NullPointerException.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Each call builds a fresh activity, so searches made through it share only what is stored,
	 * such as history.
	 */
	private static SearchActivity search(String word) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.ed_search_main)).setText(word);
		search.findViewById(R.id.btn_search_main).performClick();
		return search;
	}

	@Test
	public void aWordListsDishesPageByPageAndOpensOne() throws Exception {
		SearchActivity search = search("小米粥");
		ListView list = search.findViewById(R.id.list_search);
		// The first page holds 4 dishes; the first row is marked fine with "精".
		waitFor(() -> list.getAdapter().getCount() == 4);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(0);
		assertEquals("皮蛋瘦肉粥", first.get("name"));
		assertEquals("精", first.get("isFine"));
		// allClick joins the views and favourites counts with six spaces between them.
		assertTrue(first.get("allClick").matches("\\d+浏览      \\d+收藏"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("八宝粥", ((TextView) row.findViewById(R.id.tv_itemDishName)).getText().toString());
		// The second row's fine badge and make line are GONE.
		assertEquals(View.GONE, row.findViewById(R.id.iv_itemIsFine).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_item_make).getVisibility());

		scrollToEnd(list);
		// stopping at the end again while that page loads, or once all are in, asks for no page
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener").onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// currentPage is read directly. The idle was reported twice, yet only one page request was
		// made, so it is 2.
		assertEquals(2, search.currentPage);
		waitFor(() -> list.getAdapter().getCount() == 5);
		scrollToEnd(list);
		// The third page comes back empty, so a toast appears and the count stays at 5.
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getAdapter().getCount());
		scrollToEnd(list);
		// currentPage stays at 3: after the empty page, further scrolls ask for nothing.
		assertEquals(3, search.currentPage);

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(DetailDish.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the second dish, so its code and name travel to the detail screen.
		assertEquals("1003", detail.getStringExtra("code"));
		assertEquals("八宝粥", detail.getStringExtra("name"));
	}

	@Test
	public void theKeyboardSearchesAndAWordWithNoDishShowsNoData() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = search.findViewById(R.id.ed_search_main);
		edit.setText("xyz");
		// The keyboard's search action runs the same search as the button; a word with no dishes
		// swaps the list for the no-data view.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> search.findViewById(R.id.list_search_noData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.list_search).getVisibility());
	}

	@Test
	public void anEmptyWordDoesNothingAndTheHistoryAndTextClear() throws Exception {
		// An empty word neither shows results nor adds to history, so the history section stays
		// hidden.
		SearchActivity search = search("");
		assertEquals(View.GONE, search.findViewById(R.id.search_layout_data).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_now_rela).getVisibility());
		search("鸡蛋");
		search("八宝粥");

		// A new instance reads the stored history: only the two non-empty words, newest first.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_now_rela).getVisibility());
		ListView history = again.findViewById(R.id.search_listview);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("八宝粥", history.getAdapter().getItem(0));
		// Tapping a history row puts its word in the box and shows the clear button; clearing
		// hides it again.
		shadowOf(history).performItemClick(1);
		EditText edit = again.findViewById(R.id.ed_search_main);
		assertEquals("鸡蛋", edit.getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_ed_clear_main).getVisibility());
		again.findViewById(R.id.btn_ed_clear_main).performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.btn_ed_clear_main).getVisibility());

		// search_image empties the history now, and it stays empty for later instances.
		again.findViewById(R.id.search_image).performClick();
		assertEquals(0, history.getAdapter().getCount());
		SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.GONE, third.findViewById(R.id.search_now_rela).getVisibility());
	}

	@Test
	public void likeDataSearchesAtOnce() throws Exception {
		// A "like_data" extra changes the title, hides the search bar and starts the search
		// without a tap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("like_data", "鸡蛋");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals("猜你喜欢", ((TextView) search.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.search_title).getVisibility());
		ListView list = search.findViewById(R.id.list_search);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
