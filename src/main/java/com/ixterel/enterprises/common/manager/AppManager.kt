/*
 * Keeps a process-wide stack of activities that callers push and pop with addActivity and
 * removeActivity. The stack is used to find the top or previous activity and to finish one
 * activity, all activities of a class, all but a class, or every activity. Activities appear in
 * the stack only when callers add them.
 */
package com.ixterel.enterprises.common.manager

import android.app.Activity

import java.util.Stack

object AppManager {
    @Volatile
    private var instance: AppManager? = AppManager

    fun getInstance(): AppManager? {
        return instance
    }

    fun setInstance(instance: AppManager?) {
        this.instance = instance
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun getTopActivity(): Activity? {
        return activityStack?.lastOrNull()
    }

    /**
     * 获取上一个activity
     */
    fun getPreviousActivity(): Activity? {
        // Size minus two is the index just below the top; with one activity it is -1, so null is
        // returned.
        val preActivityIndex = activityStack?.size?.minus(2)
        return if (preActivityIndex!! >= 0) {
            activityStack?.get(preActivityIndex)
        } else null
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity) {
        activityStack?.remove(activity)
        activity.finish()
    }

    /**
     * 结束指定类名的Activity
     */
    fun  <T>finishActivity(cls: Class<T>) {
        // iterate over a copy, finishActivity removes from the stack
        for (activity in activityStack!!.toList()) {
            // The classes are compared for exact equality, so instances of subclasses of cls are
            // not finished.
            if (activity::class.java == cls) {
                finishActivity(activity)
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        for (activity in activityStack!!) {
            activity?.finish()
        }

        // The stack is emptied only after the loop has finished every activity, so it is not
        // changed while it is being iterated.
        activityStack?.clear()
    }

    private var activityStack: Stack<Activity>? = Stack()

    fun addActivity(activity: Activity?) {
        activityStack?.add(activity)
    }

    fun removeActivity(activity: Activity?) {
        activityStack?.remove(activity)
    }

    /**
     * 除指定Activity意外结束所有Activity
     */
    fun <T>finishApartActivity(cls: Class<T>) {
        for (activity in activityStack!!) {
            if (activity::class.java != cls) {
                activity?.finish()
            }
        }
    }
}
