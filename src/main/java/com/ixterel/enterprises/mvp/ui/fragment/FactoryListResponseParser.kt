package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.Factorys

/**
 * Parses a response whose data is a BaseList of Factorys.
 */
class FactoryListResponseParser : BaseResponseParser<BaseList<Factorys?>?>()
