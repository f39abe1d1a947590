/*
 * Plain RecyclerView holder that wraps an inflated row view and keeps no extra state.
 */
package com.ixterel.enterprises.common.base.rv

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
