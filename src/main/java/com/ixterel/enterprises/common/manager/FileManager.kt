/*
 * Builds paths under the app's external files directory using MineApp's context; init creates the
 * download and image folders, and the getters append fixed suffixes without checking that the
 * folder exists.
 */
package com.ixterel.enterprises.common.manager

import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.util.FileUtil

object FileManager {
    /**
     * context.getExternalFilesDir()路径
     * getExternalFilesDir()路径： /storage/emulated/0/Android/data/com.xxx.xxx.xxx/files
     */
    fun getExternalFilesDir(): String {
        val file = MineApp.context.getExternalFilesDir(null)
        // Every path getter calls this method, so the directory is looked up again on each call.
        return file?.path!!
    }

    private const val download = "/download"
    private const val image = "/image"
    /**
     * UserManager writes a file at this path; init does not create it as a folder.
     */
    private const val userInfo = "/UserInfo"

    /**
     * 初始化文件夹
     */
    fun init() {
        FileUtil.createFolder(getExternalFilesDir() + download)
        FileUtil.createFolder(getExternalFilesDir() + image)
    }

    /**
     * 获取下载根路径
     */
    fun getDownloadPath(): String {
        return getExternalFilesDir() + download
    }

    /**
     * 获取图片根路径
     */
    fun getImagePath(): String {
        return getExternalFilesDir() + image
    }

    /**
     * 获取用户信息的路径
     */
    fun getUserInfoPath(): String {
        return getExternalFilesDir() + userInfo
    }
}
