package com.ixterel.enterprises.mvp.view_model;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.AlphaInAnimation;
import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * 列表模板：a subclass builds the adapter, and template() puts it on a RecyclerView with the
 * layout manager and the item animation.
 * Written in Java so that Kotlin callers can read getAdapter() as the property {@code adapter}.
 */
public abstract class BaseRecyclerViewTemplate {

    /**
     * Builds the adapter; template() calls it once per RecyclerView.
     */
    public abstract BaseQuickAdapter<?, ?> buildAdapter();

    /**
     * The adapter made by the last buildAdapter().
     */
    public abstract RecyclerView.Adapter<?> getAdapter();

    /**
     * 列表项动画，默认渐显
     */
    public BaseAnimation getAnimation() {
        return new AlphaInAnimation();
    }

    /**
     * 列表布局，默认纵向线性
     */
    public RecyclerView.LayoutManager buildLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void template(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(buildLayoutManager(context));
        BaseQuickAdapter<?, ?> adapter = buildAdapter();
        adapter.setAnimationEnable(true);
        adapter.setAdapterAnimation(getAnimation());
        recyclerView.setAdapter(adapter);
    }
}
