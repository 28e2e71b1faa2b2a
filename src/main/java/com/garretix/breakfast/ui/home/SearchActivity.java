/*
 * Runs a recipe search screen: the user types a query or picks a past one, and matching dishes are
 * fetched page by page from a remote service into a list whose rows open a DetailDish screen.
 * Stored past queries are read from SonAppConfig at start and shown as a tappable history list,
 * which the clear icon wipes. Every fetch goes through setRequestCaipu, which shares currentPage,
 * isLoading, isEnd and listDishMaps with the scroll listener and the search triggers. A new query
 * must reset those fields before calling it, so that results start again from page one. When
 * started with a like_data extra, the screen switches to an alternate title bar and runs that
 * query at once.
 */
package com.garretix.breakfast.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.breakfast.R;
import com.garretix.breakfast.SonAppConfig;
import com.garretix.breakfast.adapter.AdapterSearchHistory;
import com.garretix.breakfast.adapter.AdapterSimple;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView search_listview;
    private ListView list_search;
    private TextView list_search_noData;
    private RelativeLayout search_layout_data;
    private EditText ed_search_main;
    /**
     * Current query text, set by the search button, the keyboard search action, a history tap or
     * the like_data extra before each setRequestCaipu call.
     */
    private String data;
    /**
     * History entries shown by adapterHistory; only non-empty stored strings are added.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<Map<String, String>> quanSearchData = new ArrayList<>();
    /**
     * Dishes from every page loaded so far for the current query, each map carrying the keys that
     * adapter binds; cleared when a new query starts.
     */
    private ArrayList<Map<String, String>> listDishMaps = new ArrayList<>();
    private Map<String, String> ingreMap= new HashMap<>();
    public int currentPage = 0;// 当前页
    private boolean isLoading = false;// 正在加载一页
    private boolean isEnd = false;// 已没有更多数据
    private AdapterSearchHistory adapterHistory;
    private AlertDialog dialog;
    private AdapterSimple adapter;
    private View footView;
    /**
     * True only until the first response arrives, so the loading dialog covers just the first
     * request in the activity's life.
     */
    private boolean isshowdialog = true;
    private Handler handler = new Handler();
    /**
     * Query passed in by the starting intent; when non-null it switches the screen to the
     * alternate title bar and triggers an immediate search.
     */
    private String like_data=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            like_data=bundle.getString("like_data");
        }

        // Without like_data the search bar title is shown; with it, a plain title bar with its own
        // back button replaces it and frame_linear is hidden.
        if(like_data==null){
            findViewById(R.id.search_title).setVisibility(View.VISIBLE);
            findViewById(R.id.xh_title).setVisibility(View.GONE);
        }else{
            findViewById(R.id.search_title).setVisibility(View.GONE);
            findViewById(R.id.xh_title).setVisibility(View.VISIBLE);
            findViewById(R.id.frame_back).setOnClickListener(this);
            ((TextView)findViewById(R.id.title)).setText("猜你喜欢");
            findViewById(R.id.frame_linear).setVisibility(View.GONE);
        }


        findViewById(R.id.btn_back).setOnClickListener(this);
        ed_search_main = (EditText) findViewById(R.id.ed_search_main);
        findViewById(R.id.btn_ed_clear_main).setOnClickListener(this);
        findViewById(R.id.btn_ed_clear_main).setVisibility(View.GONE);
        findViewById(R.id.btn_search_main).setOnClickListener(this);
        search_layout_data = (RelativeLayout) findViewById(R.id.search_layout_data);
        ed_search_main.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears after any edit, including one that empties the field or
                // a setText from a history tap; it is hidden again only when it is tapped.
                findViewById(R.id.btn_ed_clear_main).setVisibility(View.VISIBLE);
            }
        });

        // The history panel starts visible and the results panel hidden; setRequestCaipu swaps the
        // two.
        findViewById(R.id.search_now_rela).setVisibility(View.VISIBLE);
        findViewById(R.id.search_layout_data).setVisibility(View.GONE);
        search_listview = (ListView) findViewById(R.id.search_listview);
        findViewById(R.id.search_image).setOnClickListener(this);
        list_search = (ListView) findViewById(R.id.list_search);
        list_search_noData = (TextView) findViewById(R.id.list_search_noData);

        // Stored history may hold empty entries; they are skipped, and if nothing remains the
        // history panel is hidden.
        String[] strs = SonAppConfig.getSharedPreference(this, "search");
        for (int i = 0; i < strs.length; i++) {
            if (!TextUtils.isEmpty(strs[i])) {
                list.add(strs[i]);
            }
        }
        if (list.size() > 0) {
            adapterHistory = new AdapterSearchHistory(this, list);
            search_listview.setAdapter(adapterHistory);
        } else {
            findViewById(R.id.search_now_rela).setVisibility(View.GONE);
        }
        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Runs the tapped history entry as the query; the result list and page counter are
                // left as they stand, so the request uses the next value of currentPage.
                data = list.get(position);
                setRequestCaipu();
                hideInputManager(view, false);
                ed_search_main.setText(data);
            }
        });

        // Binds each map key to a row view in the same order: imgShow to the image, then name,
        // burdens, isFine, isMakeImg and allClick to their views; the fetch callback fills these
        // keys for every dish.
        adapter = new AdapterSimple(list_search, listDishMaps,
                R.layout.a_dish_item_list, new String[]{"imgShow", "name",
                "burdens", "isFine", "isMakeImg", "allClick"}, new int[]{
                R.id.itemImg1, R.id.tv_itemDishName, R.id.tv_itemBurden,R.id.iv_itemIsFine,
                R.id.tv_item_make, R.id.allclick},false);
        list_search.setAdapter(adapter);
        list_search.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // load the next page once the list is scrolled to its end, unless a page
                        // is still loading or the last one has come
                        if (!isLoading && !isEnd && view.getLastVisiblePosition() == view.getCount() - 1) {
                            setRequestCaipu();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(SearchActivity.this,
                        DetailDish.class);
                intent.putExtra("code", listDishMaps.get(position).get("code"));
                intent.putExtra("name", listDishMaps.get(position).get("name"));
                startActivity(intent);
            }
        });

        footView = LayoutInflater.from(this).inflate(R.layout.loading, null);

        //当传数据来的时候
        if(like_data!=null){
            data=like_data;
            ed_search_main.setText(like_data);
            setRequestCaipu();
        }

        ed_search_main.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input is consumed by returning true without a search; other editor actions
                // return false so the editor handles them itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    data = ed_search_main.getText().toString();
                    hideInputManager(findViewById(R.id.btn_search_main), false);
                    if (TextUtils.isEmpty(data)) {
                        return true;
                    }
                    SonAppConfig.setSharedPreference(SearchActivity.this, "search",
                            data);
                    // A new query resets the list, page counter and end flag, so setRequestCaipu
                    // asks for page 1 and scroll loading is allowed again.
                    listDishMaps.clear();
                    currentPage = 0;
                    isEnd = false;
                    adapter.notifyDataSetChanged();
                    setRequestCaipu();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_back:
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search_main:
                data = ed_search_main.getText().toString();
                hideInputManager(findViewById(R.id.btn_search_main), false);
                // Same reset as the keyboard search action; empty input only hides the keyboard.
                if (!TextUtils.isEmpty(data)) {
                    SonAppConfig.setSharedPreference(this, "search", data);
                    listDishMaps.clear();
                    currentPage = 0;
                    isEnd = false;
                    adapter.notifyDataSetChanged();
                    setRequestCaipu();
                }
                break;
            case R.id.search_image:
                // Clears both the stored and the shown history; the history panel itself keeps its
                // visibility.
                SonAppConfig.deleteAllSharedPreference(this, "search");
                list.clear();
                adapterHistory.notifyDataSetChanged();
                break;
            case R.id.btn_ed_clear_main:
                ed_search_main.setText("");
                findViewById(R.id.btn_ed_clear_main).setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the results panel and fetches the next page for the current query in data. currentPage
     * is increased before the URL is built, so a caller that resets it to 0 gets page 1, and each
     * later call gets the page after that; a failed request gives its page back, so the next call
     * asks for it again.
     */
    private void setRequestCaipu() {
        findViewById(R.id.search_now_rela).setVisibility(View.GONE);
        findViewById(R.id.search_layout_data).setVisibility(View.VISIBLE);
        list_search.setVisibility(View.VISIBLE);
        currentPage++;
        // isLoading stays true until the callback runs, which keeps the scroll listener from
        // starting a second request for a page still on its way.
        isLoading = true;
        String url = "";
        // UTF-8 is always supported by the Java platform, so the catch branch does not run in
        // practice.
        try {
            url = "http://api.recipe-site.example/so5/getSoData/?type=caipu&s="
                    + URLEncoder.encode(data, "UTF-8") + "&page=" + currentPage;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (isshowdialog) {
            setDialog(search_layout_data);
        }
        ReqInternet.doGet(url, new ReqInternet.InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                boolean hasNewDish = false;
                isLoading = false;
                // A flag above 1 counts as a successful response; the body is a JSON list whose
                // first element holds the dishes under dishs, itself JSON text that is parsed
                // again.
                if (flag > 1) {
                    ArrayList<Map<String, String>> listReturn = StringManager
                            .getListMapByJson(returnObj);
                    if (listReturn.size() > 0) {
                        Map<String, String> map = listReturn.get(0);
                        // A missing dishs key or the text "null" means no more pages: isEnd blocks
                        // further scroll loads and a short toast is shown. An empty outer list
                        // changes neither the dishes nor isEnd.
                        if (map.containsKey("dishs")
                                && !map.get("dishs").equals("null")) {
                            listReturn = StringManager
                                    .getListMapByJson(map.get("dishs"));
                            int loadCount = listReturn.size();
                            for (int i = 0; i < loadCount; i++) {
                                Map<String, String> dish = listReturn.get(i);
                                // Fields are rewritten in place into the keys the adapter binds;
                                // name and burdens are copied onto themselves.
                                dish.put("imgShow", dish.get("img"));
                                dish.put("name", dish.get("name"));
                                dish.put("burdens", dish.get("burdens"));
                                // An isFine of "2" becomes a badge label and any other value
                                // becomes "hide"; isMakeImg is always "hide".
                                dish.put("isFine", dish.get("isFine").equals("2")?"精":"hide");
                                dish.put("isMakeImg","hide");
                                // For allClick "120" and favorites "8", the row text is 120
                                // followed by a label and spaces, then 8 and a second label.
                                dish.put("allClick", dish.get("allClick") + "浏览      "
                                        + dish.get("favorites") + "收藏");
                                listDishMaps.add(dish);
                                hasNewDish = true;
                            }
                        } else {
                            isEnd = true;
                            Toast.makeText(SearchActivity.this, "没有更多数据", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    // A failed request gives its page back: if page 3 failed, currentPage returns
                    // to 2, so the next scroll asks for page 3 again; isEnd is left unchanged.
                    currentPage--;
                }
                // The dialog shown before the first request is removed here and never shown again;
                // after this block isshowdialog is always false, so the next check depends only on
                // hasNewDish.
                if (isshowdialog) {
                    removeDialog(search_layout_data);
                    isshowdialog = false;
                }
                if (!isshowdialog && hasNewDish) {
                    adapter.notifyDataSetChanged();
                }
                // The no-data notice appears only for a successful response when no dishes have
                // been collected so far; a failed request keeps the list visible.
                if (flag > 1 && listDishMaps.size() == 0) {
                    list_search.setVisibility(View.GONE);
                    findViewById(R.id.list_search_noData).setVisibility(View.VISIBLE);
                } else {
                    list_search.setVisibility(View.VISIBLE);
                    findViewById(R.id.list_search_noData).setVisibility(View.GONE);
                }
            }
        });
    }


    private void setInputManager(){
        InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * If show is true the keyboard is forced open for view. Otherwise the keyboard is hidden
     * using view's window token.
     */
    private void hideInputManager(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            // Any view attached to the window supplies the token, which is why callers pass the
            // search button or a tapped history row.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
