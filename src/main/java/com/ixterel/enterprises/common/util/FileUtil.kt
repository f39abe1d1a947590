/*
 * Groups static file helpers for the app: it builds the image and video folders under the app's
 * external files directory, writes and reads whole files as UTF-8 text, saves bitmaps as JPEG,
 * strips whitespace, deletes files recursively and splits long error logs. The object keeps no
 * mutable state. init must run only after MineApp.context is set, because externalFilesDir reads
 * it on every access.
 */
package com.ixterel.enterprises.common.util

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import com.ixterel.enterprises.app.MineApp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

/**
 * 文件类帮助类
 *
 */
object FileUtil {

    const val image = "image"

    const val video = "video"

    /**
     * 初始化文件夹
     */
    fun init() {
        // createFolder uses mkdir, which creates one level only, so these calls rely on the
        // external files directory already existing once getExternalFilesDir returns it.
        createFolder(externalFilesDir + "/" + video)
        createFolder(externalFilesDir + "/" + image)
    }

    /**
     * This is read from the context on each access, and the !! throws a NullPointerException when
     * the platform returns no directory.
     */
    val externalFilesDir: String
        get() = MineApp.context.getExternalFilesDir(null)?.path!!

    val databasePath: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    /**
     * 根据路径新建一个文件夹的帮助类
     *
     * @param path 完整的文件路径
     */
    fun createFolder(path: String) {
        // 验证路径是否存在，若不存在则创建
        val file = File(path)
        // An existing path, whether file or folder, is left untouched, and mkdir's false result on
        // failure is ignored.
        if (!file.exists()) {
            // 创建文件夹
            file.mkdir()
        }
    }

    /**
     * 根据给出的路径以及文件的内容创建相应的文件
     *
     * @param filePath 文件的完整路径
     * @param content  文件的具体内容
     */
    fun createFile(filePath: String, content: String) {
        val file = File(filePath)
        // The stream constructor creates or truncates the file, so any previous content is
        // replaced.
        val outputStream = FileOutputStream(file)
        outputStream.write(content.toByteArray())
        outputStream.close()
    }

    /**
     * 根据文件的路径返回具体的文件内容
     *
     * @param filePath 文件的完整路径
     * @return 文件的具体内容
     */
    fun getFile(filePath: String): String {
        val file = File(filePath)
        if (file.exists()) {
            val inputStream = FileInputStream(file)
            val data = ByteArray(inputStream.available())
            inputStream.read(data)
            inputStream.close()
            return String(data, Charset.forName("utf-8"))
        }
        // A missing file yields an empty string rather than an exception, so callers cannot tell
        // it apart from an empty file.
        return ""
    }

    /**
     * 去除空格回车换行符
     *
     * @param inputStr 需要去除空格回车换行符的字符串
     * @return 去除空格回车换行符后的字符串
     */
    fun removeWhiteSpace(inputStr: String?): String {
        var input = inputStr
        // Null and empty input both give an empty string; otherwise every whitespace run is
        // removed, so " a b\n" becomes "ab".
        if (input == null || input.isEmpty()) {
            input = ""
        } else {
            input = Regex("\\s+").replace(input, "")
        }
        return input
    }

    /**
     * 用于图片截图并保存到本地存储手机的方法
     *
     * @param bitmap 源图的Bitmap
     * @param path   目标文件名
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, path: String) {
        val file = File(path)
        val fos = FileOutputStream(file)
        // Quality 100 is the highest JPEG setting, and any existing file at path is overwritten.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
    }

    /**
     * 递归删除文件夹
     *
     * @param path
     */
    fun deleteFolder(path: String) {
        deleteDirWihtFile(File(path))
    }

    // 递归删除文件夹
    private fun deleteDirWihtFile(dir: File?) {
        // Returns quietly for a null, missing or non-directory argument.
        if (dir == null || !dir.exists() || !dir.isDirectory)
        // 检查是否是一个目录
            return
        // listFiles returns null when the directory cannot be read, and the !! then throws.
        for (file in dir.listFiles()!!) {
            if (file.isFile)
            // 删除所有文件
                file.delete()
            else if (file.isDirectory)
            // 递规的方式删除文件夹
                deleteDirWihtFile(file)
        }
    }

    private const val MAX_LENGTH = 2001 //最大字符数

    /**
     * Log的方法应该分片段打印
     * @param tag
     * @param msg
     */
    fun e(tag: String, msg: String) {
        var msg = msg
        // The tag length is taken off the 2001-char budget: with tag "app" each piece is 1998
        // chars, so a 5000-char message prints as 1998, 1998 and then 1004 chars.
        var segmentSize = (MAX_LENGTH - tag.length).toLong()
        val length = msg.length.toLong()
        if (length <= segmentSize) {
            //长度小于等于最大长度，直接打印
            Log.e(tag, msg)
        } else {
            while (msg.length > segmentSize) {
                //循环分段打印日志
                val logContent = msg.substring(0, segmentSize.toInt())
                msg = msg.substring(segmentSize.toInt())
                Log.e(tag, logContent)
            }
            //打印剩余日志
            Log.e(tag, msg)
        }
    }
}
