package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.mvp.model.entity.Access

class AutomaticGinsengResponseParser : BaseResponseParser<List<Access>>()
