/*
 * Loads native feed ads from two SDKs (GDT through GdtAdTools, TT through TTAdTools), turns each
 * ad into a string map and splices the enabled maps into a caller's content list. loadAd clears
 * earlier state and asks AdConfigTools which networks may show. It then zips the two load
 * Observables, merges the results in mergeAdData and, on the main thread, stores them in adList
 * and fires the callbacks. getAdvertAndDishData inserts adList entries at insertPosition and
 * tracks progress in currentIndex, so repeated calls while paging do not insert twice. onAdShow
 * and onAdClick look up the SDK object in gdtAds or ttAds by the map's "index", so those lists
 * must belong to the same load as adList.
 */
package amodule.tools;

import acore.tools.Tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.garretix.breakfast.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;
import third.ad.tools.SimpleNativeADMediaListener;
import third.ad.tools.TTAdTools;

public class ListFeedAdControl {

	/**
	 * Raw GDT ads from the last merge; each gdt map's "index" points into this list. destroy()
	 * destroys them and sets the field to null.
	 */
	private List<NativeUnifiedADData> gdtAds;
	/**
	 * Raw TT ads from the last merge, used the same way as gdtAds; destroy() leaves this field as
	 * it is.
	 */
	private List<TTFeedAd> ttAds;
    /**
     * Merged ad maps; starts empty, publishAds replaces it and clearAds empties it.
     */
    private List<Map<String,String>> adList = new ArrayList<>();
    /**
     * Used as the count requested from GDT and as the cap on what getAds returns.
     */
    private int maxCount = 6;
    /**
     * Subscription of the load in progress; disposing it drops a result that has not yet been
     * published.
     */
    private Disposable adDisposable;

    public ListFeedAdControl(){
    }

	/**
	 * Unlike the two-argument constructor, this one stores any value, including zero or a negative
	 * one.
	 */
	public ListFeedAdControl(int maxCount){
		this.maxCount = maxCount;
	}

    /**
     * A null or empty array keeps the default insert position {0}.
     */
    public ListFeedAdControl(int[] position){
        if(position!=null && position.length>0){
            insertPosition = position;
        }
    }

    /**
     * A non-positive maxCount keeps the default of 6.
     */
    public ListFeedAdControl(int[] position,int maxCount){
        if(position!=null && position.length>0){
            insertPosition = position;
        }
        if(maxCount>0){
            this.maxCount = maxCount;
        }
    }

    /**
     * 需要处理的广告位,
     * 例如1,3,9表示需要处理oldList的第 1,3,9条数据
     * */
    private int[] insertPosition = new int[]{0};

    /**
     * Index into insertPosition of the last slot handled by getAdvertAndDishData; -1 makes the
     * next call start at slot 0.
     */
    private int currentIndex = -1;

	/**
	 * One map per non-null ad, and "index" is the position in the source list, so a null entry
	 * leaves a gap instead of shifting later indexes. "isOpen" comes from adOpenArr by position
	 * and defaults to "2" when the array is null or too short; for example, {"2","1"} with 3 ads
	 * gives "2", "1", "2".
	 */
	private List<Map<String,String>> buildGdtAdMaps(List<NativeUnifiedADData> listCallback, String[] adOpenArr) {
		List<Map<String,String>> adList = new ArrayList<>();
		for (int i = 0; i < listCallback.size(); i++) {
			final NativeUnifiedADData nativeADDataRef = listCallback.get(i);
			if (nativeADDataRef != null) {
				Map<String,String> adData = new HashMap<>();
				adData.put("index",String.valueOf(i));
				adData.put("name",nativeADDataRef.getDesc());
				adData.put("img",nativeADDataRef.getImgUrl());
				adData.put("info",nativeADDataRef.getTitle());

				adData.put("burdens",nativeADDataRef.getTitle());
				adData.put("isShow","false");
				adData.put("adstyle","gdt");

				if(adOpenArr!=null){
					adData.put("isOpen",adOpenArr.length>i?adOpenArr[i]:"2");
				}else{
					adData.put("isOpen","2");
				}
				// Math.random()*1999 lies in [0,1999), so after adding 8000 and truncating, the
				// value is a whole number from 8000 to 9998.
				adData.put("all_click", String.valueOf((int) (Math.random() * 1999 + 8000)));
				adData.put("clickImg","ico2131165360");
				adData.put("isAd","广告");
				adList.add(adData);
			}
		}
		return adList;
	}

