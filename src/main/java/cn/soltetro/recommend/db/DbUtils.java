/*
 * Converts a Serializable object to a byte array with standard Java serialization, and turns such
 * bytes back into an object. Each method returns null when its stream operation throws, so callers
 * must check for null.
 */
package cn.soltetro.recommend.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 数据库公用的封装工具类
 * 
 */
public class DbUtils {

	public static byte[] getSerializedObject(Serializable obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		// 对象序列化
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				oos.close();
			} catch (IOException e) {
			}
		}
		return baos.toByteArray();
	}

	public static Object readSerializedObject(byte[] in) {

		ByteArrayInputStream bais = new ByteArrayInputStream(in);
		ObjectInputStream ois = null;
		// 反序列化
		try {
			ois = new ObjectInputStream(bais);
			// Any failure, including a class that cannot be found, gives null rather than an
			// exception.
			return ois.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				ois.close();
			} catch (Throwable e) {
			}
		}
	}

}
