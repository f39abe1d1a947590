package com.ixterel.enterprises.mvp.ui.fragment

import android.net.Uri
import com.ixterel.enterprises.mvp.model.entity.DBRegistration
import java.io.File
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * Sends the picture for recognition with type "pound", then passes the result to uploadImage.
 * The recognition service is reached at the server address that the address dialog saves.
 */
internal suspend fun QueryListFragment.uploadCompressedPicture(file: File) {
    // If this request fails, await throws and uploadImage is never reached.
    val dbregistration: DBRegistration? = RxBaseHttp.postForm("/api/ocr/imageFile")
        .add("type", "pound")
        .addPart(context, "multipartFile", Uri.fromFile(File(file.absolutePath)))
        .toParser(OcrResultResponseParser())
        .await()
    // The id is null when currentData is null.
    uploadImage(currentData?.get("id"),Uri.fromFile(File(file.absolutePath)),dbregistration)
}