	/**
	 * Builds TT maps the same way; when the image list is empty, no "img" key is added, so readers
	 * must allow for it missing.
	 */
	private List<Map<String,String>> buildTtAdMaps(List<TTFeedAd> listCallback, String[] adOpenArr) {
		List<Map<String,String>> adList = new ArrayList<>();
		for (int i = 0; i < listCallback.size(); i++) {
			final TTFeedAd tfAd = listCallback.get(i);
			if (tfAd != null) {
				Map<String,String> tempSouHu = new HashMap<>();
				tempSouHu.put("index",String.valueOf(i));
				tempSouHu.put("name", tfAd.getTitle());
				List<TTImage> icons = tfAd.getImageList();
				if(!icons.isEmpty()) {
					tempSouHu.put("img", icons.get(0).getImageUrl());
				}
				tempSouHu.put("info",tfAd.getDescription());
				tempSouHu.put("burdens", tfAd.getDescription());
				tempSouHu.put("isShow","false");
				tempSouHu.put("adstyle","tt");
				if(adOpenArr!=null){
					tempSouHu.put("isOpen",adOpenArr.length>i?adOpenArr[i]:"2");
				}else{
					tempSouHu.put("isOpen","2");
				}
				tempSouHu.put("all_click", String.valueOf((int) (Math.random() * 1999 + 8000)));
				tempSouHu.put("clickImg","ico2131165360");
				tempSouHu.put("isAd","广告");
				adList.add(tempSouHu);
			}
		}

		return adList;
	}

    /**
     *
     * 合并广告数据
     *
     * @param gdtAdOpenArr 广点通广告开启状态
     * @param ttAdOpenArr 穿山甲广告开启状态
     * @param listGdtAd 广点通广告数据
     * @param listTtAd 穿山甲广告数据
     * @return 合并后的广告数据
     */
	private List mergeAdData(String[] gdtAdOpenArr, String[] ttAdOpenArr, List listGdtAd, List listTtAd) throws Exception {
		// The raw lists are kept before the maps are built so later onAdShow calls can resolve
		// each map's "index".
		gdtAds = listGdtAd;
		List<Map<String,String>> gdtAdList = buildGdtAdMaps(gdtAds,gdtAdOpenArr);

		ttAds = listTtAd;
		List<Map<String,String>> ttAdList = buildTtAdMaps(ttAds,ttAdOpenArr);

		List mergList = new ArrayList();
		// Ads are paired slot by slot, and gdt wins when both are open. Ads beyond the shorter
		// list are dropped; for example, 3 gdt ads and 5 tt ads give 3 slots. When both are
		// closed, a closed placeholder ("isOpen" "1") keeps the later slots in their positions and
		// is itself not inserted.
		if (!gdtAdList.isEmpty() && !ttAdList.isEmpty()) {
			int count = Math.min(gdtAdList.size(), ttAdList.size());
			for (int i = 0; i < count; i++) {

				Map<String,String> gdtMap = gdtAdList.get(i);
				Map<String,String> ttMap = ttAdList.get(i);

				if(TextUtils.equals("2",gdtMap.get("isOpen"))){
					// 广点通开启
					mergList.add(gdtMap);
				}else if(TextUtils.equals("2",ttMap.get("isOpen"))){
					// 穿山甲开启
					mergList.add(ttMap);
				}else{
					// 广点通和穿山甲均关闭
					mergList.add(Collections.singletonMap("isOpen", "1"));
				}

			}
		}else if(gdtAdList.isEmpty()){
			// When GDT is empty, every TT map is added, closed ones too; getAdvertAndDishData
			// skips them later. If both lists are empty, this branch adds nothing.
			mergList.addAll(ttAdList);
		}else if(ttAdList.isEmpty()){
			mergList.addAll(gdtAdList);
		}
		return mergList;
	}

    /**
     * 发布广告(发布到界面进行展示)
     */
    private void publishAds(List mergList) throws Exception {
        // loadSucess fires only when at least one map arrived, but onAdSucc fires after every
        // publish, even an empty one.
        adList = mergList;

        int count = mergList.size();
		if(loadCallBack!=null && count>0){
			loadCallBack.loadSucess();
		}

        if (adCallback != null) {
            adCallback.onAdSucc();
        }
    }

    /**
     * 广告加载失败
     */
    private void onLoadError(Throwable throwable) throws Exception {
        // Reached when either loader or mergeAdData throws, because zip forwards the error.
        if (adCallback != null) {
            adCallback.onAdFailed();
        }
    }

