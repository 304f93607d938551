/*
 * Writes debug logs via android.util.Log, tagged with the given class's simple name.
 */
package cs.utils.system;

import android.util.Log;

/**
 * 日志工具类
 * @hide
 */
public class DoudouLogger {
	/**
	 * 输出日志，以类的简单名称为标签
	 * @param cls 输出日志的类
	 * @param msg 日志内容
	 */
	public static void log(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg);
	}
}
