/*
 * Gson TypeToken that keeps the nullable HashMap<String?, Any?> generic type at runtime.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.google.gson.reflect.TypeToken

class ButtonUrlsTypeToken : TypeToken<HashMap<String?, Any?>?>()
