/*
 * Serializable holder for an agent's card: name, sign, identifier, two avatar strings, status,
 * area and fee, all kept as strings through plain setters and getters with no logic.
 */
package com.hl95.android.peibanivr.bean;

import java.io.Serializable;

/**
 * 伴侣名片
 */
public class AgentProfileBean implements Serializable {

	/**
	 * Fixed Java serialization version; a stored object with a different value fails to read back
	 * as this class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String sign;
	private String agentID;
	private String avatar;
	/**
	 * Kept apart from avatar; neither is derived from the other here.
	 */
	private String smallAvatar;
	private String status;
	private String area;
	private String fee;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
