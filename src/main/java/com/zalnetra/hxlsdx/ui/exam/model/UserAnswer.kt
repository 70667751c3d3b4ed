/*
 * Mutable record of the option name chosen for a question id.
 */
package com.zalnetra.hxlsdx.ui.exam.model

data class UserAnswer(
    var questionID: Int = 0,
    var optionName: String = ""
)
