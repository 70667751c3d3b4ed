// Stand-in for Anko sdk25-coroutines (org.jetbrains.anko.sdk25.coroutines): onClick registers a plain click listener.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { v -> handler(v) }
