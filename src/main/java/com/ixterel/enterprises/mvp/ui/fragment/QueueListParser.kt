/*
 * Binds BaseResponseParser to BaseList<QueueInfo> so that the fragment's getData can parse
 * queue-list responses.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.QueueInfo

class QueueListParser: BaseResponseParser<BaseList<QueueInfo>>()
