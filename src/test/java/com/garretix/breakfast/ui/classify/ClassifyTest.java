/*
 * Walks the category screens in order: the category grid, one category's groups of tags, then a
 * tag's paged dish grid. Each hop is checked through the Intent the shadow activity records and
 * its "name" extra. Screens filled from the test server are polled with waitFor until their
 * adapter or footer changes. The main looper is idled to run delayed posts. scrollToEnd, borrowed
 * from SearchTest, fires the scroll-idle event that asks for the next page.
 */
package com.garretix.breakfast.ui.classify;

import static com.garretix.breakfast.AppLauncher.waitFor;
import static com.garretix.breakfast.ui.home.SearchTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.ServerTest;
import com.garretix.breakfast.ui.home.DetailDish;
import com.garretix.breakfast.ui.home.SearchActivity;
import com.garretix.breakfast.widget.GridViewWithHeaderAndFooter;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The categories tab, a category and a tag's dish grid. */
public class ClassifyTest extends ServerTest {

	/**
	 * Casts the view found by id to TextView, so a wrong id type fails with ClassCastException
	 * rather than a wrong value.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theTabShowsTheCategoriesAndOpensOne() {
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		GridView grid = classify.findViewById(R.id.classify_gridview);
		// No waitFor is needed here, because the category grid is already filled when setup
		// returns.
		assertEquals(6, grid.getAdapter().getCount());
		// Inflates the cell straight from the adapter, so its text and image can be checked
		// without a layout pass.
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("蛋类早餐", text(cell, R.id.item_home_text));
		assertNotNull(((ImageView) cell.findViewById(R.id.item_home_img)).getDrawable());
		// The click uses position 2, the same cell checked above, so the "name" extra must match
		// that cell's text.
		shadowOf(grid).performItemClick(2);
		Intent one = shadowOf(classify).getNextStartedActivity();
		assertEquals(OneClassifyActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("蛋类早餐", one.getStringExtra("name"));
	}

	@Test
	public void aCategoryShowsItsGroupsAndATagOpensItsDishes() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneClassifyActivity.class).putExtra("name", "蛋类早餐");
		OneClassifyActivity one = Robolectric.buildActivity(OneClassifyActivity.class, intent).setup().get();
		assertEquals("蛋类早餐", text(one.getWindow().getDecorView(), R.id.title));
		ListView list = one.findViewById(R.id.classify_one_listview);
		// The adapter is set only once the server reply is handled, so counting before this wait
		// would hit a null adapter.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View group = list.getAdapter().getView(1, null, list);
		assertEquals("蒸蛋", text(group, R.id.classify_one_item_name));
		// A group's tags sit in the first TableRow of its table; the second tag is read and then
		// clicked.
		TableRow tags = (TableRow) ((TableLayout) group.findViewById(R.id.classify_one_item_table)).getChildAt(0);
		assertEquals(2, tags.getChildCount());
		assertEquals("蛋卷", text(tags.getChildAt(1), R.id.item_home_text));
		tags.getChildAt(1).performClick();
		Intent two = shadowOf(one).getNextStartedActivity();
		assertEquals(TwoClassifyActivity.class.getName(), two.getComponent().getClassName());
		assertEquals("蛋卷", two.getStringExtra("name"));
	}

	@Test
	public void aCategoryTheServerLacksShowsAnEmptyList() throws Exception {
		// The server has no entry for this category name. The screen still installs an adapter,
		// with zero rows, which is why the null check below ends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneClassifyActivity.class).putExtra("name", "午后点心");
		OneClassifyActivity one = Robolectric.buildActivity(OneClassifyActivity.class, intent).setup().get();
		ListView list = one.findViewById(R.id.classify_one_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aTagsDishGridPagesWithItsFooterAndOpensADish() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoClassifyActivity.class).putExtra("name", "蛋卷");
		TwoClassifyActivity two = Robolectric.buildActivity(TwoClassifyActivity.class, intent).setup().get();
		GridViewWithHeaderAndFooter grid = two.findViewById(R.id.class_gridView);
		// Before the first page arrives, the grid is GONE but already carries the footer with the
		// loading text.
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("加载中...", footerText(grid));
		// Runs a second of simulated main-looper time so delayed work fires. The footer's removal
		// then marks that the page is in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> grid.getFooterViewCount() == 0);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(4, grid.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) grid.getAdapter().getItem(0);
		assertEquals("溏心荷包蛋", first.get("name"));

		// Each scroll to the end loads another page. The counts 5 and 5 mean the second page adds
		// one dish and the third adds none.
		for (int count : new int[] { 5, 5 }) {
			scrollToEnd(grid);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			waitFor(() -> grid.getFooterViewCount() == 0);
			assertEquals(count, grid.getAdapter().getCount());
		}
		// Once a page has added nothing, scrolling again shows the end text in the footer instead
		// of loading.
		scrollToEnd(grid);
		assertEquals("没有了", footerText(grid));

		shadowOf(grid).performItemClick(0);
		Intent detail = shadowOf(two).getNextStartedActivity();
		assertEquals(DetailDish.class.getName(), detail.getComponent().getClassName());
		// Position 0 is the first dish, so the detail Intent must carry that dish's code.
		assertEquals("1013", detail.getStringExtra("code"));
		two.findViewById(R.id.frame_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The footer is the adapter's last position. Its first child is the TextView whose text
	 * switches between the loading and end states.
	 */
	private static String footerText(GridView grid) {
		ViewGroup footer = (ViewGroup) grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
		return ((TextView) footer.getChildAt(0)).getText().toString();
	}
}
