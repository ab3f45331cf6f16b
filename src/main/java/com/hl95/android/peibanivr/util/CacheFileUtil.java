/*
 * Writes any object to a file path by Java serialization and reads it back, through a lazily
 * created shared instance that holds no state. saveData replaces the file's contents. getData
 * returns null when the file is absent and rethrows a missing class as IOException.
 */
package com.hl95.android.peibanivr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据缓存文件：对象序列化后存入文件
 */
public class CacheFileUtil {

	private static CacheFileUtil instance;

	public static CacheFileUtil getInstance() {
		if (instance == null) {
			instance = new CacheFileUtil();
		}
		return instance;
	}

	/**
	 * data and everything it references must be Serializable, or writeObject throws
	 * NotSerializableException, itself an IOException.
	 */
	public void saveData(String path, Object data) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
		try {
			out.writeObject(data);
		} finally {
			// Closing in finally releases the file even when writing fails.
			out.close();
		}
	}

	/**
	 * Returns null when the file does not exist.
	 */
	public Object getData(String path) throws IOException {
		if (!new File(path).exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapping keeps the method's only checked failure IOException for callers.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
