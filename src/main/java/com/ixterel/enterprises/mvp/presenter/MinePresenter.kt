/*
 * Computes the app's combined cache, data and code size and shows it on the mine view as a
 * readable string. AppSizeUtil reports the three sizes through a listener that is registered
 * before init is called with the top activity. The listener formats the sum and emits it into an
 * Observable, and the observer passes each string to view.showStorageSpace.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.util.AppSizeUtil
import com.ixterel.enterprises.mvp.contract.MineContract
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat

class MinePresenter : BasePresenter<MineContract.IMineView>(),
    MineContract.IMinePresenter {

    override fun getStorageSpace() {
        addSubscribe(Observable.create<String> {
            AppSizeUtil.getInstance().setDatasListent { cacheSize, dataSize, codeSize ->
                val size = cacheSize + dataSize + codeSize
                val spaceStr: String
                // The unit is picked by integer division, trying the largest first, so the value
                // is truncated: 3,500,000,000 bytes gives 3GB, 5,000,000 gives 4MB, 2048 gives 2KB
                // and 900 gives 900B.
                spaceStr = if (size / (1024 * 1024 * 1024) > 0) {
                    var tmpSize: Long = size / (1024 * 1024 * 1024)
                    val df = DecimalFormat("#.##")
                    "" + df.format(tmpSize.toDouble())  + "GB"
                } else if (size / (1024 * 1024) > 0) {
                    val tmpSize: Long = size / (1024 * 1024)
                    val df = DecimalFormat("#.##")
                    "" + df.format(tmpSize.toDouble()) + "MB"
                } else if (size / 1024 > 0) {
                    "" + size / 1024 + "KB"
                } else {
                    "" + size + "B"
                }
                it.onNext(spaceStr)
            }.init(AppManager.getTopActivity())
        }, object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: String) {
                view.showStorageSpace(t)

            }

            override fun onError(e: Throwable) {

            }
        })
    }
}
