/*
 * Posts the card code, the fragment's sendSampleid and the fixed cardType "addCard" as JSON to the
 * assay-card endpoint. The success toast shows only if await returns without throwing.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.util.ToastUtil
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

internal suspend fun QueryListFragment.addAssayCard(cardStr: String) {
    RxBaseHttp.postJson("/api/quality/qc-assay/assayCard")
        .add("cardCode", cardStr)
        .add("id", sendSampleid)
        .add("cardType", "addCard")
        .toParser(AssayCardResponseParser())
        .await()
    ToastUtil.showLong("制卡成功")
}
