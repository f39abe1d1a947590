// A second copy of CalculateListTypeToken1; its own package keeps the two from clashing.
package com.ixterel.enterprises.mvp.ui.activity.alt

import com.google.gson.reflect.TypeToken
import com.ixterel.enterprises.mvp.model.entity.Calculate

class CalculateListTypeToken1 : TypeToken<List<Calculate>>() {

}
