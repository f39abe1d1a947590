/*
 * Queue-call reply parser that reads data as a nullable string-keyed map.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser

class QueueCallResponseParser : BaseResponseParser<HashMap<String?, Any?>?>()
