/*
 * Keeps a list of AuthorityMenu in LiveData for observers and opens the query list screen for a
 * chosen menu.
 */
package com.ixterel.enterprises.mvp.view_model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.util.toast
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity

class DragViewModel : ViewModel() {
    var liveData: MutableLiveData<List<AuthorityMenu>> = MutableLiveData()

    fun setData(authorityMenuList: List<AuthorityMenu>) {
        // Assigning value must happen on the main thread; active observers then receive the new
        // list.
        liveData.value = authorityMenuList
    }

    fun getData(context: Context): List<AuthorityMenu>{
        // Throws if setData has not run, since a null value cannot be cast to a non-null list.
        return liveData.value as MutableList<AuthorityMenu>
    }
    var isHome = false
    fun actionJump(activity: Activity, childData: AuthorityMenu, view: View) {
        // A menu whose title equals the localized more string only shows a fixed toast and starts
        // nothing.
        if (childData.title == activity.getString(R.string.more)) {
            "暂无功能！".toast(activity)
            return
        }
        childData.title.toast(activity)
        val intent = Intent(activity, QueryListActivity::class.java)
        // The whole menu is passed under the key data, together with an empty code.
        intent.putExtra("data", childData)
        intent.putExtra("code", "")
        activity.startActivity(intent)
    }
}