    /**
     * Empties the list before destroy so getAds returns null until the next publish.
     */
    public void clearAds(){
		if (adList!=null) {
			adList.clear();
		}
        destroy();
    }
    /**
     * 销毁广告：丢弃仍在加载的结果，销毁后的广告不再保留
     */
    public void destroy() {
        // Disposing first keeps a pending load from publishing GDT ads after they have been
        // destroyed.
        if (adDisposable != null) {
            adDisposable.dispose();
        }
        if (gdtAds != null) {
            for (NativeUnifiedADData item : gdtAds) {
                item.destroy();
            }
        }
        gdtAds = null;
    }
    /**
     * 获取内存中的广告数据，最多maxCount条。
     *
     *@return 广告数据，没有广告时为null
     */
    public ArrayList<Map<String, String>> getAds(){
    	// Returns a new list holding the first min(maxCount, size) maps (the same map objects); 10
    	// ads with maxCount 6 give 6. Returns null, not an empty list, when there are no ads.
    	if(adList.size()>0){
    		ArrayList<Map<String,String>> adData = new ArrayList<>();

    		for(int i=0;i<maxCount;i++){
    			if(i<adList.size()){
    				adData.add(adList.get(i));
    			}
    		}

    		return adData;
    	}
    	return null;
    }
    /** 处理广告数据
     * @param oldList 原始数据
     * @param isRefresh 是否重新刷新
     **/
    public List<Map<String,String>> getAdvertAndDishData(ArrayList<Map<String, String>> oldList,boolean isRefresh) {
        // A refresh restarts insertion from the first slot.
        if(isRefresh){
            currentIndex = -1;
        }

        if (adList.size() > 0) {
            Tools.showLog("oldList Size:"+oldList.size());
            Tools.showLog("currentIndex:"+currentIndex);
            // Slot i pairs insertPosition[i] with adList[i]. oldList grows with each insert, so
            // later positions count those ads. Example: positions {0,3,9}, oldList of 5 and 3 ads.
            // Slot 0 inserts at 0 (size 6), slot 1 inserts at 3 (size 7), slot 2 is skipped
            // because 9 is not below 7. currentIndex stays 1, so a later call with more items
            // retries slot 2.
            for (int i = currentIndex+1; i < insertPosition.length; i++) {
                if(i<oldList.size() && i<adList.size()){
                    if(insertPosition[i] < oldList.size()){
                        // currentIndex advances even when the slot's ad is closed, so a closed
                        // slot is not retried later.
                        currentIndex = i;
                        // 判断广告是否开启
                        if(!adList.get(i).containsKey("isOpen") || ("2".equals(adList.get(i).get("isOpen")))){
                            oldList.add(insertPosition[i], handlerData(adList.get(i)));
                        }
                        Tools.showLog("old_list addAd index:"+insertPosition[i]);
                    }
                }

            }
        }

        return oldList;
    }

    /**
     * Returns the map unchanged; a subclass can override it to change each ad before insertion.
     */
    public Map<String,String> handlerData(Map<String,String> data){
        return data;
    }

    public interface AdLoadCallBack {
		void loadSucess();
    }
	private AdLoadCallBack loadCallBack;

	public void setAdLoadCallBack(AdLoadCallBack adLoadCallBack){
		this.loadCallBack = adLoadCallBack;
	}
    /** 广告回调接口 */
    public interface AdCallback {

        /**
         * Called when neither network is allowed for the alias.
         */
        void onAdClosed();
        void onAdFailed();
        /**
         * Called after each publish, including one with no ads.
         */
        void onAdSucc();
    }

    private AdCallback adCallback;
    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    /**
     * Delegates with del set to false.
     */
    public void loadAd(Context activity, String alias, String appIdGdt, String appIdTt) {
        loadAd(activity, alias, appIdGdt, appIdTt, false);
    }

