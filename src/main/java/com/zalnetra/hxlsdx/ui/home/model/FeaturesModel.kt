/*
 * Pairs a display name with a drawable resource ID; it is not a data class, so instances compare
 * by identity.
 */
package com.zalnetra.hxlsdx.ui.home.model

import android.support.annotation.DrawableRes

class FeaturesModel(
        val name: String,
        @DrawableRes val resId: Int) {

}
