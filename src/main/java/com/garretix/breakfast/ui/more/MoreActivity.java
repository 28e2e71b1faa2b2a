/*
 * Builds the "more" screen: it hides unused header buttons, labels the version row with the
 * installed versionName and sends each row's click to its own action. At creation, setRequest
 * fetches app data in the background and keeps two values, like_data and flag_data. When "guess
 * you like" is tapped, setLikeData uses them to choose the screen. If flag_data is 1, it opens
 * search with like_data. Otherwise it opens LikeActivity, which is also used when either value has
 * not arrived.
 */
package com.garretix.breakfast.ui.more;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.SonAppHelper;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.ui.home.SearchActivity;
import com.garretix.breakfast.util.FileManager;
import com.garretix.breakfast.util.VersionOp;
import com.garretix.breakfast.util.XHClick;

import java.util.ArrayList;
import java.util.Map;

public class MoreActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Both stay null until setRequest's response arrives and has the full nested path; null sends
     * setLikeData to LikeActivity.
     */
    private String like_data = null;
    private String flag_data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        findViewById(R.id.frame_back).setVisibility(View.GONE);
        findViewById(R.id.frame_search).setVisibility(View.GONE);
        findViewById(R.id.frame_linear).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.frame_3_textview));
        findViewById(R.id.more_favorite).setOnClickListener(this);
        findViewById(R.id.more_clear).setOnClickListener(this);
        findViewById(R.id.more_feekback).setOnClickListener(this);
        findViewById(R.id.more_hot).setOnClickListener(this);
        findViewById(R.id.more_like).setOnClickListener(this);
        ((TextView) findViewById(R.id.version)).setText(getResources().getString(R.string.more_version) + SonAppHelper.getPackageInfo(this).versionName);//添加版本号
        findViewById(R.id.version).setOnClickListener(this);
        findViewById(R.id.open).setOnClickListener(this);
        TextView open = (TextView) findViewById(R.id.open);//添加下划线
        open.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Starts during creation so the values are usually ready before the user taps, though
        // nothing waits for them.
        setRequest();

    }

    private void setRequest() {
        String url = "http://api.demo.example/category/home/getAppData/";
        ReqInternet.doGet(url, new ReqInternet.InternetCallback() {

            @Override
            public void loaded(int flag, String url, Object returnObj) {

                // Only a flag above 1 is parsed; on any other flag both fields keep their earlier
                // values.
                if (flag > 1) {
                    ArrayList<Map<String, String>> lists = StringManager.getListMapByJson(returnObj);
                    if (lists.size() > 0) {
                        // The response is a list whose first item holds "surpriseShow", a nested
                        // JSON list; the item at index 1 of that list holds "and", whose first
                        // item gives soContent and flag.
                        ArrayList<Map<String, String>> list_one = StringManager.getListMapByJson(lists.get(0).get("surpriseShow"));
                        // At least two entries are needed because index 1 is read.
                        if (list_one.size() > 1) {
                            ArrayList<Map<String, String>> list_two = StringManager.getListMapByJson(list_one.get(1).get("and"));
                            if (list_two.size() > 0) {
                                like_data = list_two.get(0).get("soContent");
                                flag_data = list_two.get(0).get("flag");
                            }

                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.more_favorite://收藏
                startActivity(new Intent(this, FavoriteActivity.class));
                XHClick.onEvent(this, "appClick", "收藏从更多");
                break;
            case R.id.more_clear://清理缓存
                // The toast appears before any file is deleted, since clearData only posts the
                // work.
                Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
                XHClick.onEvent(this, "appClick", "清理从更多");
                clearData();
                break;
            case R.id.more_feekback://意见反馈
                startActivity(new Intent(this, Feekback.class));
                XHClick.onEvent(this, "appClick", "反馈从更多");
                break;
            case R.id.more_hot://给个好评
                XHClick.onEvent(this, "appClick", "好评从更多");
                setMoreHot();
                break;
            case R.id.more_like: //猜你喜欢列表
                XHClick.onEvent(this, "appClick", "猜你喜欢从更多");
                setLikeData();//猜你喜欢列表
                break;
            case R.id.version: //检查更新
                // Both dialog callbacks do nothing, so this screen does not react to the dialog
                // being shown or not.
                VersionOp.toUpdate(this, true, new VersionOp.VersionUpdateDialog() {

                    @Override
                    public void unShowDialog() {
                    }

                    @Override
                    public void showDialog() {
                    }
                });
                break;
            case R.id.open: //查看网页版
                setGarretix();
                break;

            default:
                break;
        }

    }

    //清理数据（删除缓存文件 和 temp文件）
    private void clearData() {
        // Posting to a new Handler on the main thread defers the deletion until after onClick
        // returns; it still runs on the main thread.
        new Handler().post(new Runnable() {
            public void run() {
                FileManager.delSDFile("cache", 2);
                FileManager.delSDFile("temp", 20);
            }
        });
    }

    /**
     * 更多界面的应用市场评价
     */
    private void setMoreHot() {
        String str = "market://details?id=com.garretix.breakfast";
        // If no app handles the market link, the exception is swallowed and the tap does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(str));
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * 更多界面查看网页版
     */
    private void setGarretix() {
        // Opens the mobile site through AppCommon with its flag set to true.
        AppCommon.openUrl(this, "http://m.demo.example", true);
    }

    /**
     * 更多界面猜你喜欢
     */
    private void setLikeData() {
        Intent intent = new Intent();
        // Both values must be non-empty. For example, flag_data "1" with like_data set goes to
        // search, and flag_data "2" goes to LikeActivity.
        if (!(TextUtils.isEmpty(like_data)) && !(TextUtils.isEmpty(flag_data))) {
            int flag = Integer.parseInt(flag_data);
            if (1 == flag) {
                intent.setClass(this, SearchActivity.class);
                intent.putExtra("like_data", like_data);
                XHClick.onEventValue(this, "pageSearch", "pageSearch", "搜索从猜你喜欢", 1);
            } else {
                intent.setClass(this, LikeActivity.class);
            }
        } else {
            intent.setClass(this, LikeActivity.class);
        }

        startActivity(intent);

    }

}
