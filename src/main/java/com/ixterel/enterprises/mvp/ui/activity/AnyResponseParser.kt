/*
 * Response parser with an untyped payload, for calls whose body is discarded.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.BaseResponseParser

internal class AnyResponseParser() : BaseResponseParser<Any?>()
