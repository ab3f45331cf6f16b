/*
 * Serializable holder for one agent in the user's followed list, with a getter and setter per
 * field and no other logic; all seven values, fee and fans included, are strings.
 */
package com.hl95.android.peibanivr.bean;

import java.io.Serializable;

/**
 * 我关注的伴侣
 */
public class AgentFocusBean implements Serializable {

	/**
	 * Fixed Java serialization version; objects written under another value will not read back as
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String name;
	private String fee;
	private String sign;
	private String uid;
	private String status;
	/**
	 * Fields never set stay null; nothing here checks values or fills defaults.
	 */
	private String fans;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}
}
