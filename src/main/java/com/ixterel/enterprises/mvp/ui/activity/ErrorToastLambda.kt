/*
 * Error handler that shows a throwable's extracted message as a short toast.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil

internal object ErrorToastLambda : Function1<Throwable, Unit> {
  override fun invoke(it: Throwable) {
    ToastUtil.showShort(it.getMsg())
  }
}
