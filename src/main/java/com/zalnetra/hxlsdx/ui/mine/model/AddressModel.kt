/*
 * Holds one address record; id defaults to 0 and adcode may be null.
 */
package com.zalnetra.hxlsdx.ui.mine.model

data class AddressModel (
    val id: Int = 0,
    val name: String,
    val district: String,
    val latitude: String,
    val longitude: String,
    val adcode: String?

)
