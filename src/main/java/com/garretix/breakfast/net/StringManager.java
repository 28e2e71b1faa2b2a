/*
 * Holds the app's endpoint constants and static text helpers: JSON responses to lists of string
 * maps, splitting key-value strings, MD5 hex digests, decoding Base64 server payloads, and
 * building stack-trace log text. getResultByInternet builds on getListMapByJson. getListMapByJson
 * and toMD5 report failures through reportError, which logs at error level and forwards a
 * timestamped copy to MobclickAgent when a main activity exists. The only non-constant field is a
 * private debug switch initialised false and read only by print.
 */
package com.garretix.breakfast.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.garretix.breakfast.util.EmojiParseMsgUtil;
import com.garretix.breakfast.util.Tools;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示文本管理
 */
@SuppressLint("SimpleDateFormat")
public class StringManager {
	/**
	 * Gates only the Log calls in print; print still builds and returns its text when this is
	 * false.
	 */
	private static boolean isShowLog=false;//用于调试日志的开关
	public static final String appWebUrl="http://appweb.cookbook.example/";
	public static final String wwwUrl="http://www.cookbook.example/";
	public static final String sharDownUrl="http://t.cn/RAsFp0E";//短域名访问
	public static final String appUrl="http://www.cookbook.example/app/5/";
	public static final String packageName="com.garretix.breakfast";
	public static final String appID="5";
	/**
	 * Base for most endpoints below, each formed as this base plus a path.
	 */
	public static final String apiUrl="http://api.cookbook.example/category/";
	public static final String apiHttpsUrl="https://api.cookbook.example/category/";//账号接口带密码和验证码，走https
	public static final String api_getAppData=apiUrl+"home/getAppData/";
	public static final String api_uploadCrashLog="http://crash.cookbook.example/report";
	public static final String api_uploadFavorLog="http://favor.cookbook.example/list";
	public static final String api_uploadDish="";
	public static final String api_uploadImg="http://api.uploads.example/communal/upload/imgs/";
	public static final String api_commonData=apiUrl+"home/commonData/";
	
