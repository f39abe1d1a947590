/*
 * Gson type token that keeps the generic List<Calculate?> type through erasure.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.google.gson.reflect.TypeToken
import com.ixterel.enterprises.mvp.model.entity.Calculate

internal class CalculateListTypeToken2() : TypeToken<List<Calculate?>?>()
