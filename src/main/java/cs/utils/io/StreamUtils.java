/*
 * Follows HTTP 3xx redirects one hop at a time and returns the first address that answers with a
 * non-3xx code or gives no Location header. It throws IOException when a chain goes past
 * MAX_REDIRECTS.
 */
package cs.utils.io;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 流与网络地址工具类
 * @hide
 */
public class StreamUtils {
	/** 最多跟随的重定向次数 */
	private static final int MAX_REDIRECTS = 20;

	/**
	 * 获取网址经HTTP 3xx重定向后的最终地址
	 * @param url 网址
	 * @return 重定向后的地址；没有重定向时返回网址本身
	 * @throws IOException 无法连接服务器，或重定向次数过多
	 */
	public static String urlTo3xxUrl(String url) throws IOException {
		URL current = new URL(url);
		// i runs from 0 to MAX_REDIRECTS inclusive, so the loop makes at most 21 requests and can
		// follow 20 redirects. A 21st redirect ends the loop and throws.
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection connection = (HttpURLConnection) current.openConnection();
			// Following is off so that the 3xx code and its Location header reach this loop
			// instead of being followed inside the connection.
			connection.setInstanceFollowRedirects(false);
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			if (code / 100 != 3 || location == null) {
				return current.toString();
			}
			// a relative Location is resolved against the address that gave it
			current = new URL(current, location);
		}
		throw new IOException("too many redirects: " + url);
	}
}
