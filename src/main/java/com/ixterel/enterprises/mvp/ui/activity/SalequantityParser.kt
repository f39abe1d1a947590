/*
 * Binds the shared response parser to the Salequantity result type.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.mvp.model.entity.Salequantity

class SalequantityParser : BaseResponseParser<Salequantity>()
