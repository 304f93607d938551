/*
 * Splits one HTTP download into byte ranges, with one DownloadThread per range, all writing into
 * one file, and passes their events on to a DownloadListener. The constructor resolves the URL
 * through StreamUtils.urlTo3xxUrl. start() reads the content length, builds the range threads and
 * starts them. Workers call back onDataWrited, which turns written bytes into a KB/s figure about
 * every three seconds, and onStateChanged, which retries failed ranges, counts completed ones and
 * stops every thread once one runs out of retries.
 */
package cs.utils.io.filedownload;

import cs.utils.io.StreamUtils;
import cs.utils.system.DoudouLogger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileDown implements DownloadThreadListener {

	private File saveFile;
	private int threadCount;
	private URL url = null;
	private int urlIndex = 0;
	private List<DownloadThread> downloadThreads = null;
	private DownloadListener downloadListener;

	/**
	 * onComplete fires only when this count reaches the size of downloadThreads.
	 */
	private int completeThreadCount = 0;
	int totalLength = -1;
	int readLength = -1;

	public FileDown(String url, int urlIndex, File file, int threadCount,
			DownloadListener listener) throws IOException {
		// The listener is checked before the URL is resolved because every outcome, including
		// failure in start(), is reported through it.
		if (listener == null)
			throw new NullPointerException("下载监听器不能为空");
		this.downloadListener = listener;
		this.url = new URL(StreamUtils.urlTo3xxUrl(url));
		DoudouLogger.log(FileDown.class,url+"-->"+this.url);
		this.urlIndex = urlIndex;
		this.saveFile = file;
		this.threadCount = threadCount;
	}

	private void createSubDownloadThreads() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// getContentLength returns -1 when the server sends no length, and then no range can be split.
		totalLength = connection.getContentLength();
		connection.disconnect();
		if (totalLength < 0)
			throw new IOException("no content length: " + url);

		// With totalLength 10 and threadCount 3, block is 3 and lastBlock is 4, giving ranges 0-2, 3-5
		// and 6-9. A threadCount of 0 throws ArithmeticException.
		int block = totalLength / threadCount;
		int lastBlock = totalLength - block * (threadCount - 1);
		downloadThreads = new ArrayList<DownloadThread>();
		for (int i = 0; i < threadCount; i++) {
			if (i == threadCount - 1) {
				// the last thread also takes the remainder of the division
				downloadThreads.add(new DownloadThread(url,
						saveFile, i * block, i * block + (lastBlock - 1), this));
			} else {
				downloadThreads.add(new DownloadThread(url,
						saveFile, i * block, (i + 1) * block - 1, this));
			}
		}
	}

	private void stopAll() {
		for (DownloadThread downloadThread : downloadThreads) {
			downloadThread.stop();
		}
	}

	/**
	 * Sums the progress of each range thread; before start() has built downloadThreads, the list
	 * is null and this throws NullPointerException.
	 */
	public int getReadLength() {
		int hasReadLength = 0;
		for (DownloadThread downloadThread : downloadThreads) {
			hasReadLength += downloadThread.getReadLength();
		}
		return hasReadLength;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public URL getUrl() {
		return url;
	}

	public int getUrlIndex() {
		return urlIndex;
	}

	long lastScantime = 0;
	long lastReadLength = 0;

	long scanTime = 3000;

	@Override
	public void onDataWrited(DownloadThread downloadThread, int start,
			int length) {
		long currentTime = System.currentTimeMillis();
		// lastScantime starts at 0, so the first write always passes the 3-second check; it only
		// starts the first interval and reports no speed.
		double timeInterval = currentTime - lastScantime;
		lastReadLength += length;
		if (timeInterval >= scanTime) {// 每隔3秒执行一次
			// lastReadLength over a double interval gives bytes per millisecond; times 1000 is
			// bytes per second, then divided by 1024 is KB/s. For example, 3072000 bytes in 3000
			// ms gives 1024 B/ms, 1024000 B/s, 1000 KB/s.
			double speed = (lastReadLength / timeInterval) * 1000;
			speed = speed / 1024;
			if (lastScantime != 0) {
				downloadListener.onDataWrited(this, speed);
			}
			lastScantime = currentTime;
			lastReadLength = 0;
		}
	}

	@Override
	public void onStateChanged(DownloadThread downloadThread, State oldState,
			State state) {
		switch (state) {
		// A failed range is restarted by its own thread; only retryCountOver below ends the whole
		// download.
		case downFail:
			downloadThread.retryStart();
			break;
		case downComplete:
			completeThreadCount++;
			downloadListener.onSubThreadComplete(this, downloadThread);
			if (completeThreadCount == downloadThreads.size()) {
				downloadListener.onComplete(this);
			}
			break;
		case retryCountOver:
			stopAll();
			downloadListener.onFail(this);
			break;
		default:
			break;
		}
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public void setUrlIndex(int urlIndex) {
		this.urlIndex = urlIndex;
	}

	/**
	 * Threads start only after all ranges are created. An IOException from the length request is
	 * printed and reported through onFail, and no thread is started.
	 */
	public void start() {
		try {
			createSubDownloadThreads();
			for (DownloadThread downloadThread : downloadThreads) {
				downloadThread.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			downloadListener.onFail(this);
		}
	}

}
