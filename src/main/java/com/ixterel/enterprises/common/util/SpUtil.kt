/*
 * Stores and reads single values in the private share_date preferences file, choosing the typed
 * SharedPreferences call from the runtime class name of the value passed in. put and get must be
 * given the same type for a key, since get uses its second argument both as default and as type
 * selector. Every write uses commit, which saves synchronously.
 */
package com.ixterel.enterprises.common.util

import android.content.Context
import android.content.SharedPreferences
import com.ixterel.enterprises.app.MineApp

object SpUtil {

    private val FILE_NAME = "share_date"

    /**
     * 保存数据的方法，成对使用
     */
    fun put(key: String, obj:Any) {
        /**
         * 得到数据的类型
         */
        var type= obj::class.java.simpleName
        val sharedPreferences = MineApp.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        // A Kotlin Int arrives boxed, so its simple name is Integer, not Int.
        when (type){
            "String" -> editor?.putString(key, obj as String)
            "Integer" -> editor?.putInt(key, obj as Int)
            "Long" -> editor?.putLong(key, obj as Long)
            "Float" -> editor?.putFloat(key, obj as Float)
            "Boolean" -> editor?.putBoolean(key, obj as Boolean)
        }
        // A value of any other type matches no branch and nothing is stored, though commit still
        // runs.
        editor?.commit()
    }

    /**
     * 得到保存数据的方法
     */
    fun get(key: String, obj:Any): Any? {
        /**
         * 得到发数据的类型
         */
        val type= obj::class.java.simpleName
        val sharedPreferences = MineApp.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        when (type){
            "String" -> return sharedPreferences?.getString(key, obj as String)
            "Integer" -> return sharedPreferences?.getInt(key, obj as Int)
            "Long" -> return sharedPreferences?.getLong(key, obj as Long)
            "Float" -> return sharedPreferences?.getFloat(key, obj as Float)
            "Boolean" -> return sharedPreferences?.getBoolean(key, obj as Boolean)
        }
        // Reached only for types outside the five handled; a Double default, for example, returns
        // null.
        return null
    }

    /**
     * 移除单个数据保存的方法
     */
    fun clear(context: Context, key: String?){
        // Uses the given context instead of MineApp.context, but the same file name, so it removes
        // keys written by put.
        val sharedPreferences = context.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.commit()

    }

    /**
     * 清空所有的数据
     */
    fun clearAll(context: Context){

        val sharedPreferences = context.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.clear().commit()
    }
}