	/**
	 * The account endpoints here are all built on the HTTPS base.
	 */
	public static final String api_userGetData=apiHttpsUrl+"user/getData/";//校验用户
	public static final String api_userPhoneReg=apiHttpsUrl+"user/phoneReg/";//手机号注册
	public static final String api_userPwdLogin=apiHttpsUrl+"user/pwdLogin/";//手机号登录
	public static final String api_userPhoneLogin=apiHttpsUrl+"user/phoneLogin/";//手机验证码登陆
	public static final String api_userOut=apiHttpsUrl+"user/userOut/";//清除用户数据
	public static final String api_setUserData=apiHttpsUrl+"user/setUserData/";//保存用户数据
	public static final String api_userCompareVerCode=apiHttpsUrl+"user/compareVerCode/";//验证第三方登陆验证码是否正确
	public static final String api_userThirdLogin=apiHttpsUrl+"user/thirdLogin/";//判断用户是新用户还是老用户
	public static final String api_userGetMajia=apiHttpsUrl+"user/getMajia/";
	
	
	public static final String api_getUserData=apiUrl+"home/getUserData/";//获取我的页面个人信息
	public static final String api_setFavorites=apiUrl+"home/setFavorites/";//收藏菜谱专题
	public static final String api_getDishInfo=apiUrl+"caipu/getDishInfo/";//查询菜谱信息
	public static final String api_getSoCaipu=apiUrl+"so/getSoCaipu/";//查询搜索信息
	public static final String api_getNous=apiUrl+"home/getNous";//获取我的页面（知识/菜谱）
	public static final String api_getCateTagInnfos=apiUrl+"so/getCateTagInfos";//获取搜索页标签
	public static final String api_getInfoSwitchList=apiUrl+"home/getInfoSwitchList/";//获取消息
	public static final String api_setInfoSwitch=apiUrl+"home/setInfoSwitch/";//开关按钮
	public static final String api_nousInfo="http://api.cookbook.example/zhishi5/nousInfo";//知识专题
	public static final String api_getNewsInfo=apiUrl+"home/getNewsInfo/";//厨房消息
	public static final String api_soList="http://api.cookbook.example/so5/getSoData/";//搜索
	public static final String api_getSubjectList=apiUrl+"quan/getSubjectList/";//获取专题列表
	public static final String api_getSubjectInfo=apiUrl+"quan/getSubjectInfo/";//获取专题信息
	public static final String api_setSubjectData=apiUrl+"quan/setSubjectData/";//发表专题
	public static final String api_sendDialog=apiUrl+"home/sendDialog/";//厨房发表
	public static final String api_getAppVersionInfo=apiUrl+"home/getAppVersionInfo/";//更新提示
	public static final String api_appRecommend=apiUrl+"home/appRecommend";//app推荐
	public static final String api_statisticShare="http://api.cookbook.example/category/home5/addShareStatistic";//统计分享成功数
	//h5页面
	public static final String api_Activity=apiUrl+"home5/getActivity";//获取活动列表
	public static final String api_integralInfo=appWebUrl+"app5/customerScore";//积分界面
	public static final String api_scoreStore=appWebUrl+"app5/scoreStore";//积分商城
	public static final String api_getPromptMessage=apiUrl+"home/getPromptMessage/";//app特殊需求（应用推荐）
	public static final String api_getDialogInfo=apiUrl+"home/getDialogInfo/";//获取消息右上角小图标
	/**
	 * 将json数组（或单个json对象）解析为Map列表
	 * @param strJson
	 * @return
	 */
	public static ArrayList<Map<String,String>> getListMapByJson(Object strJson){
		ArrayList<Map<String,String>> array = new ArrayList<Map<String,String>>();
		
		JSONArray jsonArray=new JSONArray();
		try {
			if(strJson!=null){
				if(strJson.getClass()==JSONArray.class){
					jsonArray=(JSONArray) strJson;
				}else{
					if(((String)strJson).length()==0)return array;
					jsonArray=new JSONArray((String)strJson);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
        			HashMap<String, String> map = new HashMap<String, String>();
        			try {
            			for(Iterator<?> iterator = jsonArray.getJSONObject(i).keys(); iterator.hasNext(); ){
    	        			String key = (String)iterator.next();
    	        			Object value = jsonArray.getJSONObject(i).get(key);
    	        			map.put(key, value.toString());
            			} 
        			} catch (Exception e) {
        				try {
							map.put("", jsonArray.get(i).toString());
						} catch (JSONException e1) {
							StringManager.reportError("Json无法解析", null);
						}
        			}
        			// A map is added for every element even when reading it failed, so the list
        			// length matches the array length.
        			array.add(map);
				}
			}
		} catch (JSONException e) {
			// Only the array parse above can throw here, so jsonArray is still the empty array and
			// holds exactly one element after the put.
			try {
				jsonArray.put(new JSONObject((String) strJson));
        		for (int i = 0; i < jsonArray.length(); i++) {
        			HashMap<String, String> map = new HashMap<String, String>();
        			try {
            			for(Iterator<?> iterator = jsonArray.getJSONObject(i).keys(); iterator.hasNext(); ){
    	        			String key = (String)iterator.next();
    	        			Object value = jsonArray.getJSONObject(i).get(key);
    	        			map.put(key, value.toString());
            			} 
        			} catch (Exception e1) {
        				try {
							map.put("", jsonArray.get(i).toString());
						} catch (JSONException e2) {
							StringManager.reportError("Json无法解析", null);
						}
        			}
        			array.add(map);
				}
			} catch (JSONException e1) {
				// Text that is neither an array nor an object is reported and the empty list
				// returned.
				StringManager.reportError("Json无法解析", null);
			}
			
		} 
		return array;
	}
	/**
	 * 由sign1和sign2分割字符串
	 * @param sign1
	 * @param sign2
	 * @return
	 */
	public static LinkedHashMap<String, String> getMapByString(String string,String sign1,String sign2){
		LinkedHashMap<String, String> re = new LinkedHashMap<String, String>();
		if(string!=null){
			String[] item=string.split(sign1);
			for (int i = 0; i < item.length; i++) {
				if(item[i]!=""){
					String[] temp=item[i].split(sign2);
					if(temp.length==2){
						try {
							// Spaces are stripped from the key before URL decoding. The value has
							// its emoji markup converted first, then is decoded. A decoding
							// failure drops only that pair.
							String key=URLDecoder.decode(temp[0].replace(" ", ""), "UTF-8");
							String value=URLDecoder.decode(EmojiParseMsgUtil.convertToMsg(temp[1]), "UTF-8");//将Emoji从 < EmojiStr > 转为原始字符串
							re.put(key, value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return re;
	}
	/**
	 * MD5摘要的十六进制串，if32为false时每个字节只取一位十六进制*/
	public static String toMD5(String source,boolean if32){
		int length = if32?32:16;// 16/32
		StringBuffer buf = new StringBuffer(length);
		try {
			source=source.length()==0?Math.random()+"":source;
			MessageDigest sum = MessageDigest.getInstance("MD5");
			byte[] bytes = sum.digest(source.getBytes("utf-8"));
			for (int i = 0; i < bytes.length; i++) // 把每一个byte做一个与运算0xff;
				buf.append(Integer.toHexString(bytes[i] & 0xff | 0x100).substring(1, length==32?3:2));
			return buf.toString();
		} catch (Exception e) {		
			StringManager.reportError("md5错误", e);
		}
		return "";
	}
	/**
	 * 解析服务器返回的base64编码数据
	 * @param result
	 * @return
	 */
	public static Map<String, String> getResultByInternet(String result){
		Map<String, String> res=new HashMap<String, String>();
		try {
			res=getListMapByJson(URLDecoder.decode(new String(Base64.decode(result, Base64.DEFAULT), "UTF-8"),"UTF-8")).get(0);
		} catch (Exception e) {}
		return res;
	}
	
	
	/**
	 * 输出字符串
	 * @param type
	 * @param msg
	 * @param stackDeth 要显示的堆栈深度
	 */
	public static String print(String type, String msg, int stackDeth) {
		StackTraceElement[] ste = (new Exception()).getStackTrace();
		int beginDeth = 1, endDeth = stackDeth;
		String temps = msg + ":";
		if (ste[1].getMethodName().equals("print")) {
			beginDeth++;
			endDeth++;
		}
		int i = beginDeth;
		for (; i < endDeth && i < ste.length; i++) {
			temps += "\r\n" + ste[i].getFileName() + "-" + ste[i].getMethodName() + "()-" + ste[i].getLineNumber();
		}
		// Nothing is logged unless isShowLog is set; the text is returned either way.
		if (StringManager.isShowLog) {
			if (type == "i") {
				Log.i("garretix_log", temps);
			} else if (type == "d") {
				Log.d("garretix_log", temps);
			} else if (type == "w") {
				Log.w("garretix_log", temps);
			}
		}
		return temps;
	}
	
	public static String print(String type, String msg) {
		return StringManager.print(type, msg, 2);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String reportError(String where, Exception exception) {

		String temps = where + "---";
		String err_str = "";

		if (exception != null) {
			exception.printStackTrace();
			StackTraceElement[] ste = exception.getStackTrace();
			err_str = exception.toString();
			temps += err_str;
			temps += "\r\n" + exception.getMessage();
			int i = 0;
			for (; i < 50 && i < ste.length; i++) {
				temps += "\r\n" + ste[i].getFileName() + "-" + ste[i].getMethodName() + "()-" + ste[i].getLineNumber();
			}
		} else {
			StackTraceElement[] ste = (new Exception()).getStackTrace();
			int i = 1;
			for (; i < 5 && i < ste.length; i++) {
				temps += "\r\n" + ste[i].getFileName() + "-" + ste[i].getMethodName() + "()-" + ste[i].getLineNumber();
			}
		}
		SimpleDateFormat temp = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String msgStr =  temp.format(new Date()) +"-"+ "E" +"-"+ temps + "\r\n\r\n";
		Log.e("garretix_log", temps);
		Context context = Tools.getMainAct();
		if (context != null) {
			MobclickAgent.reportError(context, msgStr);
		}
		return temps;
	}




	public static void uploadLog(Context context) {
		
	}


}
