/*
 * Singleton entry point that pairs each server query with a parser for its reply. Each send method
 * creates a fresh NoParameterRequest, gives it the caller's Handler and calls the matching
 * builder, so no request state is shared between calls. Each analysis method turns the reply
 * object into a string by concatenating it with "", parses it as JSON, and returns either the
 * "result" string or beans filled from it. Parsers read most fields with getString or
 * getJSONObject, so a missing required key raises JSONException to the caller.
 */
package com.hl95.android.peibanivr.request;

import android.os.Handler;
import android.util.Log;

import com.hl95.android.peibanivr.bean.AgentDetailBean;
import com.hl95.android.peibanivr.bean.AgentFocusBean;
import com.hl95.android.peibanivr.bean.AgentProfileBean;
import com.hl95.android.peibanivr.bean.WelcomeImageBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static RequestManager instance = null;
	/**
	 * The simple class name, "RequestManager", used as the log tag.
	 */
	public final String TAG = this.getClass().getSimpleName();
	
	private RequestManager()
	{
	}
	
	public static RequestManager getInstance()
	{
		if (instance == null)
		{
			instance = new RequestManager();
		}
		return instance;
	}
	
	/**
	 * 用户验证
	 * 
	 * @param flag
	 * @param handler
	 */
	public void sendLoginUserInfoRequest(boolean flag, String uuid, String phoneOS,String phoneVer, String fromIs, Handler handler) {
		// A new request object per call keeps the time and key fields of concurrent requests
		// apart.
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createLoginUserInfoTaskObject(uuid, phoneOS, phoneVer, fromIs, flag);
	}
	
	/**
	 * 解析用户验证
	 */
	public String analysisLoginUserInfoBeanData(Object obj) throws JSONException
	{
		// A null obj becomes the text "null", which the JSONObject constructor rejects with
		// JSONException.
		JSONObject jo_data = new JSONObject(obj + "");
		String result = jo_data.getString("result");
		return result;
	}
	
	/**
	 * 启动界面图
	 * 
	 * @param flag
	 * @param handler
	 */
	public void sendWelcomeImageBeanRequest(boolean flag, Handler handler)
	{
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createWelcomeImageTaskObject(flag);
	}
	
	/**
	 * 解析启动界面图
	 */
	public WelcomeImageBean analysisWelcomeImageBeanData(Object obj) throws JSONException
	{
		WelcomeImageBean welcomeImageBean = null;
		JSONObject jo = new JSONObject(obj + "");
		// This reply uses the key "Items" with a capital I. If the key is absent the method
		// returns null. Only the first element is read, so an empty array throws JSONException.
		if (jo.has("Items")) {
			JSONArray ja = jo.getJSONArray("Items");
			welcomeImageBean = new WelcomeImageBean();
			JSONObject jo2 = ja.getJSONObject(0);
			if (jo2.has("_imageURL")) {
				welcomeImageBean.setImageurl(jo2.getString("_imageURL"));
			}
			if (jo2.has("_linkURL")) {
				welcomeImageBean.setAdurl(jo2.getString("_linkURL"));
			}
		}
		return welcomeImageBean;
	}
	
	/**
	 * 陪伴列表
	 * 
	 * @param flag
	 * @param handler
	 */
	public  void sendAgentProfileBeansRequest(int page_id, boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createAgentProfileTaskObject(page_id, flag);
	}
	
	/**
	 * 解析陪伴列表
	 */
	public List<AgentProfileBean> analysisAgentProfileBeansData(Object obj)throws JSONException {
		List<AgentProfileBean> tempList = new ArrayList<AgentProfileBean>();
		JSONObject jo_data = new JSONObject(obj + "");
		Log.i(TAG,jo_data.has("items") + "");
		// This reply uses lowercase "items". If the key is absent the result is an empty list, not
		// null. Every field is required, so one missing key aborts the whole list.
		if (jo_data.has("items")) {
			JSONArray ja = jo_data.getJSONArray("items");
			Log.i(TAG,ja.length() + "");
			for (int i = 0; i < ja.length(); i++) {
				AgentProfileBean up = new AgentProfileBean();
				JSONObject jo = ja.getJSONObject(i);
				up.setName(jo.getString("_nickName"));
				up.setSign(jo.getString("_signature"));
				up.setAgentID(jo.getString("_id"));
				up.setAvatar(jo.getString("_iconBigURL"));
				up.setSmallAvatar(jo.getString("_iconURL"));
				up.setStatus(jo.getString("_status"));
				up.setArea(jo.getString("_areaName"));
				up.setFee(jo.getString("_rate"));
				tempList.add(up);
			}
			return tempList;
		} else {
			return tempList;
		}
	}
	
	/**
	 * 我关注的陪伴列表
	 * @param curr_page
	 * @param phone
	 * @param password
	 * @param flag
	 * @param handler
	 */
	public void sendAgentFocusBeansRequest(int curr_page, String phone, String password, boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createAgentFocusBeansTaskObject(curr_page, phone, password, flag);
	}
	
	/**
	 * 解析我关注的陪伴列表
	 */
	public List<AgentFocusBean> analysisAgentFocusBeansData(Object obj)throws JSONException {
		List<AgentFocusBean> tempList = new ArrayList<AgentFocusBean>();
		JSONObject jo_data = new JSONObject(obj + "");
		if (jo_data.has("items")) {
			JSONArray ja = jo_data.getJSONArray("items");
			for (int i = 0; i < ja.length(); i++) {
				AgentFocusBean ad = new AgentFocusBean();
				JSONObject jo = ja.getJSONObject(i);
				ad.setAvatar(jo.getString("_iconURL"));
				ad.setName(jo.getString("_nickName"));
				ad.setFee(jo.getString("_rate"));
				ad.setSign(jo.getString("_signature"));
				ad.setUid(jo.getString("_cusId"));
				ad.setStatus(jo.getString("_status"));
				ad.setFans(jo.getString("_attention"));
				tempList.add(ad);
			}
			return tempList;
		} else {
			return tempList;
		}
	}
	
	/**
	 * 陪伴详情
	 * 
	 * @param agent_id
	 * @param phone
	 * @param password
	 * @param flag
	 * @param handler
	 */
	public void sendAgentDetailBeansRequest(String agent_id, String phone, String password, boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createAgentDetailInfoTaskObject(agent_id, phone, password, flag);
	}

	/**
	 * 解析陪伴详情
	 */
	public AgentDetailBean analysisAgentDetailBeansData(Object obj)throws JSONException {
		AgentDetailBean agentDetailBean = new AgentDetailBean();
		JSONObject jo_data = new JSONObject(obj + "");
		// When "info" is present the full profile is read; otherwise only the server's desc and
		// result are copied into the bean.
		if (jo_data.has("info")) {
			JSONObject jo = jo_data.getJSONObject("info");
			Log.i(TAG,jo.getString("_sipPhone"));
			Log.i(TAG,jo.getString("_nickName"));
			agentDetailBean.setName(jo.getString("_nickName"));
			agentDetailBean.setSign(jo.getString("_signature"));
			agentDetailBean.setAge(jo.getString("_age"));
			agentDetailBean.setGender(jo.getString("_sex"));
			agentDetailBean.setHeight(jo.getString("_height"));
			agentDetailBean.setWeight(jo.getString("_weight"));
			agentDetailBean.setBirthday(jo.getString("_birthday"));
			agentDetailBean.setFee(jo.getString("_rate"));
			agentDetailBean.setConstellatory(jo.getString("_constellation"));
			agentDetailBean.setAvatar(jo.getString("_iconURL"));
			agentDetailBean.setStatus(jo.getString("_status"));
			agentDetailBean.setArea(jo.getString("_areaName"));
			// A non-numeric _ucallCount throws NumberFormatException, which is not a
			// JSONException.
			agentDetailBean.setCallCount(Integer.parseInt(jo.getString("_ucallCount")));
			agentDetailBean.setFans(jo.getString("_attention"));
			agentDetailBean.setSipPhone(jo.getString("_sipPhone"));
			JSONObject ja = jo.getJSONObject("album");
			List<String> photos = new ArrayList<String>();
			JSONArray pArray = ja.getJSONArray("items");
			// The count comes from totalCount and not from the items array; for example,
			// totalCount 12 with 3 items gives a count of 12 and 3 photo URLs.
			agentDetailBean.setPhotosCount(ja.getInt("totalCount"));
			for (int i = 0; i < pArray.length(); i++) {
				photos.add(pArray.getJSONObject(i).getString("_imgSmallURL"));
			}
			agentDetailBean.setPhotos(photos);
			return agentDetailBean;
		} else {
			// Both desc and result are required on this path, so a reply without "info" and
			// without these keys throws JSONException.
			agentDetailBean.setDesc(jo_data.getString("desc"));
			agentDetailBean.setResult(jo_data.getString("result"));
			return agentDetailBean;
		}
	}
	
	/**
	 * 关注陪伴
	 * 
	 * @param agent_id
	 * @param phone
	 * @param password
	 * @param flag
	 * @param handler
	 */
	public void sendAgentFocusRequest(String agent_id, String phone, String password, boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createAgentFocusTaskObject(agent_id, phone, password, flag);
	}
	
	/**
	 * 解析关注陪伴
	 */
	public String analysisAgentFocusData(Object obj) throws JSONException {
		JSONObject jo_data = new JSONObject(obj + "");
		String result = jo_data.getString("result");
		return result;
	}
	
	/**
	 * 取消关注陪伴
	 * 
	 * @param agent_id
	 * @param phone
	 * @param password
	 * @param flag
	 * @param handler
	 */
	public void sendAgentOffFocusRequest(String agent_id, String phone, String password, boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createAgentOffFocusTaskObject(agent_id, phone, password, flag);
	}
	
	/**
	 * 解析取消关注陪伴
	 */
	public String analysisAgentOffFocusData(Object obj) throws JSONException {
		JSONObject jo_data = new JSONObject(obj + "");
		String result = jo_data.getString("result");
		return result;
	}
	
	/**
	 * 获取陪伴状态
	 * 
	 * @param agent_id
	 * @param flag
	 * @param handler
	 */
	public void sendAgentStatusRequest(String agent_id, boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createAgentStatusTaskObject(agent_id, flag);
	}
	
	/**
	 * 解析陪伴状态
	 */
	public String analysisAgentStatusData(Object obj) throws JSONException {
		// Returned as the empty string unless the result is "0".
		String agent_status= "";
		JSONObject jo_data = new JSONObject(obj + "");
		String result = jo_data.getString("result");
		// Only a result of "0" leads to reading item._status; any other code yields "" with no
		// error.
		if(result.equals("0")){
			JSONObject jo = jo_data.getJSONObject("item");
			agent_status = jo.getString("_status");
		}
		return agent_status;
	}
	
	/**
	 * 陪伴投诉
	 * 
	 * @param agent_id
	 * @param complain
	 * @param phone
	 * @param password
	 * @param flag
	 * @param handler
	 */
	public void sendSubmitAgentComplainRequest(String agent_id, String complain, String phone, String password,boolean flag, Handler handler) {
		NoParameterRequest request = new NoParameterRequest();
		request.setHandler(handler);
		request.createSubmitAgentComplainTaskObject(agent_id, complain, phone, password, flag);
	}
	
	/**
	 * 解析陪伴投诉
	 */
	public String analysisSubmitAgentComplainData(Object obj) throws JSONException {
		// Returns the raw result code and leaves its meaning to the caller.
		JSONObject jo_data = new JSONObject(obj + "");
		String result = jo_data.getString("result");
		return result;
	}
}
