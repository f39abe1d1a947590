/*
 * Assay-card reply parser built on BaseResponseParser, leaving the data payload untyped and
 * nullable.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.BaseResponseParser

class AssayCardResponseParser : BaseResponseParser<Any?>()
