package cs.utils.io.filedownload;

/**
 * 下载子线程监听器
 */
public interface DownloadThreadListener {
	/** 子线程在文件的start处写入了length个字节 */
	void onDataWrited(DownloadThread downloadThread, int start, int length);

	/** 子线程的状态从oldState变为state */
	void onStateChanged(DownloadThread downloadThread, State oldState, State state);
}
