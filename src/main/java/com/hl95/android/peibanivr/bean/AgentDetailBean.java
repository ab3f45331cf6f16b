/*
 * Serializable holder for an agent's full profile, filled through setters and read through
 * getters, with no logic of its own. Most values, including age, height, weight and fee, are kept
 * as strings exactly as given rather than parsed into numbers.
 */
package com.hl95.android.peibanivr.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 伴侣详细资料
 */
public class AgentDetailBean implements Serializable {

	/**
	 * Fixed stream version for Java serialization; an object written under a different value fails
	 * to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String sign;
	private String age;
	private String gender;
	private String height;
	private String weight;
	private String birthday;
	private String fee;
	private String constellatory;
	private String avatar;
	private String status;
	private String area;
	/**
	 * One of two numeric fields with photosCount; an unset int reads as 0, while an unset string
	 * field stays null.
	 */
	private int callCount;
	private String fans;
	private String sipPhone;
	/**
	 * Stored on its own and not derived from the size of photos, so the two can differ.
	 */
	private int photosCount;
	/**
	 * The getter hands back this same list object, so a caller's changes to it show in this bean.
	 */
	private List<String> photos;
	private String desc;
	private String result;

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getConstellatory() {
		return constellatory;
	}

	public void setConstellatory(String constellatory) {
		this.constellatory = constellatory;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getSipPhone() {
		return sipPhone;
	}

	public void setSipPhone(String sipPhone) {
		this.sipPhone = sipPhone;
	}

	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	public List<String> getPhotos() {
		return photos;
	}

	/**
	 * Stores the given reference as is; no copy or null check is made.
	 */
	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
