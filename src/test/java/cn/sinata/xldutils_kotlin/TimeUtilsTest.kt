package cn.sinata.xldutils_kotlin

import android.app.Application
import cn.sinata.xldutils_kotlin.utils.interval
import cn.sinata.xldutils_kotlin.utils.intervalHHMMSS
import cn.sinata.xldutils_kotlin.utils.intervalMMSS
import cn.sinata.xldutils_kotlin.utils.isBefore
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.toWeek
import cn.sinata.xldutils_kotlin.utils.toYMDTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.GregorianCalendar

/**
 * The time texts the lists, the exam countdown and the course times show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeUtilsTest {

    private val t = GregorianCalendar(2020, 0, 3, 9, 5).timeInMillis // a Friday
    private val s = 1000L

    @Test
    fun intervalSinceAPost() {
        assertEquals("刚刚", t.interval(t + 9 * s))
        assertEquals("60秒前", t.interval(t + 60 * s))
        assertEquals("59分钟前", t.interval(t + 3599 * s))
        assertEquals("1小时前", t.interval(t + 7199 * s))
        assertEquals("昨天", t.interval(t + 30 * 3600 * s))
        assertEquals("2020-01-03", t.interval(t + 50 * 3600 * s))
    }

    @Test
    fun countdownsAndDurations() {
        assertEquals("00:09", (9 * s).intervalHHMMSS())
        assertEquals("01:15", (75 * s).intervalHHMMSS())
        assertEquals("25:00:00", (90000 * s).intervalHHMMSS())
        assertEquals("2小时", (7300 * s).intervalMMSS())
        assertEquals("两天", (50 * 3600 * s).intervalMMSS())
        assertEquals("超过两天", (80 * 3600 * s).intervalMMSS())
    }

    @Test
    fun datesAndOrder() {
        assertEquals("2020-01-03 09:05", t.toShortTime())
        assertEquals("2020-01-03", t.toYMDTime())
        assertEquals("周五", t.toWeek())
        assertTrue("2020-01-01 10:00".isBefore("2020-01-01 10:01"))
        assertFalse("2020-01-01 10:00".isBefore("2020-01-01 10:00"))
        assertFalse("bad".isBefore("2020-01-01 10:00"))
    }
}
