/*
 * Pins the relative texts interval gives for gaps after a fixed local time, and the
 * date-and-minute text toShortTime gives for that time.
 */
package cn.sinata.xldutils_kotlin

import android.app.Application
import cn.sinata.xldutils_kotlin.utils.interval
import cn.sinata.xldutils_kotlin.utils.toShortTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.GregorianCalendar

/**
 * The time texts the lists show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeUtilsTest {

    /**
     * GregorianCalendar counts months from 0 and uses the default time zone, so the expected texts
     * are local wall-clock values.
     */
    private val t = GregorianCalendar(2020, 0, 3, 9, 5).timeInMillis
    private val s = 1000L

    @Test
    fun timesShownInTheLists() {
        // Boundaries: 9 s gives 刚刚, 60 s still counts seconds, 3599 s is whole minutes, 7199 s
        // truncates to 1小时前, 30 h gives 昨天, and 50 h falls back to t's own date.
        assertEquals("刚刚", t.interval(t + 9 * s))
        assertEquals("60秒前", t.interval(t + 60 * s))
        assertEquals("59分钟前", t.interval(t + 3599 * s))
        assertEquals("1小时前", t.interval(t + 7199 * s))
        assertEquals("昨天", t.interval(t + 30 * 3600 * s))
        assertEquals("2020-01-03", t.interval(t + 50 * 3600 * s))
        assertEquals("2020-01-03 09:05", t.toShortTime())
    }
}
