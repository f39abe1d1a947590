/*
 * ConstraintLayout that inflates an overlay layout, chosen by the subclass, the first time show()
 * is called. It then switches that overlay between a loading view, a prompt image and a line of
 * text. show() must run before showLoading, showPromptImg or showText, because those touch
 * lateinit views that only initLayout assigns. isLoading records whether the loading state is
 * current; hide and showPromptImg clear it.
 */
package com.ixterel.enterprises.common.base

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import com.ixterel.enterprises.common.action.StatusAction

abstract class BaseStatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var mMainLayout: ViewGroup? = null
    private lateinit var mLoadingView: View
    private lateinit var mPromptView: View
    private lateinit var mTextView:TextView
    private var isLoading= false
    /**
     * Throws if read before the first show(), since mMainLayout stays null until initLayout runs.
     */
    val view: ViewGroup get() {
        return mMainLayout!!
    }

    /**
     * 底层布局的id
     */
    abstract fun getLayoutId():Int
    /**
     * 获取加载动画布局
     */
    abstract fun getLoadingView():View
    /**
     * 获取提示图片布局
     */
    abstract fun getPromptView():View
    /**
     * 获取提示文本布局
     */
    abstract fun getTextView():TextView
    /**
     * 空数据加载
     */
   abstract fun setEmptyImg()
   /**
    * 加载失败
    */
    abstract fun setErrorImg()
    /**
     * 显示布局
     */
    fun show() {
        if (mMainLayout == null) {
            initLayout()
        }
        if (!isShow()) {
            mMainLayout?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * 隐藏布局
     */
    fun hide() {
        isLoading=false
        if (isShow()) {
            mMainLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * 是否显示
     */
    fun isShow(): Boolean {
        // False before the first show(), because no overlay exists yet.
        return mMainLayout != null && mMainLayout?.visibility == View.VISIBLE
    }
    fun isLoading():Boolean{
      return isLoading
    }
    /**
     * 显示加载中动画
     */
    fun showLoading() {
       isLoading=true
        mLoadingView.visibility=View.VISIBLE
        mPromptView.visibility=View.GONE
        mTextView.visibility=View.GONE
    }
    /**
     * 显示提示图片
     */
    fun showPromptImg(action:Int) {
        isLoading=false
        mPromptView.visibility=View.VISIBLE
        mLoadingView.visibility=View.GONE
        mTextView.visibility=View.GONE
        // LOADING_EMPTY shows the empty image and LOADING_ERROR the error image; any other value shows the prompt
        // view without changing its image.
        when(action){
            StatusAction.LOADING_EMPTY ->{
                //空数据加载
                setEmptyImg()
            }
            StatusAction.LOADING_ERROR ->{
                //加载失败的数据展示
                 setErrorImg()
            }
        }
    }
    /**
     * 显示提示文本
     */
    fun showText(id:Int) {
        // getString throws for an unknown id; an empty resource string hides the text view instead
        // of showing blank text.
        val text:CharSequence=resources.getString(id)
        if (!TextUtils.isEmpty(text)){
         mTextView.text=text
        mTextView.visibility=View.VISIBLE
        }else{
            mTextView.visibility=View.GONE
        }
    }

    /**
     * 初始化布局
     */
    private fun initLayout() {
        // Inflated with this as parent only to get layout params (attachToRoot is false), and
        // added by addView at the end. The subclass getters run after inflation, so they can find
        // their views through view.
        mMainLayout = LayoutInflater.from(context).inflate(getLayoutId(), this, false) as ViewGroup
       mLoadingView=getLoadingView()
       mPromptView=getPromptView()
       mTextView=getTextView()
       // The background comes from the layout's own, else a copy of this view's (a color, shape,
       // image or selector), else white.
       if (mMainLayout?.background == null) {
            if (background == null) {
                mMainLayout?.setBackgroundColor(Color.WHITE)
            } else {
                mMainLayout?.background = background.constantState?.newDrawable()
            }
        }
        addView(mMainLayout)
    }

    /**
     * While the overlay is showing, the listener goes to the view that getTextView returns, not to
     * this layout; otherwise this layout receives it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (isShow()) {
            getTextView().setOnClickListener(l)
        } else {
            super.setOnClickListener(l)
        }
    }

}
