/*
 * Downloads one inclusive byte range of a URL into the same offsets of a file on a new thread,
 * reporting each written chunk and each state change to a DownloadThreadListener. readLength keeps
 * the bytes already written, so retryStart resumes with a Range that begins at start + readLength.
 * Once retryCount passes RETRY_COUNT, the next try reports retryCountOver without connecting.
 * Every notification is made while holding the listener's lock and is checked against stopped
 * inside that lock.
 */
package cs.utils.io.filedownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载子线程：把文件的一个字节范围（start到end，含两端）下载到文件的相同位置
 */
public class DownloadThread {
	/** 最多重试次数 */
	private static final int RETRY_COUNT = 3;

	private URL url;
	private File file;
	private int start;
	private int end;
	private DownloadThreadListener listener;

	/**
	 * Never reset, so it covers all tries: after a try that wrote 500 bytes, the next Range begins
	 * at start + 500.
	 */
	private int readLength = 0;
	private int retryCount = 0;
	/**
	 * Written by the caller's thread and read by the download thread.
	 */
	private volatile boolean stopped = false;
	private State state = State.ready;

	public DownloadThread(URL url, File file, int start, int end,
			DownloadThreadListener listener) {
		this.url = url;
		this.file = file;
		this.start = start;
		this.end = end;
		this.listener = listener;
	}

	/** 在新线程中下载尚未读取的部分 */
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	/** 停止下载，之后不再通知监听器 */
	public void stop() {
		stopped = true;
	}

	/** 重新开始下载；重试次数用完时报告retryCountOver */
	public void retryStart() {
		// The first start() runs with a count of 0. Retries with counts 1 to 3 connect again, and
		// a fourth retry (count 4) only reports retryCountOver.
		retryCount++;
		start();
	}

	public int getReadLength() {
		return readLength;
	}

	private void download() {
		if (retryCount > RETRY_COUNT) {
			changeState(State.retryCountOver);
			return;
		}
		changeState(State.downloading);
		State result = null;
		HttpURLConnection connection = null;
		RandomAccessFile out = null;
		try {
			// continue from where a failed try stopped
			int offset = start + readLength;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + offset + "-" + end);
			InputStream in = connection.getInputStream();
			// a server that ignores the Range answers 200 with the file from its first byte
			if (offset != 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("range ignored at " + offset);
			}
			out = new RandomAccessFile(file, "rw");
			out.seek(offset);
			byte[] buffer = new byte[8192];
			while (!stopped && offset <= end) {
				// The read is capped at end - offset + 1 bytes. For example, offset 9990 and end
				// 10000 read at most 11 bytes, so a longer body is never written past end.
				int length = in.read(buffer, 0, Math.min(buffer.length, end - offset + 1));
				if (length == -1) {
					throw new IOException("range ended early at " + offset);
				}
				out.write(buffer, 0, length);
				readLength += length;
				synchronized (listener) {
					if (!stopped) {
						listener.onDataWrited(this, offset, length);
					}
				}
				offset += length;
			}
			// A stopped loop leaves result null, so no final state is reported.
			if (offset > end) {
				result = State.downComplete;
			}
		} catch (IOException e) {
			result = State.downFail;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
			if (connection != null) connection.disconnect();
		}
		// the file is closed before the listener hears of the result
		if (result != null) {
			changeState(result);
		}
	}

	/** 通知监听器状态变化；已停止的线程不再通知 */
	private void changeState(State state) {
		synchronized (listener) {
			if (stopped) {
				return;
			}
			State oldState = this.state;
			this.state = state;
			listener.onStateChanged(this, oldState, state);
		}
	}
}
