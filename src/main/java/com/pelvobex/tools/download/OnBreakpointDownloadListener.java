package com.pelvobex.tools.download;

/**
 * 断点续传下载回调接口
 *
 */

public interface OnBreakpointDownloadListener {
    /**
     * 下载成功
     *
     * @return: 无
     */
    void onDownloadSuccess(long totalSize, long downloadSize);

    /**
     * 下载失败
     *
     * @return: 无
     */
    void onDownloadFailed(long totalSize, long downloadSize, String error);

    /**
     * 下载过程中事件
     *
     * @return: 无
     */
    void onDownloading(long totalSize, long downloadSize);

}
