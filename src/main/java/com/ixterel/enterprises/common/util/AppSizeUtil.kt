package com.ixterel.enterprises.common.util

import android.app.Activity
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import com.ixterel.enterprises.app.MineApp
import java.io.File

/**
 * 简述: 获取应用占用空间（缓存、数据、安装包）
 *
 * init() works on the calling thread and reports the sizes in bytes to the listener.
 */
class AppSizeUtil private constructor() {

    /**
     * 大小回调：缓存、数据（不含缓存）、安装包，单位字节
     */
    fun interface OnDatasListener {
        fun onDatas(cacheSize: Long, dataSize: Long, codeSize: Long)
    }

    private var listener: OnDatasListener? = null

    fun setDatasListent(listener: OnDatasListener): AppSizeUtil {
        this.listener = listener
        return this
    }

    fun init(activity: Activity?) {
        val context = activity?.applicationContext ?: MineApp.context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val manager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                val stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, context.packageName, Process.myUserHandle())
                // dataBytes includes cacheBytes
                listener?.onDatas(stats.cacheBytes, stats.dataBytes - stats.cacheBytes, stats.appBytes)
                return
            } catch (e: Exception) {
                LogUtil.e("AppSizeUtil", "queryStatsForPackage: " + e.message)
            }
        }
        // Without storage stats the sizes are read from the app's own folders.
        val cacheSize = dirSize(context.cacheDir) + dirSize(context.externalCacheDir)
        val dataSize = dirSize(File(context.applicationInfo.dataDir)) - dirSize(context.cacheDir) +
                dirSize(context.getExternalFilesDir(null))
        val codeSize = File(context.applicationInfo.sourceDir ?: "").length()
        listener?.onDatas(cacheSize, maxOf(dataSize, 0L), codeSize)
    }

    private fun dirSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        var size = 0L
        file.listFiles()?.forEach { size += dirSize(it) }
        return size
    }

    companion object {
        private val sInstance: AppSizeUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AppSizeUtil() }

        @JvmStatic
        fun getInstance(): AppSizeUtil = sInstance
    }
}
