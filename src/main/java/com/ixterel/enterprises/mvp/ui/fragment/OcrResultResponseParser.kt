/*
 * OCR result parser that reads the reply data as a nullable DBRegistration.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.mvp.model.entity.DBRegistration

class OcrResultResponseParser : BaseResponseParser<DBRegistration?>()
