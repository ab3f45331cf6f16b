/*
 * Builds form-style POST bodies of name=value pairs joined by '&' for a set of numbered server
 * queries, and passes each body with the caller's flag to the inherited sendPostRequest. Every
 * public builder first calls initParamter, which stores the current time and writes a time stamp
 * plus an MD5 key made from FusionCode.KEY and that time. The request's own fields follow,
 * starting with its qtype code. Builders that take a phone and password send the password as
 * MD5(MD5(password) + currentTime), so they rely on initParamter having set currentTime earlier in
 * the same call. Each call overwrites currentTime and keyString on the instance.
 */
package com.hl95.android.peibanivr.request;

import android.net.Uri;

import com.hl95.android.peibanivr.net.Request;
import com.hl95.android.peibanivr.util.FusionCode;
import com.hl95.android.peibanivr.util.Util;

public class NoParameterRequest extends Request {
	
	/**
	 * Set by initParamter and read again by the password-hashing builders, so _time and the _upwd
	 * hash in one body share the same time value.
	 */
	private String currentTime;
	/**
	 * The _keystr value for the latest request, computed as MD5(FusionCode.KEY + currentTime).
	 */
	private String keyString;
	
	/**
	 * Joins the four values in fixed order with no trailing '&'; for example pageSize 20, opt "a",
	 * dstoreId 5 and startPage 1 give "_pageSize=20&_sType=a&_dstoreId=5&_startPage=1".
	 */
	private String createData(int pageSize, int startPage, String opt,
			int dstoreId, int oId) {
		StringBuffer data = new StringBuffer();
		data.append("_pageSize").append("=").append(pageSize).append("&");
		data.append("_sType").append("=").append(opt).append("&");
		data.append("_dstoreId").append("=").append(dstoreId).append("&");
		data.append("_startPage").append("=").append(startPage);
		return data.toString();
	}
	
	/**
	 * Appends _time and _keystr, each ending in '&', so callers must append at least one more
	 * pair; every builder here calls it on an empty buffer, which puts these two pairs first in
	 * the body.
	 */
	public void initParamter(StringBuffer data) {
		currentTime = Util.getcurrentTime();
    	String code = FusionCode.KEY + currentTime;
    	keyString = Util.getMD5Code(code);
    	data.append("_time").append("=").append(currentTime).append("&");
    	data.append("_keystr").append("=").append(keyString).append("&");
	}
	
	public void createLoginUserInfoTaskObject(String uuid, String phoneOS, String phoneVer, String fromIs, boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		// The last pair, _sfrom, has no trailing '&', so the body does not end in a separator.
		data.append("qtype").append("=").append(10003).append("&");
		data.append("_uuid").append("=").append(uuid).append("&");
		data.append("_phoneOS").append("=").append(phoneOS).append("&");
		data.append("_phoneVer").append("=").append(phoneVer).append("&");
		data.append("_sfrom").append("=").append(fromIs);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 启动界面图
	 */
	public void createWelcomeImageTaskObject(boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(10001);
		sendPostRequest(data.toString(), flag);
	}
	
	public void createAgentProfileTaskObject(int page_id, boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20001).append("&");
		// The page_id argument is sent under the name _currentPage.
		data.append("_currentPage").append("=").append(page_id);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 陪伴详情
	 */
	public void createAgentDetailInfoTaskObject(String agent_id, String phone, String password, boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20002).append("&");
		data.append("_cusId").append("=").append(agent_id).append("&");
		data.append("_uaccount").append("=").append(phone).append("&");
		// The password never goes out as given, only hashed twice with the time; this local
		// keyString shadows the field, so the _keystr already written is unchanged.
		String keyPassword = Util.getMD5Code(password);
		String keyString = Util.getMD5Code(keyPassword + currentTime);
		data.append("_upwd").append("=").append(keyString);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 关注陪伴详情
	 */
	public void createAgentFocusTaskObject(String agent_id, String phone, String password,boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20008).append("&");
		// Focus, unfocus and complaint requests send the agent id as _cId, while the detail and
		// status requests use _cusId.
		data.append("_cId").append("=").append(agent_id).append("&");
		data.append("_uaccount").append("=").append(phone).append("&");
		String keyPassword = Util.getMD5Code(password);
		String keyString = Util.getMD5Code(keyPassword + currentTime);
		data.append("_upwd").append("=").append(keyString);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 取消关注陪伴详情
	 */
	public void createAgentOffFocusTaskObject(String agent_id, String phone, String password,boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20010).append("&");
		data.append("_cId").append("=").append(agent_id).append("&");
		data.append("_uaccount").append("=").append(phone).append("&");
		String keyPassword = Util.getMD5Code(password);
		String keyString = Util.getMD5Code(keyPassword + currentTime);
		data.append("_upwd").append("=").append(keyString);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 我关注的人列表
	 * @param curr_page
	 * @param phone
	 * @param password
	 * @param flag
	 */
	public void createAgentFocusBeansTaskObject(int curr_page, String phone,String password, boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20009).append("&");
		// Unlike createAgentProfileTaskObject, this paged list also carries the account and hashed
		// password.
		data.append("_currentPage").append("=").append(curr_page).append("&");
		data.append("_uaccount").append("=").append(phone).append("&");
		String keyPassword = Util.getMD5Code(password);
		String keyString = Util.getMD5Code(keyPassword + currentTime);
		data.append("_upwd").append("=").append(keyString);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 获取陪伴状态
	 */
	public void createAgentStatusTaskObject(String agent_id, boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20014).append("&");
		// Status lookup sends only the agent id, with no account or password.
		data.append("_cusId").append("=").append(agent_id);
		sendPostRequest(data.toString(), flag);
	}
	
	/**
	 * 陪伴投诉
	 */
	public void createSubmitAgentComplainTaskObject(String agent_id, String complain, String phone, String password,boolean flag) {
		StringBuffer data = new StringBuffer();
		initParamter(data);
		data.append("qtype").append("=").append(20007).append("&");
		data.append("_cId").append("=").append(agent_id).append("&");
		// Uri.encode percent-encodes the complaint text, so an '&' or '=' in it cannot split the
		// body into extra pairs; the other values are appended unencoded.
		data.append("_ucontent").append("=").append(Uri.encode(complain)).append("&"); // 表单编码
		data.append("_uaccount").append("=").append(phone).append("&");
		String keyPassword = Util.getMD5Code(password);
		String keyString = Util.getMD5Code(keyPassword + currentTime);
		data.append("_upwd").append("=").append(keyString);
		sendPostRequest(data.toString(), flag);
	}
}
