/*
 * Shows one dish's details. onCreate reads the dish code and the optional name, then initData
 * either loads the JSON already stored for that code in DishSqlite or fetches it over the network
 * through dishCallback. Both paths end in setViewData, which parses the first JSON object into
 * dishInfo, fills the header, author, description, health, ingredient, step and remark sections,
 * and starts the background picture load. The picture callback in setBG posts LOAD_DISH_OVER to
 * the handler built in initData, which fades the content in and closes the loading dialog once
 * loadOver and blankLoadOver allow it. The favorite button stores or deletes jsonData under
 * dishCode, and sharing reads the name, code and img from dishInfo.
 */
package com.garretix.breakfast.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.ShareActivity;
import com.garretix.breakfast.adapter.AdapterSimple;
import com.garretix.breakfast.bean.DishData;
import com.garretix.breakfast.db.DishSqlite;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.util.BlurImage;
import com.garretix.breakfast.util.FileManager;
import com.garretix.breakfast.util.Tools;
import com.garretix.breakfast.util.XHClick;
import com.garretix.breakfast.view.BarShare;
import com.garretix.breakfast.view.SetDataView;
import com.garretix.breakfast.widget.OverScrollView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Implements OnClickListener so the back, favorite, favorite container and share taps all arrive
 * in onClick.
 */
