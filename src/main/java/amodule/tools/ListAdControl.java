/*
 * Loads native feed ads from the GDT and TT SDKs at the same time, turns them into string maps,
 * one per ad slot, and inserts those maps into a host list at set positions. When a row is shown,
 * it binds the matching SDK ad to that row's view. loadAd first clears the previous ads, then asks
 * AdConfigTools which SDKs are switched on. It zips the two RxJava loads and, on the main thread,
 * stores the merged maps in ads and fires the callbacks. The raw SDK objects stay in gdtAds and
 * ttAds, and each map's "index" and "adstyle" keys point back into them, so onAdShow only works
 * with maps from the current load; after clearAds or destroy it binds nothing.
 */
package amodule.tools;

import acore.tools.Tools;
import acore.tools.ToolsDevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.xh.dialog.R;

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

public class ListAdControl {
    /**
     * Merged slot maps from the last load; entry i is the ad meant for host position positions[i].
     * onAdsLoaded replaces the whole list.
     */
    private List<Map<String,String>> ads = new ArrayList<>();
    /**
     * Indices in the host list where slots go, in slot order; the default is a single slot at the
     * top. The constructors keep this default when given null or an empty array.
     */
    private int[] positions = { 0};
    /**
     * How many GDT ads are requested and the most maps getAds returns; a non-positive value given
     * to the two-argument constructor keeps 6.
     */
    private int maxCount = 6;
    /**
     * The last slot already handled by getAdvertAndDishData, so later calls on a growing list go
     * on from the next slot; -1 means no slot has been handled yet.
     */
    private int currentIndex=-1;
    /**
     * SDK objects from the last load, looked up by the maps' "index" value; null before any load
     * and after destroy.
     */
    private List<TTNativeExpressAd> ttAds;
    private List<NativeUnifiedADData> gdtAds;
    private AdLoadCallBack loadCallBack;
    private AdCallback adCallback;
    /**
     * Subscription for the zipped load, disposed in destroy so that a late result never overwrites
     * ads.
     */
    private Disposable adDisposable;

    public ListAdControl() {}

    public ListAdControl(int[] positions) {
        if (positions != null && positions.length > 0) {
            this.positions = positions;
        }
    }
    public ListAdControl(int[] positions , int maxCount) {
        if (positions != null && positions.length > 0) {
            this.positions = positions;
        }
        if(maxCount>0)
            this.maxCount=maxCount;
    }
    /**
     * Stores the value as given, without the positive check the two-argument constructor makes.
     */
    public ListAdControl(int maxCount) {
        this.maxCount=maxCount;
    }

