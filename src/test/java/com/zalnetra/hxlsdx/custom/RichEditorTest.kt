package com.zalnetra.hxlsdx.custom

import android.widget.EditText
import com.facebook.drawee.backends.pipeline.Fresco
import com.zalnetra.hxlsdx.custom.richEditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A course description (text and an uploaded image) reopened in the editor comes back as written. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RichEditorTest {

    @Test
    fun reopenedDescriptionKeepsTextAndImage() {
        val app = RuntimeEnvironment.getApplication()
        Fresco.initialize(app)
        val html = "第一段<br/>第二行<br/><img src=http://127.0.0.1/a.jpg  width=300 height =200>末段<br/>"
        val editor = RichEditor(app)
        editor.fromHtml(html)
        // CourseDesActivity hands back the editor's HTML with its newlines as <br/>.
        assertEquals(html, editor.toHtml().replace("\n", "<br/>"))
        // Text typed with HTML's own characters comes back as typed.
        val typed = RichEditor(app)
        (typed.getChildAt(0) as EditText).setText("1<2 & 3>2")
        val reopened = RichEditor(app)
        reopened.fromHtml(typed.toHtml())
        assertEquals("1<2 & 3>2", (reopened.getChildAt(0) as EditText).text.toString())
    }
}
