/*
 * Serializable pair of strings for the launch screen, an image address and an ad address, with
 * plain accessors.
 */
package com.hl95.android.peibanivr.bean;

import java.io.Serializable;

/**
 * 启动界面图
 */
public class WelcomeImageBean implements Serializable {

	/**
	 * Fixed Java serialization version for stored instances.
	 */
	private static final long serialVersionUID = 1L;

	private String imageurl;
	private String adurl;

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}
}