    public void setAdLoadCallBack(AdLoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public interface AdCallback {
        void onAdSucc();//广告获取成功
        void onAdFailed();//广告获取失败
        void onAdClosed();//广告关闭
    }
    public interface AdLoadCallBack {
        void loadSucess();//广告获取成功
    }

    /**
     * Forwards resume to each loaded GDT ad, while TT ads are left alone; does nothing before a
     * load or after destroy.
     */
    public void resume() {
        if(gdtAds!=null){
            for(NativeUnifiedADData ad:gdtAds){
                ad.resume();
            }
        }
    }

    /**
     * Also empties ads, so getAds returns null and getAdvertAndDishData inserts nothing until a
     * new load succeeds; destroy alone leaves the maps in place.
     */
    public void clearAds(){
        if(ads!=null) {
            ads.clear();
        }
        destroy();
    }

    public void destroy() {
        // A load still in flight is dropped, and the destroyed SDK objects are let go, so they are
        // not resumed, bound or destroyed again.
        if(adDisposable!=null){
            adDisposable.dispose();
        }
        if(gdtAds!=null){
            for(NativeUnifiedADData ad:gdtAds){
                ad.destroy();
            }
        }
        if(ttAds!=null){
            for(TTNativeExpressAd ad:ttAds){
                ad.destroy();
            }
        }
        gdtAds=null;
        ttAds=null;
    }

    public void loadAd(Context context, String repeatName, String gdtAdID, String ttAdID) {
        loadAd(context, repeatName, gdtAdID, ttAdID, false);
    }
    /**
     * Runs in this order: clear the old state, check the config, build both lazy loads, then zip
     * them. The subscription is kept in adDisposable rather than returned.
     */
    @SuppressLint("CheckResult")
    public void loadAd(Context context, String repeatName, String gdtAdID, String ttAdID , boolean backgroundImg) {
        // Clears before the config check, so even when both SDKs are switched off, ads from an
        // earlier load are gone.
        clearAds();
        boolean isOpenGDT = AdConfigTools.getInstance().isShowAd(context, repeatName, "gdt");
        boolean isOpenTT = AdConfigTools.getInstance().isShowAd(context, repeatName, "tt");
        // With both SDKs off, no request is made and the caller gets onAdClosed instead of a
        // success or failure callback.
        if(!isOpenGDT && !isOpenTT){
            if(adCallback!=null){
                adCallback.onAdClosed();
            }
            return;
        }
        String[] gdtIsOpen = AdConfigTools.getInstance().getAdOpenArr(context,repeatName, "gdt");
        String gdtID= AdConfigTools.getInstance().getAdIdData(context,repeatName, "gdt");
        // An ID from the config wins, and the argument is used only when the config returns null.
        String gdtIDTemp = (gdtID != null) ? gdtID : gdtAdID;
        // Observable.create is lazy, so no request is sent until zip subscribes; when GDT is off,
        // this observable is never subscribed.
        Observable<List<NativeUnifiedADData>> gdtObservable = Observable.create(emitter -> loadGdtAd(context,gdtIDTemp, emitter));
        String[] ttIsOpen=AdConfigTools.getInstance().getAdOpenArr(context,repeatName,"tt");
        String ttID = AdConfigTools.getInstance().getAdIdData(context,repeatName,"tt");
        String ttIDTemp = (ttID != null) ? ttID : ttAdID;
        Observable<List<TTNativeExpressAd>> ttObservable = Observable.create(emitter -> loadTtAd(context,ttIDTemp,  emitter));
        // zip waits for one list from each side, and a switched-off SDK contributes an empty list
        // at once. Both loaders turn failure into an empty list, so onAdsError only sees
        // exceptions thrown in the chain, for example by mergeAds. mergeAds runs on whichever
        // thread delivers the second list; only the result moves to the main thread.
        adDisposable = Observable.zip(
                !isOpenGDT? Observable.just(Collections.emptyList()) : gdtObservable,
                !isOpenTT?Observable.just(Collections.emptyList()) : ttObservable,
                (gdtAd, ttAd) -> mergeAds(gdtIsOpen ,ttIsOpen ,gdtAd , ttAd))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdsLoaded, this::onAdsError);
    }