public class DetailDish extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rela_parent;
	private OverScrollView scrollView;
	private ImageView img_bg;
	private ImageView img_author;
	private ImageView info_bg;
	private ImageView frame_favorite;
	private ImageView dish_blank;
	private TextView tv_dishName;
	private TextView tv_authorName;
	private TextView tv_allClick;
	private TextView tv_info;
	private TextView tv_notice;
	private RelativeLayout detail_dish_health;
	private LinearLayout table_health;
	private TableLayout table_burdens;
	private TableLayout table_make;
	/**
	 * Fallback health lines that setHealth adds when the dish has no healthStr; only
	 * initRandomHealthStr writes them, and the three entries are null until then.
	 */
	private String[] healthStrings = new String[3];
	private int[] randomNum = { -1, -1, -1 };
	/**
	 * Key for the stored favorite row, the detail request and deletion; it becomes null if the
	 * extras exist but hold no "code" entry, since Bundle.getString returns null for a missing
	 * key.
	 */
	private String dishCode = "";
	private String dishJson = "";

	/**
	 * Level string passed to every image load here and to the step adapter.
	 */
	private String imgLevel = "cache";

	private DishSqlite dishSqlite;

	// 详情数据
	private Map<String, String> dishInfo = new HashMap<String, String>();

	/**
	 * The detail content is revealed only when loadOver is set and either dishName is non-null or
	 * blankLoadOver is set.
	 */
	private boolean loadOver = false;
	private boolean favOver = false;
	/**
	 * Set by setBG's callback once the dish picture has loaded or failed; together with loadOver
	 * it gates the reveal when dishName is null.
	 */
	private boolean blankLoadOver = false;

	/**
	 * Placeholder drawable used for the dish picture on failure, and handed to the step adapter.
	 */
	private int imgResource = R.drawable.i_nopic;

	/**
	 * Reads the "code" and "name" extras. With no "name" extra, dishName stays null, which hides
	 * the view/favorite counts.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without any extras, dishCode stays empty and dishName stays null.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			dishCode = bundle.getString("code");
			dishName = bundle.getString("name");
		}

		// The layout must be set before initView, because findViewById finds nothing without it.
		setContentView(R.layout.xh_detail_dish);

		// initView must run first, because initData touches frame_favorite and may call
		// setViewData, which writes into the cached views.
		initView();
		initData();
	}

	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		scrollView = (OverScrollView) findViewById(R.id.detail_dish_scrollView);
		img_bg = (ImageView) findViewById(R.id.detail_dish_bg);
		img_author = (ImageView) findViewById(R.id.detail_dish_author_img);
		info_bg = (ImageView) findViewById(R.id.detail_dish_info_bg);
		dish_blank = (ImageView) findViewById(R.id.detail_dish_blank);
		tv_dishName = (TextView) findViewById(R.id.detail_dish_name);
		tv_authorName = (TextView) findViewById(R.id.detail_dish_author_name);
		tv_allClick = (TextView) findViewById(R.id.detail_dish_allClick);
		tv_info = (TextView) findViewById(R.id.detail_dish_info);
		tv_notice = (TextView) findViewById(R.id.detail_dish_notice_tv);
		detail_dish_health = (RelativeLayout) findViewById(R.id.detail_dish_health);
		table_health = (LinearLayout) findViewById(R.id.detail_dish_health_table);
		table_burdens = (TableLayout) findViewById(R.id.detail_dish_burdens_table);
		table_make = (TableLayout) findViewById(R.id.detail_dish_make_table);

		findViewById(R.id.frame_back).setOnClickListener(this);
		// frame_linear is hidden here along with the title and search, and only the handler makes
		// it visible again when the content is revealed.
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		frame_favorite = (ImageView) findViewById(R.id.frame_favorite);
		frame_favorite.setOnClickListener(this);
		findViewById(R.id.frame_favorite_linear).setOnClickListener(this);
		findViewById(R.id.frame_share).setOnClickListener(this);

		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
	}

	/**
	 * A stored row with non-empty JSON means the dish is already a favorite, so isFavorite starts true
	 * and the loading dialog closes at once. Otherwise the dialog stays up until the network
	 * result arrives.
	 */
	private void initData() {
		// The loading dialog covers rela_parent. It is removed by the stored-data path below, by a
		// failed request in dishCallback, or by the reveal in the handler.
		setDialog(rela_parent);
		dishSqlite = DishSqlite.getInstance(this);
		DishData dishData = dishSqlite.queryHaveData(dishCode);
		String json = dishData != null ? dishData.getJson() : null;
		if (dishData != null && !TextUtils.isEmpty(json)) {
			// jsonData must be filled here so that unfavoriting and then favoriting again can
			// store the same JSON.
			jsonData = json;
			setViewData(json);
			isFavorite = true;
			removeDialog(rela_parent);
			frame_favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_favorite_n));
		} else {
			String url = "http://api.recipes.example/category/caipu/getDishInfo/?code=" + dishCode;
			// The result goes to dishCallback, which fills jsonData and calls setViewData on
			// success.
			ReqInternet.doGet(url, dishCallback);
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_DISH_OVER:
					// Only setBG sends this message, once its picture has loaded or failed. With
					// dishName null, nothing is shown until then.
					if (loadOver && (dishName != null || blankLoadOver)) {
						img_bg.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.VISIBLE);
						findViewById(R.id.frame_linear).setVisibility(View.VISIBLE);

						// One alpha animation instance is shared by the background, the dish
						// picture and the scroll content, so all three fade together.
						Animation myAnimation_Alpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_img_alpha);
						img_bg.setAnimation(myAnimation_Alpha);
						dish_blank.setAnimation(myAnimation_Alpha);
						scrollView.setAnimation(myAnimation_Alpha);

						removeDialog(rela_parent);
					}
					break;
				}
			}
		};
	}

	private void doFavorite(View view) {

	}

	/**
	 * 随机取3条健康信息
	 */
	private void initRandomHealthStr() {

		// 从本地文件中读取JOSN
		String jsonStr = FileManager.getFromAssets(this, "healthInfo");
		// Each element is one object from the healthInfo asset JSON.
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson(jsonStr);

		Random random = new Random();
		// 装载非重复性 随机数
		Map<Integer, String> map = new HashMap<Integer, String>();

		// The map keys remove duplicates: a repeated index overwrites its key without growing the
		// map, so the loop runs until four distinct indexes exist. For example, draws 5, 2, 5, 9,
		// 0 end with the keys {5, 2, 9, 0}.
		do {// 生成一个list.size()以内的随机数
			int newRan = random.nextInt(list.size());
			map.put(newRan, "");
		} while (map.size() <= 3);

		int i = 0;
		Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();
		// Only the first three keys in the HashMap's iteration order are used, so one of the four
		// distinct indexes is dropped.
		while (iter.hasNext() && i < 3) {
			Map.Entry<Integer, String> entry = iter.next();
			int k = entry.getKey();

			healthStrings[i++] = list.get(k).get("");
		}
	}

	/**
	 * A flag above 1 means the load succeeded. On success, a blurred copy goes to img_bg and the
	 * original goes to dish_blank. On failure, dish_blank gets the imgResource placeholder. The
	 * ready message is sent either way.
	 */
	protected void setBG(String imgURL) {

		ReqInternet.loadImageFromUrl(imgURL, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				Bitmap bitmap = null;
				if (flag > 1) {
					bitmap = (Bitmap) returnObj;
					Bitmap bm = BlurImage.BoxBlurFilter(bitmap, 8, 8, 7);

					img_bg.setImageBitmap(bm);
				} else {
					// On failure, the placeholder resource is decoded into a bitmap so that both
					// branches reach the same display code below.
					InputStream is = dish_blank.getResources().openRawResource(imgResource);
					bitmap = Tools.inputStreamTobitmap(is);
				}
				if (bitmap != null) {
					dish_blank.setImageBitmap(bitmap);

					// Sets the picture height to two thirds of the window width; for example, a
					// window 1080 px wide gives 720 px.
					dish_blank.getLayoutParams().height = Tools.getWindowPx(DetailDish.this).widthPixels * 2 / 3;

				}
				// Set even when no bitmap could be shown, so a failed picture does not hold back
				// the reveal.
				blankLoadOver = true;
				handler.sendEmptyMessage(LOAD_DISH_OVER);
			}
		}, imgLevel);
	}

	protected void setAuthor(String authorJson) {
		// Only the first object of the customer JSON is used.
		Map<String, String> map = StringManager.getListMapByJson(authorJson).get(0);
		tv_authorName.setText(map.get("nickName"));

		// 最小宽度 保持在51dp
		if (Tools.getMeasureWidth(tv_authorName) <= Tools.getDimen(this, R.dimen.dp_51)) {
			// A name measuring 51dp or less is widened to exactly 51dp and centered.
			tv_authorName.getLayoutParams().width = Tools.getDimen(this, R.dimen.dp_51);
			tv_authorName.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		String img = map.get("img");
		// With no img entry, or when the download fails, the default user icon is shown; a
		// successful download is first passed through Tools.toRoundCorner.
		if (img != null) {
			ReqInternet.loadImageFromUrl(img, new ReqInternet.InternetCallback() {
				@Override
				public void loaded(int flag, String url, Object returnObj) {
					if (flag > 1) {
						Bitmap bm = Tools.toRoundCorner(getResources(), (Bitmap) returnObj, 1, Tools.getDimen(getApplicationContext(), R.dimen.dp_100));
						img_author.setImageBitmap(bm);
					} else {
						img_author.setImageResource(R.drawable.z_dish_detail_default_user_ico);
					}

				}
			}, imgLevel);
		} else {
			img_author.setImageResource(R.drawable.z_dish_detail_default_user_ico);
		}

	}

	protected void setInfo(String infoStr) {
		// An empty description hides the whole parent section, not just the text view.
		if (infoStr.length() > 0) {
			tv_info.setText(infoStr);
			setParentVisibility(tv_info, View.VISIBLE);
		} else {
			setParentVisibility(tv_info, View.GONE);
		}
	}

	protected void setHealth(String healthStr) {
		if (healthStr.length() > 0) {
			// Each newline-separated line becomes its own TextView, so "a\nb" adds two rows.
			String[] healthStrs = healthStr.split("\n");
			for (int i = 0; i < healthStrs.length; i++) {
				TextView tv = new TextView(this);
				// The sp_13 dimension is read in its string form and the "sp" suffix is stripped
				// before parsing; setTextSize then takes the number as sp.
				tv.setTextSize(Float.parseFloat(getResources().getString(R.dimen.sp_13).replace("sp", "")));
				tv.setText(healthStrs[i]);
				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setShadowLayer(1, 0, 1, Color.parseColor("#5B5650"));
				tv.setLineSpacing(Tools.getDimen(this, R.dimen.dp_8), 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				table_health.addView(tv, lp);
			}
		} else {
			// With no healthStr, rows are built from healthStrings, but the section's parent is
			// hidden right after, so they are not seen.
			for (int i = 0; i < healthStrings.length; i++) {
				TextView tv = new TextView(this);
				tv.setTextSize(Float.parseFloat(getResources().getString(R.dimen.sp_13).replace("sp", "")));

				tv.setText(healthStrings[i]);

				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setShadowLayer(1, 0, 1, Color.parseColor("#5B5650"));
				tv.setLineSpacing(Tools.getDimen(this, R.dimen.dp_8), 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				table_health.addView(tv, lp);
			}
			setParentVisibility(table_health, View.GONE);
		}
	}

	protected void setBurden(String burdenStr) {
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson(burdenStr);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				// A missing or empty amount is replaced by a fixed default amount text before
				// binding.
				if (null == map.get("content") || map.get("content").length() == 0) {
					map.put("content", "适量");
				}
			}

			// Binds name to durden_text and content to durden_count in each row; the row click
			// handler below does nothing.
			AdapterSimple adapter = new AdapterSimple(table_burdens, list, R.layout.xh_detail_dish_item_burdens, new String[] { "name", "content" }, new int[] { R.id.durden_text,
					R.id.durden_count }, false);

			SetDataView.view(table_burdens, 1, adapter, null, new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
				@Override
				public void click(int position, View view) {

				}
			} }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 有食材显示食材块
			setParentVisibility(table_burdens, View.VISIBLE);
		} else {
			setParentVisibility(table_burdens, View.GONE);
		}
	}

	protected void setMakes(String makeStr) {
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson(makeStr);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				// Numbers the steps from 1 in list order, so the third step shows "3.".
				map.put("num", (i + 1) + ".");
			}

			AdapterSimple adapter = new AdapterSimple(table_make, list, R.layout.xh_detail_dish_item_make, new String[] { "num", "info", "img" }, new int[] { R.id.make_num, R.id.make_text,
					R.id.make_img }, false);
			// Step images are sized to 65% of the window width; for example, 1080 px gives 702 px.
			adapter.imgWidth = (int) (Tools.getWindowPx(this).widthPixels * 0.65f);
			adapter.imgLevel = imgLevel;
			adapter.imgResource = imgResource;

			SetDataView.view(table_make, 1, adapter, null, null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 有步骤显示步骤块
			setParentVisibility(table_make, View.VISIBLE);
		} else {
			setParentVisibility(table_make, View.GONE);
		}

	}

	protected void setRemark(String remarkStr) {
		if (remarkStr.length() > 0) {
			tv_notice.setText(remarkStr);
			setParentVisibility(tv_notice, View.VISIBLE);
		} else {
			setParentVisibility(tv_notice, View.GONE);
		}
	}

	private void setParentVisibility(View v, int status) {
		// Visibility is applied to the direct parent, so each text or table has to sit inside its
		// own section container.
		ViewGroup parent = (ViewGroup) v.getParent();
		parent.setVisibility(status);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_back:
			finish();
			break;

		case R.id.frame_favorite:
		case R.id.frame_favorite_linear:

			// deleteDB clears isFavorite only when exactly one row was removed. Adding always sets
			// isFavorite true, whatever insertDB returned.
			if (isFavorite) {
				deleteDB();
				frame_favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_favorite_p));
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				frame_favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_favorite_n));
				insertDB();
				Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
				isFavorite = true;
			}

			// The event label is read after the toggle, so it reports the new state.
			XHClick.onEvent(this, "dishFav", isFavorite ? "收藏" : "取消");
			break;
		case R.id.frame_share:
			// dishInfo stays empty until setViewData runs, so sharing waits for the detail data.
			if (dishInfo.size() == 0) {
				AppCommon.showToast(this, "正在加载数据,请稍后分享...");
				return;
			}

			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("type", BarShare.IMG_TYPE_WEB);
			intent.putExtra("title", dishInfo.get("name") + "的做法，超详细！");
			intent.putExtra("clickUrl", "http://www.recipes.example/caipu/" + dishInfo.get("code") + ".html");
			intent.putExtra("content", "超正宗的" + dishInfo.get("name") + "做法，看的我都流口水了，推荐你也试试。（烘焙小屋）");
			intent.putExtra("imgUrl", dishInfo.get("img"));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Stores jsonData, which the stored row or the network callback fills. A null jsonData skips the insert.
	 */
	private void insertDB() {
		if (jsonData != null) {
			DishSqlite dishSqlite = DishSqlite.getInstance(this);
			int num = dishSqlite.insert(this, dishCode, jsonData);
			// Marks the favorite button pressed only when exactly one row was inserted.
			if (num == 1) {
				frame_favorite.setPressed(true);
			}

		}
	}

	/**
	 * An empty or null dishCode never touches the database and leaves isFavorite unchanged.
	 */
	private void deleteDB() {
		DishSqlite dishSqlite = DishSqlite.getInstance(this);
		int num = 0;
		if (dishCode != null && !dishCode.equals("")) {
			num = dishSqlite.deleteCode(dishCode);
		}
		if (num == 1) {
			isFavorite = false;
		}

	}

	private boolean isFavorite = false;
	private String jsonData = "";
	/**
	 * Only ever compared with null here; the title text shown comes from dishInfo.
	 */
	private String dishName;
	// request call back
	private ReqInternet.InternetCallback dishCallback = new ReqInternet.InternetCallback() {

		@Override
		public void loaded(int flag, String url, Object returnObj) {
			// On success the dialog stays up; the handler closes it once the picture is done.
			if (flag > 1) {
				jsonData = (String) returnObj;
				setViewData(jsonData);
			} else {
				// On failure the message from returnObj is shown and the dialog is closed, and the
				// content stays hidden because loadOver is never set.
				AppCommon.showToast(DetailDish.this, returnObj.toString());
				removeDialog(rela_parent);
			}
		}
	};

	private void setViewData(Object json) {
		// 加载详情
		dishInfo = StringManager.getListMapByJson(json).get(0);
		// Only the first JSON object is kept; its string fields feed every section below.
		tv_dishName.setText(dishInfo.get("name"));

		if (dishName == null) {
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			tv_allClick.setVisibility(View.INVISIBLE);
		} else {
			tv_allClick.setText(dishInfo.get("allClick") + "浏览/" + dishInfo.get("favorites") + "收藏");
		}
		// setBG starts the picture load before loadOver is set below; the handler checks loadOver
		// when the picture callback arrives.
		setBG(dishInfo.get("img"));
		setAuthor(dishInfo.get("customer"));
		setInfo(dishInfo.get("info"));
		setHealth(dishInfo.get("healthStr"));
		setBurden(dishInfo.get("burden"));
		setMakes(dishInfo.get("makes"));
		setRemark(dishInfo.get("remark"));

		loadOver = true;
	}

	private Handler handler;
	private static final int LOAD_DISH = 1;
	/**
	 * Evaluates to 2, and it is the only message code the handler acts on.
	 */
	private static final int LOAD_DISH_OVER = LOAD_DISH + 1;

}
