/*
 * SimpleAdapter that also loads image values as URLs through ReqInternet, can round them and
 * resize them to imgWidth, and hides any bound view whose value is the word hide.
 */
package com.garretix.breakfast.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.util.ToolsImage;

import java.util.List;
import java.util.Map;

/**
 * 按from/to绑定文字和网络图片；值为"hide"时隐藏对应的View
 */
public class AdapterSimple extends SimpleAdapter {
	/** 图片宽度（像素），大于0时按图片比例设置高度 */
	public int imgWidth = 0;
	/** 图片保存的文件夹，见ReqInternet.loadImageFromUrl */
	public String imgLevel = "cache";
	/** 图片加载前和加载失败时显示的图片 */
	public int imgResource = 0;
	private boolean isRound;

	public AdapterSimple(ViewGroup parent, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean isRound) {
		super(parent.getContext(), data, resource, from, to);
		this.isRound = isRound;
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (hide(v, text)) {
			return;
		}
		v.setText(text);
	}

	@Override
	public void setViewImage(final ImageView v, final String value) {
		if (hide(v, value)) {
			return;
		}
		// The tag records which URL this view last asked for; since views are reused, the check
		// below drops a late answer for an old URL.
		v.setTag(value);
		if (imgResource != 0) {
			v.setImageResource(imgResource);
		}
		ReqInternet.loadImageFromUrl(value, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only a successful load for the URL still tagged on the view gets shown.
				if (flag > 1 && value.equals(v.getTag())) {
					Bitmap bitmap = isRound ? ToolsImage.toRoundBitmap((Bitmap) returnObj) : (Bitmap) returnObj;
					if (imgWidth > 0) {
						v.getLayoutParams().width = imgWidth;
						// The height keeps the picture's ratio: imgWidth 300 with a 600x400 bitmap
						// gives 300*400/600 = 200.
						v.getLayoutParams().height = imgWidth * bitmap.getHeight() / bitmap.getWidth();
						v.requestLayout();
					}
					v.setImageBitmap(bitmap);
				}
			}
		}, imgLevel);
	}

	private boolean hide(View v, String value) {
		// Any other value makes the view visible again, which is needed because a reused view may
		// have been hidden for an earlier row.
		v.setVisibility("hide".equals(value) ? View.GONE : View.VISIBLE);
		return "hide".equals(value);
	}
}
