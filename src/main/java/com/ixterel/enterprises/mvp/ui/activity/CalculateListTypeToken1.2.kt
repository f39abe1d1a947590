package com.ixterel.enterprises.mvp.ui.activity

import com.google.gson.reflect.TypeToken
import com.ixterel.enterprises.mvp.model.entity.Calculate

class CalculateListTypeToken1 : TypeToken<List<Calculate>>() {

}
