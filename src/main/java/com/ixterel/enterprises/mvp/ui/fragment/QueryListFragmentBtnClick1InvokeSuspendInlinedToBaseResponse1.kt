package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser

/**
 * Parses a response whose data is a nullable map with nullable string keys.
 */
class QueryListFragmentBtnClick1InvokeSuspendInlinedToBaseResponse1 : BaseResponseParser<HashMap<String?, Any?>?>()
