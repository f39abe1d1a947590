package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.StringResponseParser

/**
 * <p>描述：服务器返回String解析器</p>
 */
class SplashStringResponseParser : StringResponseParser<String>()
