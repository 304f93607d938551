package cs.utils.io.filedownload;

/**
 * 下载监听器，由应用实现并交给FileDown
 */
public interface DownloadListener {
	/** 下载速度，单位KB/s，约每3秒一次 */
	void onDataWrited(FileDown fileDown, double speed);

	/** 一个子线程完成了它的范围 */
	void onSubThreadComplete(FileDown fileDown, DownloadThread downloadThread);

	/** 所有子线程都已完成 */
	void onComplete(FileDown fileDown);

	/** 下载失败，所有子线程已停止 */
	void onFail(FileDown fileDown);
}
