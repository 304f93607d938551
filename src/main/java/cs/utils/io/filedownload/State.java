package cs.utils.io.filedownload;

/**
 * 下载子线程的状态
 */
public enum State {
	/** 已创建，尚未开始 */
	ready,
	/** 正在下载 */
	downloading,
	/** 下载完成 */
	downComplete,
	/** 下载失败 */
	downFail,
	/** 重试次数用完 */
	retryCountOver
}
