/*
 * OCR picture-upload reply parser, with untyped, nullable data.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser

class OcrPictureUploadResponseParser : BaseResponseParser<Any?>()
