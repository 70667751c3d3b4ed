package com.zalnetra.hxlsdx.base

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View

/**
 * The app's dialogs: a subclass builds its views in onCreateView and binds their events in
 * initEvent, which runs once those views exist.
 */
open class BaseDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvent()
    }

    open fun initEvent() {
    }
}
