package com.ixterel.enterprises.common.download

import java.io.File

/**
 * 文件下载回调，在后台线程调用
 */
interface DownloadCallBack {
    /**
     * @param progress 百分比 0..100
     * @param total 文件总长度（字节）
     */
    fun onProgress(progress: Int, total: Long)

    fun onSuccess(f: File)

    fun onError(e: Exception?)
}