    /**
     * 加载界面广告
     * @param activity 上下文
     * @param alias 广告位
     */
    @SuppressLint("CheckResult")
    public void loadAd(Context activity, String alias, String appIdGdt, String appIdTt,  boolean del) {
        // 清除数据，销毁广告
        clearAds();

    	// 是否允许展示广点通
        final boolean allowShowGdtAd = AdConfigTools.getInstance().isShowAd(activity, alias, "gdt");
    	// 是否允许展示穿山甲
        final boolean allowShowTtAd = AdConfigTools.getInstance().isShowAd(activity, alias, "tt");
    	// 都不允许展示广告，则广告显示抑制状态
        if(!allowShowGdtAd && !allowShowTtAd){
        	// No load starts in this case; only onAdClosed is signalled.
        	if(adCallback!=null){
				adCallback.onAdClosed();
			}
        }else{

			// 加载gdt
			// 广点通开启状态
			final String[] strOpenGdt = AdConfigTools.getInstance().getAdOpenArr(activity, alias, "gdt");
			// 广点通广告ID
			final String adDataIdGdt = AdConfigTools.getInstance().getAdIdData(activity, alias, "gdt");
			// The configured id wins; the passed id is used only when the config gives null.
			final String adId = adDataIdGdt != null ? adDataIdGdt : appIdGdt;
			// Observable.create defers the work, so the SDK request starts only when zip
			// subscribes.
			Observable<List> gdtObbser = Observable.create(emitter -> loadGdtAd(activity, adId, emitter));

			// 加载tt
			// 穿山甲开启状态
			final String[] strOpenTt = AdConfigTools.getInstance().getAdOpenArr(activity, alias, "tt");
			// 穿山甲广告ID
			final String adDataIdTt = AdConfigTools.getInstance().getAdIdData(activity, alias, "tt");
			final String adId2 = adDataIdTt != null ? adDataIdTt : appIdTt;
			Observable<List> ttObbser = Observable.create(emitter -> loadTtAd(activity, adId2, emitter));

			// A network that is not allowed is replaced by a single empty list, so zip still gets
			// one item from each side and emits exactly once. mergeAdData runs on the thread of
			// whichever callback arrives last.
			Observable<List> listObbser = Observable.zip(allowShowGdtAd ? gdtObbser : Observable.just(Collections.emptyList()), allowShowTtAd ? ttObbser : Observable.just(Collections.emptyList()),
					(listGdtAd, listTtAd) -> mergeAdData(strOpenGdt, strOpenTt, listGdtAd, listTtAd));

			// observeOn moves publishing onto the main thread; the disposable is kept so clearAds
			// can cancel the load.
			adDisposable = listObbser.observeOn(AndroidSchedulers.mainThread()).subscribe(listMerg -> publishAds(listMerg), throwable -> onLoadError(throwable));

        }

    }

	/**
	 * Each callback emits one list and completes, and "no ad" becomes an empty list rather than an
	 * error, so zip can still merge the other network's ads.
	 */
	private void loadGdtAd(Context activity, String adId, ObservableEmitter emitter) throws Exception {
		GdtAdTools.newInstance().loadNativeAD(activity, adId, maxCount, new GdtAdTools.OnGDTNativeDataCallback() {
			@Override
			public void onADLoaded(List<NativeUnifiedADData> list) {
				emitter.onNext(list);
				emitter.onComplete();
			}

			@Override
			public void onNoAD(AdError adError) {
				Log.d("GDT", "onNoAD: " + adError.getErrorCode() + " - " + adError.getErrorMsg());
				emitter.onNext(Collections.emptyList());
				emitter.onComplete();
			}
		});

	}

	/**
	 * A TT failure is also turned into an empty list; this request does not pass maxCount.
	 */
	private void loadTtAd(Context activity, String adId, ObservableEmitter emitter) throws Exception {
		TTAdTools.newInstance().loadNativeFeedAD(activity, adId, new TTAdTools.TTFeedAdCallback() {
			@Override
			public void onNativeFail(List<TTFeedAd> listCallback, String str) {
				emitter.onNext(Collections.emptyList());
				emitter.onComplete();
			}

			@Override
			public void onNativeLoad(List<TTFeedAd> listCallback) {
				emitter.onNext(listCallback);
				emitter.onComplete();
			}
		});

	}

	/**
	 * Parses "index" and, for GDT entries, only logs when a view is given.
	 */
	public void onAdClick(Map<String,String> available,View view){
		if(available.containsKey("index") && !TextUtils.isEmpty(available.get("index"))){
			int index = Integer.parseInt(available.get("index"));

			if ("gdt".equals(available.get("adstyle"))) {
				if (gdtAds != null && gdtAds.get(index) != null) {
					if (view != null) {
						Tools.showLog("ad----onAdClick");
					}
				}
			}
		}
	}

