/*
 * Hosts the app's four bottom-navigation tabs. Each tab is a fragment kept in one list whose index
 * matches the menu order. Switching hides the fragment shown now and shows the selected one,
 * adding it on first use. initViewAndData restores a saved base URL, wires the bar, builds the
 * fragments and registers with EventBus, then asks the presenter to post a registration id and
 * check the server version, which answers through showUpdateDialog. The fields position and
 * hashMap are read only when the list is rebuilt, so selectedFragment and onEvent set them before
 * calling initFragment.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.contract.MainContract
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.Url
import com.ixterel.enterprises.mvp.model.entity.VersionInfo
import com.ixterel.enterprises.mvp.presenter.MainPresenter
import com.ixterel.enterprises.mvp.ui.dialog.VersionUpdateDialog
import com.ixterel.enterprises.mvp.ui.fragment.HomeFragments
import com.ixterel.enterprises.mvp.ui.fragment.MessageFragment
import com.ixterel.enterprises.mvp.ui.fragment.MineFragment
import com.ixterel.enterprises.mvp.ui.fragment.WorkbenchFragments
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<MainPresenter>(), MainContract.IMainView {
    override fun initClick() {

    }

    /**
     * Tab fragments in menu order: 0 home, 1 workbench, 2 message, 3 mine; initFragment replaces
     * the whole list.
     */
    private lateinit var fragments: MutableList<Fragment>
    /**
     * Index of the fragment shown now; setFragmentPosition hides it before showing the next one.
     */
    private var lastIndex: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    /**
     * Value and payload given to the workbench fragment's constructor; changing them has no effect
     * until initFragment rebuilds the list.
     */
    private var position = 0
    private var hashMap = HashMap<String, Any>()
    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        // A base URL saved under sp_base_url overrides the default: it is registered with
        // RetrofitUrlManager under the domain name baseURL and copied to Url.BASE_URL, while an
        // empty saved value leaves both untouched.
        val url: String = SpUtil.get("sp_base_url", "") as String
        if (url.length != 0) {
            RetrofitUrlManager.getInstance().putDomain("baseURL", url)
            Url.BASE_URL = url
        }
        //底部导航条按下
        initBottomNavigation()
        // The bar is wired before the fragments are built, because initFragment shows tab 0 and
        // then resizes the bar's icons and sets their long-click handling.
        initFragment()
        EventBus.getDefault().register(this)
        Log.e("code", QMUIPackageHelper.getAppVersion(AppManager.getTopActivity()))
        mPresenter?.postRegistrationId()
        mPresenter?.getServerVersion()

    }

    private fun initBottomNavigation() {
        // A null tint list lets the menu icons keep their own colours.
        findViewById<BottomNavigationView>(R.id.navigation).itemIconTintList = null
        // Each tab switches to the fragment of the same index; the mine tab uses dark status bar
        // mode and the others light. Returning true marks the item as selected, also for unknown
        // ids.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.item_home -> {
                    //首页
                    QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
                    setFragmentPosition(0)
                    true
                }
                R.id.item_workbench -> {
                    //工作台
                    QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
                    setFragmentPosition(1)
                    true
                }
                R.id.item_message -> {
                    //消息
                    QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
                    setFragmentPosition(2)
                    true
                }
                R.id.item_mine -> {
                    //我的
                    QMUIStatusBarHelper.setStatusBarDarkMode(mActivity)
                    setFragmentPosition(3)
                    true
                }
                else -> true
            }
        }
    }

    /**
     * 初始化Fragment
     */
    private fun initFragment() {
        // A rebuild first removes the fragments of the previous list, so none stays added or shown.
        if (::fragments.isInitialized) {
            val ft = supportFragmentManager.beginTransaction()
            fragments.forEach { ft.remove(it) }
            ft.commitAllowingStateLoss()
        }
        fragments = ArrayList()
        fragments.add(HomeFragments())
        fragments.add(WorkbenchFragments(position, hashMap))
        fragments.add(MessageFragment())
        fragments.add(MineFragment())
        setFragmentPosition(0)
        adjustNavigationIcoSize(findViewById(R.id.navigation))
        clearToast(findViewById(R.id.navigation))
    }

    /**
     * 设置Fragment
     *
     * @param position 下标
     */
    private fun setFragmentPosition(position: Int) {
        // Switches in one transaction: hide the fragment at lastIndex, add the target into
        // frameLayout on first use, then show it. Going from 0 to 3 hides fragments[0], adds
        // fragments[3] once, shows it and sets lastIndex to 3. Choosing the tab already shown
        // hides and shows the same fragment. commitAllowingStateLoss lets the switch run even
        // after state is saved, though it is then not restored.
        val ft = supportFragmentManager.beginTransaction()
        val currentFragment = fragments[position]
        val lastFragment = fragments[lastIndex]
        lastIndex = position
        ft.hide(lastFragment)

        //没有添加的Fragment，去做添加
        if (!currentFragment.isAdded) {
            //先移除,再添加
            supportFragmentManager.beginTransaction().remove(currentFragment).commit()
            ft.add(R.id.frameLayout, currentFragment)
        }
        ft.show(currentFragment)
        ft.commitAllowingStateLoss()
    }

    /**
     * Gives each of the four menu items a long-click listener that returns true, which consumes
     * the long press so the item's default long-press handling does not run. Child i of the menu
     * view is searched for the id at list index i, so the list must follow the menu order.
     */
    private fun clearToast(bottomNavigationView: BottomNavigationView) {
        val list = ArrayList<Int>()
        list.add(R.id.item_home)
        list.add(R.id.item_workbench)
        list.add(R.id.item_message)
        list.add(R.id.item_mine)
        var length = list.size - 1
        for (i in 0..length) {
            bottomNavigationView.getChildAt(0).let {
                (it as ViewGroup).getChildAt(i).findViewById<View>(list[i]).setOnLongClickListener { v ->
                    return@setOnLongClickListener true
                }
            }
        }
    }

    /**
     * Sets each icon's size in dp, converted to pixels for the current density: item 2 gets 23dp,
     * item 3 gets 21dp and every other item 20dp. At a density of 3.0, 23dp becomes 69 px and 20dp
     * becomes 60 px.
     */
    private fun adjustNavigationIcoSize(navigation: BottomNavigationView) {
        val bottomNavigationMenuView = navigation.getChildAt(0) as BottomNavigationMenuView
        val iconChildCount = bottomNavigationMenuView.childCount
        for (i in 0 until iconChildCount) {
            val view = bottomNavigationMenuView.getChildAt(i).findViewById<View>(R.id.icon)
            val layoutParams = view.layoutParams
            val displayMetrics = resources.displayMetrics

            when (i) {
                2 -> {
                    layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, displayMetrics)
                        .toInt()
                    layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, displayMetrics)
                        .toInt()
                }
                3 -> {
                    layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21f, displayMetrics)
                        .toInt()
                    layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21f, displayMetrics)
                        .toInt()
                }
                else -> {
                    layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics)
                        .toInt()
                    layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics)
                        .toInt()
                }
            }
            view.layoutParams = layoutParams
        }
    }


    override fun showUpdateDialog(versionInfo: VersionInfo) {
        VersionUpdateDialog(mActivity, versionInfo).show()
    }

    /**
     * Font scale saved under sp_font_size, 1 by default, read once when the activity object is
     * created.
     */
    private val fontSizeScale = SpUtil.get("sp_font_size", 1f) as Float

    /**
     * Every resources lookup forces the saved font scale onto the configuration, so text sized in
     * sp follows the in-app setting rather than the system one.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        configuration.fontScale = fontSizeScale
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    /**
     * Back opens the home screen instead of finishing this activity, so it stays in its task;
     * other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val i = Intent(Intent.ACTION_MAIN)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.addCategory(Intent.CATEGORY_HOME)
            startActivity(i)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Switches to tab i after rebuilding the workbench fragment: an i of 1 gives position 1, and
     * any other i gives 0. For example, selectedFragment(3) rebuilds with position 0 and selects
     * the mine item. Setting selectedItemId runs the listener from initBottomNavigation, which
     * shows that fragment.
     */
    fun selectedFragment(i: Int) {
        position = if (i == 1) 1 else 0
        initFragment()
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(i).itemId
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<HashMap<String, Any>>) {
        // Only the message-item click event acts. Its payload becomes hashMap and position becomes
        // 2, the fragments are rebuilt with them, and the workbench tab (menu item 1) is selected.
        if (data.code == "event_msg_item_click") {
            hashMap = data.data
            position = 2
            initFragment()
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1).itemId
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViewAndData, so the bus no longer delivers events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
