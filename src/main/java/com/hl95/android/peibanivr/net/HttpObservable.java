/*
 * Shared Observable that broadcasts an int key to registered ConnectionTask observers; key 0
 * cancels a task.
 */
package com.hl95.android.peibanivr.net;

import java.util.Observable;

/**
 * 
 * http请求业务观察类
 */
public class HttpObservable extends Observable {

	/** http请求观察类 */
	private static HttpObservable instance;

	private HttpObservable() {
	}

	public static HttpObservable getInstance() {
		if (instance == null) {
			instance = new HttpObservable();
		}
		return instance;
	}

	/**
	 * 通知该类的所有观察者有变化了
	 * 
	 * @param key
	 */
	public void notifyHttp(int key) {
		// notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(key);
	}

}
