/*
 * Reuses BaseResponseParser unchanged to read a response as a list of strings.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.BaseResponseParser

class ButtonListParser : BaseResponseParser<List<String>>() {

}
