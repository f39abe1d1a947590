/*
 * Holds the current User in memory and keeps it in a file. A write turns the user into JSON with
 * Gson, passes it through DesUtil.encrypt3DES and Base64, and stores it at FileManager's user info
 * path. The first read reverses those steps and caches the result. One lazily created instance is
 * shared, and both update methods refresh the cache after writing.
 */
package com.ixterel.enterprises.common.manager

import android.util.Base64

import com.google.gson.Gson
import com.ixterel.enterprises.common.util.DesUtil
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.mvp.model.entity.User

/**
* 全局管理用户数据
* */
class UserManager private constructor() {
    companion object {
        /**
         * With SYNCHRONIZED, the lazy block creates the instance only once, even when several
         * threads request it first.
         */
        private val sInstance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }
        @JvmStatic fun getInstance(): UserManager = sInstance
    }

    private var mUser: User? = null

    /**
     * The path is resolved once when the instance is built, so FileManager's directory must be
     * reachable on the first getInstance call.
     */
    private val filePath = FileManager.getUserInfoPath()

    //更新user
    fun upDateUser(user: User) {
        //对象转json string
        val json = Gson().toJson(user, User::class.java)
        //对字符串加密
        val encodeToString = Base64.encodeToString(DesUtil.encrypt3DES(json), Base64.DEFAULT)
        //写入文件
        FileUtil.createFile(filePath, encodeToString)
        mUser = user
    }

    /**
     * An empty file, or content that decodes to nothing, yields a new User that is not cached, so
     * the file is read again on the next access.
     */
    val user: User get() {
        mUser?.let {
            return it
        }
        //读文件
        val fileString = FileUtil.getFile(filePath)
        //判空
        if (fileString.isNullOrEmpty()) {
            return User()
        }
        //对字符串解密
        val decoder3DES = DesUtil.decoder3DES(Base64.decode(fileString.toByteArray(Charsets.UTF_8), Base64.DEFAULT))
        if (decoder3DES.isNullOrEmpty()) {
            return User()
        }
        //字符串转换为对象
        val user = Gson().fromJson(decoder3DES, User::class.java)
        mUser = user
        return user!!
    }

    /**
     * 更新当前选中的公司继对象
     */
    fun upDateUserCompany(hashMap: HashMap<String, Any>) {
        // This goes through the getter, so a user not yet loaded is read from the file before the
        // four fields are overwritten; a key missing from the map sets its field to null.
        val user = this.user

        user.apply {
            this.currentOrg = hashMap.get("currentOrg") as String?
            this.currentOrgName = hashMap.get("currentOrgName") as String?
            this.user = hashMap.get("user") as String?
            this.userName = hashMap.get("realName") as String?

        }

        //对象转json string
        val json = Gson().toJson(user, User::class.java)
        //对字符串加密
        val encodeToString = Base64.encodeToString(DesUtil.encrypt3DES(json), Base64.DEFAULT)
        //写入文件
        FileUtil.createFile(filePath, encodeToString)
        mUser = user
    }
}
