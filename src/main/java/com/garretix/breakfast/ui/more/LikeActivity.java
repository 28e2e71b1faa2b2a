/*
 * Shows a paged list of recommended apps, fetching one page per request and adding its rows to the
 * list. onCreate must call initView, then initData, then loadData: the adapter needs the ListView,
 * and the request callback uses dataList and handler. Each successful response is appended to
 * dataList and announced through handler, which makes the adapter redraw. Scrolling to the bottom
 * while idle requests the next page. currentPage and isLoading are shared by the scroll listener
 * and the request callback.
 */
package com.garretix.breakfast.ui.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.adapter.AdapterLike;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐列表
 */
public class LikeActivity extends BaseActivity implements View.OnClickListener {
    private AdapterLike adapter;
    private ListView appList;
    private Handler handler = null;
    /**
     * Backing list of the adapter; rows are only ever appended, never removed or replaced.
     */
    private List<Map<String, String>> dataList = null;
    public final int LOADOVER = 1;
    /**
     * Number of the last page requested; 0 means nothing has been requested yet.
     */
    private int currentPage = 0;
    /**
     * Set for the time a request is running so the scroll listener does not start a second
     * request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_more_like);
        initView();
        initData();
        loadData();
    }

    private void initView() {
        appList = (ListView) findViewById(R.id.ui_more_like_list);
        ((TextView) findViewById(R.id.title)).setText("猜你喜欢");
        findViewById(R.id.frame_favorite).setVisibility(View.INVISIBLE);
        findViewById(R.id.frame_share).setVisibility(View.INVISIBLE);
        findViewById(R.id.frame_back).setOnClickListener(this);

        appList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // This loads the next page when scrolling stops with the last row visible.
                        // On an empty list the last visible position is -1, which equals
                        // getCount() - 1, so an idle state there also triggers a load. Nothing is
                        // loaded while a page is still on its way.
                        if (!isLoading && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            loadData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void initData() {
        dataList = new ArrayList<Map<String, String>>();
        // Each row map's keys bind by position to the view ids, so "num" fills like_item_num and
        // "downloadNum" fills like_item_app_good.
        adapter = new AdapterLike(this, appList, dataList, R.layout.ui_more_like_item, new String[]{"num", "img",
                "name", "content", "downloadNum"}, new int[]{R.id.like_item_num, R.id.like_item_app_ico,
                R.id.like_item_app_name, R.id.like_item_app_dec, R.id.like_item_app_good});
        appList.setAdapter(adapter);

        // The handler uses the looper of the thread running onCreate, so the adapter is notified
        // on that thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case LOADOVER:
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    /**
     * 数据请求
     */
    private void loadData() {
        // The page number advances before the request, so the first request asks for page 1. A
        // failed request gives its page back, so the next load asks for it again.
        currentPage++;
        isLoading = true;
        String url = "http://api.demo.example/category/home/appRecommend?page=" + currentPage;
        ReqInternet.doGet(url, new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                isLoading = false;

                // A flag above 1 means success; any other flag is treated as failure.
                if (flag > 1) {
                    List<Map<String, String>> returnList = StringManager.getListMapByJson(returnObj);
                    // An empty page adds nothing and keeps its page number, so the next load asks
                    // for the following page.
                    if (returnList.size() > 0) {
                        for (Map<String, String> map : returnList) {
                            dataList.add(map);
                        }
                        handler.sendEmptyMessage(LOADOVER);
                    }
                } else {
                    currentPage--;
                    // The failure toast shows returnObj's text.
                    AppCommon.showToast(LikeActivity.this, returnObj.toString());
                }

                // The list is made visible once at least one row exists and is never hidden again
                // here.
                if (dataList.size() > 0) {
                    appList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_back:
                finish();
                break;
            default:
                break;
        }
    }
}