	/**
	 * Binds the stored SDK ad to a list item view when the map has an "index" and is open. The GDT
	 * and TT branches each show their own container and hide the other network's widgets, because
	 * list item views can be reused.
	 */
	public void onAdShow(Map<String,String> available,View view){
		if(available.containsKey("index") && !TextUtils.isEmpty(available.get("index"))){
			if(!available.containsKey("isOpen") || ("2".equals(available.get("isOpen")))){
				if (view != null) {
					FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.fl_tt_native_container);
					int index = Integer.parseInt(available.get("index"));
					if (TextUtils.equals("gdt", available.get("adstyle")) &&
							(gdtAds!=null && index<gdtAds.size() && gdtAds.get(index) != null)) {
						Tools.showLog("ad----onAdShow 000000");
						try {
							// The TT container is hidden because GDT renders into
							// ad_native_container.
							adContainer.setVisibility(View.GONE);

							final NativeUnifiedADData gdtAd = gdtAds.get(index);

							NativeAdContainer nativeContainer = (NativeAdContainer) view.findViewById(R.id.ad_native_container);
							List<View> clickableViews = new ArrayList<>();
							clickableViews.add(view.findViewById(xh.basic.R.id.content));

							// 绑定广告数据到对应的View上，开启广告的交互功能
							gdtAd.bindAdToView(view.getContext(), nativeContainer, null, clickableViews);
							try {
								// If the container's last child is an ImageView, its layout size
								// is scaled to 80% and truncated to int; for example, 100 becomes
								// 80.
								View lastView = nativeContainer.getChildAt(nativeContainer.getChildCount() - 1);
								if (lastView instanceof ImageView) {
									lastView.getLayoutParams().width *= 0.8f;
									lastView.getLayoutParams().height *= 0.8f;
								}
							} catch (Exception e) {
							}

							TextView tvAdLogo = (TextView) view.findViewById(R.id.tt_ad_logo);
							if (tvAdLogo != null) {
								tvAdLogo.setVisibility(View.GONE);
							}

							ImageView ivMute = view.findViewById(R.id.ad_media_mute);
							if (ivMute != null) {
								ivMute.setVisibility(View.GONE);
							}
							final MediaView mediaView = (MediaView) view.findViewById(R.id.ad_media_view);
							if (mediaView != null) {
								mediaView.setVisibility(View.GONE);
								// 2为视频广告
								if (mediaView != null && gdtAd.getAdPatternType() == 2) {
									mediaView.setVisibility(View.VISIBLE);
									VideoOption.Builder builder = new VideoOption.Builder();
									builder.setAutoPlayPolicy(0);
									gdtAd.bindMediaView(mediaView, builder.build(), new SimpleNativeADMediaListener() {
										@Override
										public void onVideoStop() {
											// A stopped video is resumed through the ad object.
											gdtAd.resume();
										}
									});
									if (ivMute != null) {
										ivMute.setVisibility(View.VISIBLE);
										// "isMute" "2" shows the mute button as selected. A click
										// first stores "1" when it was selected (else "2"), then
										// flips the selection and passes the new state to
										// setVideoMute. The stored value therefore matches what
										// the next bind will show.
										ivMute.setSelected("2".equals(available.get("isMute")));
										ivMute.setOnClickListener(v -> {
											available.put("isMute", ivMute.isSelected() ? "1" : "2");
											ivMute.setSelected(!ivMute.isSelected());
											gdtAd.setVideoMute(ivMute.isSelected());
										});
									}
								}
							}

						} catch (Exception e) {
						}
						// Set even when binding threw, because the exception above is swallowed.
						available.put("isShow","true");

					}else if(TextUtils.equals("tt",available.get("adstyle"))
					&& (ttAds!=null && index<ttAds.size() && ttAds.get(index) != null)){
						// 穿山甲------开始

						adContainer.setVisibility(View.VISIBLE);

						ImageView ivMute = view.findViewById(R.id.ad_media_mute);
						if (ivMute != null){
							ivMute.setVisibility(View.GONE);
						}
						final MediaView mediaView =  view.findViewById(R.id.ad_media_view);
						if (mediaView != null){
							mediaView.setVisibility(View.GONE);
						}

							TTNativeAd ttAd = ttAds.get(index);

							if (ttAd != null) {

								TextView tvAdLogo = (TextView) view.findViewById(R.id.tt_ad_logo);
								if (tvAdLogo != null) {
									tvAdLogo.setVisibility(View.VISIBLE);
								}

								// 注册交互
								ttAd.registerViewForInteraction((ViewGroup) view, adContainer, new TTNativeAd.AdInteractionListener() {
								@Override
								public void onAdClicked(View view, TTNativeAd ad) {
								}

								@Override
								public void onAdCreativeClick(View view, TTNativeAd ad) {
								}

								@Override
								public void onAdShow(TTNativeAd ad) {
								}
								});
							}

					}
				}
			}
		}
	}

    /**
     * Only GDT ads are resumed; TT ads get no resume call here.
     */
    public void resume() {
        if (gdtAds != null) {
            for (NativeUnifiedADData ad : gdtAds) {
                ad.resume();
            }
        }
    }
}