    /**
     * Asks for maxCount ads. Each outcome emits exactly one list and then completes, which zip
     * needs in order to fire; a no-ad result is logged and becomes an empty list.
     */
    private void loadGdtAd(Context context, String gdtAdID, ObservableEmitter<List<NativeUnifiedADData>> emitter) throws Exception {
        GdtAdTools.newInstance().loadNativeAD(context, gdtAdID, maxCount, new GdtAdTools.OnGDTNativeDataCallback() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                emitter.onNext(list);
                emitter.onComplete();
            }
            @Override
            public void onNoAD(AdError adError) {
                Log.d("GDT","onNoAD: "+adError.getErrorCode()+" - "+adError.getErrorMsg());
                emitter.onNext(Collections.emptyList());
                emitter.onComplete();
            }
        });
    }

    private void loadTtAd(Context context, String ttAdID, ObservableEmitter<List<TTNativeExpressAd>> emitter) throws Exception {
        // Ad width is the screen width minus dp_20 on each side; for example, a 1080 px screen
        // with dp_20 at 60 px gives 960 px.
        int nativeWidth=ToolsDevice.getWindowPx(context).widthPixels- Tools.getDimen(context,R.dimen.dp_20)*2;
        // No count is passed here, so the TT helper decides how many ads come back. On failure,
        // any list the SDK gives is dropped and an empty list is emitted.
        TTAdTools.newInstance().loadNativeExpressAD(context, ttAdID, new TTAdTools.TTNativeCallback() {
            @Override
            public void onNativeLoad(List<TTNativeExpressAd> list) {
                emitter.onNext(list);
                emitter.onComplete();
            }
            @Override
            public void onNativeFail(List<TTNativeExpressAd> list, String s) {
                emitter.onNext(Collections.emptyList());
                emitter.onComplete();
            }
        }, nativeWidth);
    }

    // Per slot, prefer the open GDT ad, then the open TT ad, else an empty placeholder
    private List mergeAds(String[] gdtIsOpen , String[] ttIsOpen , List gdtList , List ttList) throws Exception {
        // The fields are set first, because the local lists declared next shadow the field names:
        // the bare gdtAds here is the field, while gdtAds and ttAds below are the map lists.
        gdtAds=gdtList;
        List<Map<String, String>> gdtAds=transitionMap(gdtList,gdtIsOpen);
        this.ttAds=ttList;
        List<Map<String, String>> ttAds=transitionMap(ttList,ttIsOpen);
        List<Map<String, String>> newAds=new ArrayList<>();
        // When both lists have ads, only the first min(size) slots are used and the longer list's
        // extras are dropped. The placeholder map is closed ("isOpen" "1"), so getAdvertAndDishData
        // skips its slot, and it has no "index" or "isAd" key, so onAdShow does nothing for it.
        if(!gdtAds.isEmpty() && !ttAds.isEmpty()){
            Map<String, String> emptyMap= Collections.singletonMap("isOpen", "1");
            // Example: 3 GDT maps and 2 TT maps give 2 slots. If slot 0 has GDT "isOpen" "2", it
            // takes the GDT map. If slot 1 has GDT "1" and TT "2", it takes the TT map.
            int maxSize = Math.min(gdtAds.size(), ttAds.size());
            for(int i=0;i<maxSize;i++){
                Map<String, String> gdtMap=gdtAds.get(i);
                Map<String, String> ttMap=ttAds.get(i);
                if(TextUtils.equals("2",gdtMap.get("isOpen"))){
                    newAds.add(gdtMap);
                }else if(TextUtils.equals("2",ttMap.get("isOpen"))){
                    newAds.add(ttMap);
                }else{
                    newAds.add(emptyMap);
                }
            }
        }else if(gdtAds.isEmpty()){
            newAds.addAll(ttAds);
        }else if(ttAds.isEmpty()){
            newAds.addAll(gdtAds);
        }
        return newAds;
    }

    private void onAdsLoaded(List list) throws Exception {
        // Replaces the maps with a raw-typed list; getAds and getAdvertAndDishData read it as
        // string maps.
        ads=list;
        int size = list.size();
        // loadCallBack fires only when at least one slot exists, but onAdSucc fires even for an
        // empty result.
        if(loadCallBack!=null && size>0) {
            loadCallBack.loadSucess();
        }
        if(adCallback!=null){
            adCallback.onAdSucc();
        }
    }

    private void onAdsError(Throwable throwable) throws Exception {
        if(adCallback!=null){
            adCallback.onAdFailed();
        }
    }

    /**
     * "index" records the ad's position in the SDK list, which onAdShow uses to find the SDK
     * object, and isOpen is read at that same position. Null ads are skipped without shifting it:
     * for [a, null, b] the maps get index 0 and 2 and read isOpen[0] and isOpen[2].
     */
    private <T> List<Map<String, String>> transitionMap(List<T> ads , String[] isOpen) {
        List<Map<String, String>> mapList = new ArrayList<>();
        for(int i=0;i<ads.size();i++) {
            T ad=ads.get(i);
            if(ad==null){
                continue;
            }
            Map<String, String> map = new HashMap<>();
            map.put("index",String.valueOf(i));
            if(ad instanceof NativeUnifiedADData){
                map.put("name", ((NativeUnifiedADData)ad).getDesc());
                map.put("img", ((NativeUnifiedADData)ad).getImgUrl());
                map.put("info", ((NativeUnifiedADData)ad).getTitle());
                map.put("burdens", ((NativeUnifiedADData)ad).getTitle());
                map.put("isShow", String.valueOf(false));
                map.put("adstyle", "gdt");
            }else if(ad instanceof TTNativeExpressAd){
                map.put("isShow", String.valueOf(false));
                map.put("adstyle", "tt");
            }
            // A missing or short config array makes the ad open ("2"), which is the value mergeAds
            // and getAdvertAndDishData test for.
            if(isOpen !=null ){
                map.put("isOpen", isOpen.length>i?isOpen[i]:"2");
            }else{
                map.put("isOpen", "2");
            }
            // (int)(Math.random()*1999) is 0..1998, so the value lies between 8000 and 9998.
            map.put("all_click",String.valueOf((int)(Math.random()*1999)+8000));
            map.put("clickImg","ico2131165360");
            // onAdShow needs both "index" and "isAd" before it binds anything.
            map.put("isAd","2");
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * Returns a new list holding the same map objects, capped at maxCount; returns null, not an
     * empty list, when there are no ads.
     */
    public ArrayList<Map<String, String>> getAds() {
        if (ads.size() > 0) {
            ArrayList<Map<String, String>>list= new ArrayList<>();
            for(int index=0;index<maxCount && index<ads.size();index++){
                list.add(ads.get(index));
            }
            return list;
        }else{
            return null;
        }
    }

    /**
     * Walks slots from currentIndex+1, and slot i is considered only while i is below both list
     * sizes and positions[i] fits the live list size. Example: positions {0,5} and a list of 3
     * puts slot 0 at 0 (size 4), then skips slot 1 since 5 is not below 4, and currentIndex stays
     * 0. A later call with newData false retries slot 1 once the list has grown. Each insertion
     * shifts later items, and closed slots still move currentIndex on, so they are never retried.
     */
    public List<Map<String, String>> getAdvertAndDishData(List<Map<String, String>> oldList, boolean newData) {
        if (newData) currentIndex = -1;
        if (ads.size() > 0) {
            Tools.showLog("oldList Size:" + oldList.size());
            Tools.showLog("currentIndex:" + currentIndex);
            for (int i = currentIndex + 1; i < positions.length; i++) {
                if (i < oldList.size() && i < ads.size() && positions[i] < oldList.size()) {
                    currentIndex = i;
                    if (!ads.get(i).containsKey("isOpen") || "2".equals(ads.get(i).get("isOpen"))) {
                        oldList.add(positions[i], handlerData(ads.get(i)));
                    }
                    Tools.showLog("old_list addAd index:" + positions[i]);
                }
            }
        }
        return oldList;
    }

    /**
     * Changes the given map in place and returns it, so the stored ad map itself carries
     * "dataStyle".
     */
    public Map<String, String> handlerData(Map<String, String> map) {
        map.put("dataStyle", "recommen");
        return map;
    }

    /**
     * Both keys must be present, which only maps built by transitionMap have. The view must hold
     * the native container, the TT container and the media layout ids that the branches below use.
     */
    public void onAdShow(Map<String,String>data , View view){
        if(data.containsKey("index") && !TextUtils.isEmpty(data.get("index"))
                && data.containsKey("isAd") && !TextUtils.isEmpty(data.get("isAd"))){
            if(view==null){ return; }
            int index=Integer.parseInt(data.get("index"));
            NativeAdContainer nativeAdcontainer=view.findViewById(com.garretix.breakfast.R.id.ad_native_container);
            FrameLayout ttNativeAdContainer = view.findViewById(com.garretix.breakfast.R.id.fl_tt_native_container);
            RelativeLayout mediaLayout=view.findViewById(com.garretix.breakfast.R.id.ad_media_layout);
            // Binds only when the SDK list from the current load still holds an ad at this index.
            if(TextUtils.equals("gdt",data.get("adstyle")) && gdtAds!=null && index<gdtAds.size() && gdtAds.get(index)!=null){
                Tools.showLog("ad----onAdShow 000000");
                // Every GDT binding step is inside this catch, so a failure stops the binding part
                // way through, yet "isShow" is still set to true below.
                try{
                    nativeAdcontainer.setVisibility(View.VISIBLE);
                    if(ttNativeAdContainer!=null) {
                        ttNativeAdContainer.setVisibility(View.GONE);
                    }
                    NativeUnifiedADData ad=gdtAds.get(index);
                    List<View> clickableViews = new ArrayList<>();
                    // Only the content view is registered as clickable.
                    clickableViews.add(view.findViewById(xh.basic.R.id.content));
                    ad.bindAdToView(view.getContext(), nativeAdcontainer, null, clickableViews);
                    try{
                        // Move the SDK's logo into the ad's own logo layout, scaled down
                        View gdt_logo = nativeAdcontainer.getChildAt(nativeAdcontainer.getChildCount() - 1);
                        if(gdt_logo instanceof ImageView){
                            // The compound assignment truncates to int: a 40x40 logo becomes
                            // 32x32.
                            gdt_logo.getLayoutParams().width *= 0.8f;
                            gdt_logo.getLayoutParams().height *= 0.8f;
                            nativeAdcontainer.removeView(gdt_logo);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    gdt_logo.getLayoutParams().width,
                                    gdt_logo.getLayoutParams().height);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            RelativeLayout gdtUasLogo = nativeAdcontainer.findViewById(com.garretix.breakfast.R.id.ad_logo_layout);
                            gdtUasLogo.addView(gdt_logo, params);
                        }
                    }catch (Exception e){ }
                    // The mute button and media view are hidden first, so a view last bound to a
                    // video ad shows no player for an image ad; they are shown again only for
                    // pattern type 2.
                    ImageView mediaMute=view.findViewById(com.garretix.breakfast.R.id.ad_media_mute);
                    if(mediaMute!=null){
                        mediaMute.setVisibility(View.GONE);
                    }
                    MediaView mediaView = view.findViewById(com.garretix.breakfast.R.id.ad_media_view);
                    if(mediaView!=null){
                        mediaView.setVisibility(View.GONE);
                    }
                    if(mediaLayout!=null) {
                        mediaLayout.setVisibility(View.VISIBLE);
                    }
                    // pattern type 2: video ad
                    if (mediaView != null && ad.getAdPatternType() == 2) {
                        mediaView.setVisibility(View.VISIBLE);
                        VideoOption.Builder builder = new VideoOption.Builder();
                        builder.setAutoPlayPolicy(0);
                        ad.bindMediaView(mediaView, builder.build(), new SimpleNativeADMediaListener() {
                            @Override
                            public void onVideoStop() {
                                ad.resume();
                            }
                        });
                        if(mediaMute!=null) {
                            mediaMute.setVisibility(View.VISIBLE);
                            // The selected state means muted, since the listener passes isSelected
                            // to setVideoMute. "isMute" is stored in the map so that binding the
                            // row again restores it.
                            mediaMute.setSelected("2".equals(data.get("isMute")));
                            mediaMute.setOnClickListener(v -> {
                                // Stores the state after the toggle, before it happens: when the
                                // button is selected (muted) it stores "1", and the button then
                                // becomes unmuted.
                                data.put("isMute", mediaMute.isSelected()?"1":"2");
                                mediaMute.setSelected(!mediaMute.isSelected());
                                ad.setVideoMute(mediaMute.isSelected());
                            });
                        }
                    }
                }catch (Exception e){ }
                data.put("isShow",String.valueOf(true));
            }else if(TextUtils.equals("tt",data.get("adstyle")) && ttAds !=null && index< ttAds.size() && ttAds.get(index)!=null && view!=null){
                nativeAdcontainer.setVisibility(View.GONE);
                if(mediaLayout!=null) {
                    mediaLayout.setVisibility(View.INVISIBLE);
                }
                TTNativeExpressAd ad = ttAds.get(index);
                if(ad!=null){
                    ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            Log.d("ttAD","onAdClicked: ");
                        }
                        @Override
                        public void onAdShow(View view, int i) {
                            Log.d("ttAD","onAdShow: ");
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            Log.d("ttAD","onRenderFail: ");
                            if(ttNativeAdContainer!=null) {
                                ttNativeAdContainer.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {}

                        @Override
                        public void onAdDismiss() {
                            Log.d("ttAD","onAdDismiss: ");
                        }
                    });
                    // "isRender" "2" means this map's ad was already rendered, so later binds only
                    // show the container instead of rendering again.
                    if(TextUtils.equals("2",data.get("isRender"))){
                        if(ttNativeAdContainer!=null) {
                            ttNativeAdContainer.setVisibility(View.VISIBLE);
                        }
                    }else{
                        ad.render();
                        data.put("isRender","2");
                    }
                    if(ttNativeAdContainer!=null) {
                        ttNativeAdContainer.removeAllViews();
                    }
                    // The express view may still sit in another row's container. A view can have
                    // only one parent, so that parent is emptied before the view is added here.
                    View expressAdView = ad.getExpressAdView();
                    if (expressAdView != null && expressAdView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) expressAdView.getParent();
                        parent.removeAllViews();
                    }
                    ttNativeAdContainer.setVisibility(View.VISIBLE);
                    ttNativeAdContainer.addView(expressAdView);
                }else{
                    ttNativeAdContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only logs for GDT maps and changes no state.
     */
    public void onAdClick(Map<String,String>data ,View view){
        if(data.containsKey("index") &&!TextUtils.isEmpty(data.get("index"))){
            int index=Integer.parseInt(data.get("index"));
            if(TextUtils.equals("gdt",data.get("adstyle")) && gdtAds!=null && gdtAds.get(index)!=null && view!=null){
                Tools.showLog("ad----onAdClick");
            }
        }
    }
}
