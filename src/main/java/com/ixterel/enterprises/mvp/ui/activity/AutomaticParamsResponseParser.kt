/*
 * Fixes BaseResponseParser's result type to List<Access> and adds nothing else.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.mvp.model.entity.Access

class AutomaticParamsResponseParser : BaseResponseParser<List<Access>>()
