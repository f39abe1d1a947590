/*
 * Specializes BaseResponseParser so a response parses into a single string-keyed hash map.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.BaseResponseParser

import java.util.HashMap

class ShowTemplateResponseParser : BaseResponseParser<HashMap<String, Any>>()
