/*
 * Shows the photos attached to one record, grouped into tabs by category. The request's method,
 * URL and parameters come from the launching extras. getData builds the request and hands it to
 * the presenter. The presenter's success callback, showPhotoSuccess, stores the result and builds
 * one PhotoInfoFragment tab for each non-empty photo category. The ViewPager and TabLayout are
 * then linked through TabLayoutAdapter.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.mvp.contract.PhotoInfoContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.BtnInfo
import com.ixterel.enterprises.mvp.model.entity.PhotoList
import com.ixterel.enterprises.mvp.presenter.PhotoInfoPresenter
import com.ixterel.enterprises.mvp.ui.adapter.TabLayoutAdapter
import com.ixterel.enterprises.mvp.ui.fragment.PhotoInfoFragment
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_photo_info.*

/**
 * 查看图片页面
 */
class PhotoInfoActivity : BaseActivity<PhotoInfoPresenter>(), PhotoInfoContract.IPhotoInfoView {
    private val mTitles = ArrayList<String>()
    private var fragments = ArrayList<Fragment>()
    private lateinit var adapter: TabLayoutAdapter
    // Request parameters read from the "observable" extra; getData asserts it is non-null, so a
    // missing extra fails there.
    private var hashMap: HashMap<String, Any>? = null
    private var btnInfo: BtnInfo? = null
    private lateinit var photoList: PhotoList
    // Both values come from the launching extras; the !! makes a missing "btnInfo" entry, or null
    // extras, throw here.
    override fun getBundleExtras(extras: Bundle?) {
        hashMap = extras?.getSerializable("observable") as HashMap<String, Any>?
        btnInfo = extras?.getParcelable<BtnInfo>("btnInfo")!!
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("查看图片")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        // The request starts only after the top bar is set up; tabs are built later, when the
        // presenter reports success.
        getData()
    }

    /**
     * 初始化Fragment
     */
    private fun initFragment() {
        // Titles and fragments are reset together so that index i in both lists always describes
        // the same tab.
        mTitles.clear()
        fragments = ArrayList()
        // The five categories are checked in a fixed order, and empty or null ones get no tab. For
        // example, if only DOOR and CONFIRM have photos, the tabs are 门禁抓拍 then 现场确认, at indexes 0
        // and 1.
        if (!photoList.DOOR.isNullOrEmpty()) {
            tabLayout.addTab(tabLayout.newTab().setText("门禁抓拍"))
            mTitles.add("门禁抓拍")
            val fragmentOne =
                PhotoInfoFragment()
            val bundle = Bundle()
            // Each fragment receives its category's photo list under the "type" key.
            bundle.putStringArrayList("type", photoList.DOOR as ArrayList<String>)
            fragmentOne.arguments = bundle
            fragments.add(fragmentOne)
        }
        if (!photoList.SNAP.isNullOrEmpty()) {
            tabLayout.addTab(tabLayout.newTab().setText("过磅抓拍"))
            mTitles.add("过磅抓拍")
            val fragmentOne =
                PhotoInfoFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("type", photoList.SNAP as ArrayList<String>)
            fragmentOne.arguments = bundle
            fragments.add(fragmentOne)
        }
        if (!photoList.CERTIFICATE.isNullOrEmpty()) {
            tabLayout.addTab(tabLayout.newTab().setText("原发凭证"))
            mTitles.add("原发凭证")
            val fragmentOne =
                PhotoInfoFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("type", photoList.CERTIFICATE as ArrayList<String>)
            fragmentOne.arguments = bundle
            fragments.add(fragmentOne)
        }
        if (!photoList.SAWEIGHIMG.isNullOrEmpty()) {
            tabLayout.addTab(tabLayout.newTab().setText("销售回执"))
            mTitles.add("销售回执")
            val fragmentOne =
                PhotoInfoFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("type", photoList.SAWEIGHIMG as ArrayList<String>)
            fragmentOne.arguments = bundle
            fragments.add(fragmentOne)
        }
        if (!photoList.CONFIRM.isNullOrEmpty()) {
            tabLayout.addTab(tabLayout.newTab().setText("现场确认"))
            mTitles.add("现场确认")
            val fragmentOne =
                PhotoInfoFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("type", photoList.CONFIRM as ArrayList<String>)
            fragmentOne.arguments = bundle
            fragments.add(fragmentOne)
        }
        // The adapter pairs mTitles[i] with fragments[i]; setupWithViewPager then links the tab
        // strip to the pager pages.
        adapter = TabLayoutAdapter(supportFragmentManager, mTitles, fragments)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * 获取数据
     */
    private fun getData() {
        // The method and URL come from btnInfo and the parameters from the intent map; the
        // presenter executes the request.
        val photoinfoObservable: Observable<BaseResult<PhotoList>> = UrlHelper.getPhotoinfoObservable(btnInfo?.method, btnInfo?.url, hashMap!!)
        mPresenter?.btnInterface(photoinfoObservable)
    }


    override fun createPresenter(): PhotoInfoPresenter {
        return PhotoInfoPresenter()
    }

    override fun showPhotoSuccess(data: PhotoList) {
        // The hint is shown when at least one of the five categories is null or empty, even if
        // others have photos; nothing here hides it again.
        if (data.DOOR.isNullOrEmpty() || data.SNAP.isNullOrEmpty() || data.CERTIFICATE.isNullOrEmpty() || data.SAWEIGHIMG.isNullOrEmpty() || data.CONFIRM.isNullOrEmpty()) {
            tv_tsy.visibility=View.VISIBLE
        }
        // Must be assigned before initFragment, which reads this lateinit property and would throw
        // if it were unset.
        photoList = data
        initFragment()
    }

    override fun initClick() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_info
    }
}
