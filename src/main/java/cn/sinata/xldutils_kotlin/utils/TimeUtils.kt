/*
 * Turns epoch-millisecond values and millisecond spans into display strings, and compares or diffs
 * date strings. Each formatter builds a fresh SimpleDateFormat with Locale.CHINA and the device's
 * default time zone, so calls share no state. The two-timestamp helpers subtract the receiver from
 * nowTime and pass the span to the span-only overloads, which do the bucketing. Relative labels
 * come from comparing whole seconds against hour and day thresholds, smallest first, so the first
 * match wins.
 */
package cn.sinata.xldutils_kotlin.utils

import cn.sinata.xldutils_kotlin.sysErr

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 默认时间
 */
fun Long.toDefaultTime(): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    return formatter.format(Date(this))
}

fun Long.toShortTime(): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    return formatter.format(Date(this))
}

/**
 * 月-日 时:分
 */
fun Long.toMDHmtTime(): String {
    val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
    return formatter.format(Date(this))
}

/**
 * 短格式日期
 */
fun Long.toYMDTime(): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    return formatter.format(Date(this))
}

/**
 * 短格式日期
 */
fun Long.toMMDDTime(): String {
    val formatter = SimpleDateFormat("MM-dd", Locale.CHINA)
    return formatter.format(Date(this))
}

/**
 * 时:分
 */
fun Long.toHHMMTime(): String {
    val formatter = SimpleDateFormat("HH:mm", Locale.CHINA)
    return formatter.format(Date(this))
}

/**
 * 时间间隔
 */
fun Long.interval(nowTime: Long = System.currentTimeMillis()): String {
    val d = Date(this)
    val n = Date(nowTime)

    var time = ""
    val delay = n.time - d.time

    val secondsOfHour: Long = 3600

    val secondsOfDay = secondsOfHour * 24
    val secondsOfTwoDay = secondsOfDay * 2

    // Integer division truncates, so 9,999 ms counts as 9 seconds and still gives "刚刚". A receiver
    // later than nowTime gives a negative count, which also lands in "刚刚".
    val delaySeconds = delay / 1000

    when {
        delaySeconds < 10 -> time = "刚刚"
        delaySeconds <= 60 -> time = "${delaySeconds}秒前"
        // Example: 90 s is past the 60-second bucket, and 90 / 60 = 1 gives "1分钟前".
        delaySeconds < secondsOfHour -> time = "${delaySeconds / 60}分钟前"
        delaySeconds < secondsOfDay -> time = "${delaySeconds / 60 / 60}小时前"
        // Anything from 24 up to 48 hours old is "昨天", whatever the calendar day. Older values
        // fall back to the receiver's yyyy-MM-dd date.
        delaySeconds < secondsOfTwoDay -> time = "昨天"
        else -> time = toYMDTime()
    }

    return time
}

/**
 * 时间间隔
 */
fun Long.intervalMMSS(nowTime: Long): String {
    val d = Date(this)
    val n = Date(nowTime)

    val delay = n.time - d.time
    return delay.intervalMMSS()
}

/**
 * 时间间隔
 */
fun Long.intervalHHMMSS(nowTime: Long): String {
    val d = Date(this)
    val n = Date(nowTime)

    val delay = n.time - d.time
    return delay.intervalHHMMSS()
}

/**
 * 时间间隔
 */
fun Long.intervalHHMMSS(): String {
    val secondsOfHour: Long = 3600

    val secondsOfDay = secondsOfHour * 24

    // Example: 3,725,000 ms is 3725 s, which is over an hour. That gives hours 1, minutes 62 % 60
    // = 2 and seconds 5, so "01:02:05".
    val delaySeconds = this / 1000

    return when {
        delaySeconds < 60 -> "00:${String.format(Locale.CHINA, "%02d", delaySeconds)}"
        delaySeconds < secondsOfHour -> "${String.format(Locale.CHINA, "%02d:%02d", delaySeconds / 60, delaySeconds % 60)}"
        // Hours are not wrapped at 24, so 90,000 s formats as "25:00:00". The else branch produces
        // the same text.
        delaySeconds < secondsOfDay -> "${String.format(Locale.CHINA, "%02d:%02d:%02d", delaySeconds / 60 / 60, delaySeconds / 60 % 60, delaySeconds % 60)}"
        else -> "${String.format(Locale.CHINA, "%02d:%02d:%02d", delaySeconds / 60 / 60, delaySeconds / 60 % 60, delaySeconds % 60)}"
    }
}

/**
 * 时间间隔
 */
fun Long.intervalHHMMSS1(): String {
    val secondsOfHour: Long = 3600

    val secondsOfDay = secondsOfHour * 24

    val delaySeconds = this / 1000

    return when {
        // Same buckets as intervalHHMMSS, with 时/分/秒 suffixes in place of colons, e.g. 125 s gives
        // "02分05秒".
        delaySeconds < 60 -> "00分${String.format(Locale.CHINA, "%02d秒", delaySeconds)}"
        delaySeconds < secondsOfHour -> "${String.format(Locale.CHINA, "%02d分%02d秒", delaySeconds / 60, delaySeconds % 60)}"
        delaySeconds < secondsOfDay -> "${String.format(Locale.CHINA, "%02d时%02d分%02d秒", delaySeconds / 60 / 60, delaySeconds / 60 % 60, delaySeconds % 60)}"
        else -> "${String.format(Locale.CHINA, "%02d时%02d分%02d秒", delaySeconds / 60 / 60, delaySeconds / 60 % 60, delaySeconds % 60)}"
    }
}

/**
 * 时间间隔
 */
fun Long.intervalMMSS(): String {
    val secondsOfHour: Long = 3600

    val secondsOfDay = secondsOfHour * 24
    val secondsOfTwoDay = secondsOfDay * 2
    val secondsOfThreeDay = secondsOfDay * 3

    val delaySeconds = this / 1000

    return when {
        delaySeconds < 60 -> "00:${String.format(Locale.CHINA, "%02d", delaySeconds)}"
        delaySeconds < secondsOfHour -> "${String.format(Locale.CHINA, "%02d:%02d", delaySeconds / 60, delaySeconds % 60)}"
        // From one hour up, the mm:ss form gives way to coarse labels. For example, 7,200 s gives
        // "2小时", and each further day steps to 一天, 两天, then 超过两天.
        delaySeconds < secondsOfDay -> "${delaySeconds / 60 / 60}小时"
        delaySeconds < secondsOfTwoDay -> "一天"
        delaySeconds < secondsOfThreeDay -> "两天"
        else -> "超过两天"
    }
}


@Throws(ParseException::class)
fun Long.dateDiff(startTime: String, endTime: String, format: String): String {
    // 按照传入的格式生产一个simpledateformate对象
    val sd = SimpleDateFormat(format)
    val nd: Long = 1000 * 24 * 60 * 60// 一天的毫秒数
    val nh: Long = 1000 * 60 * 60// 一小时的毫秒数
    val nm: Long = 1000 * 60// 一分钟的毫秒数
    val ns: Long = 1000// 一秒钟的毫秒数
    val diff: Long// 获得两个时间的毫秒时间差异

    val day: Long// 计算差多少天
    val hour: Long// 计算差多少小时
    val min: Long// 计算差多少分钟
    val sec: Long// 计算差多少秒//输出结果
    var time = ""

    // Both strings must match format, or parse throws the declared ParseException. No locale is
    // passed, so the default one applies.
    diff = sd.parse(endTime).time - sd.parse(startTime).time// 获得两个时间的毫秒时间差异

    day = diff / nd// 计算差多少天

    // hour and min are running totals, not remainders: a 1 h 30 min gap gives hour 1 and min 90.
    hour = diff % nd / nh + day * 24// 计算差多少小时

    min = diff % nd % nh / nm + day * 24 * 60// 计算差多少分钟
    sec = diff % nd % nh % nm / ns// 计算差多少秒//输出结果

    // Order matters: whole days are checked before hours. A 45-minute gap has hour 0 and min 45,
    // giving "45分钟前"; under a minute, min is 0 and seconds are shown. At two days or more, the
    // first 10 characters of startTime are returned, so startTime must start with a yyyy-MM-dd
    // date.
    time = when {
        day==1L -> "昨天"
        day > 1 -> startTime.substring(0, 10)
        hour in 1..23 -> "$hour" + "小时前"
        min==0L -> "$sec" + "秒钟前"
        else -> "$min" + "分钟前"
    }

    return time
}

fun Long.toWeek(): String {
    val cd = Calendar.getInstance()
    cd.time = Date(this)
    // Calendar numbers days from 1 for Sunday to 7 for Saturday, in the default time zone, which
    // is why 1 maps to 周日.
    val dayOfWeek = cd.get(Calendar.DAY_OF_WEEK)
    return when (dayOfWeek) {
        1 -> "周日"
        2 -> "周一"
        3 -> "周二"
        4 -> "周三"
        5 -> "周四"
        6 -> "周五"
        7 -> "周六"
        else -> {
            ""
        }
    }
}

/**
 * Both strings are parsed as yyyy-MM-dd HH:mm, and the result is true only when this is strictly
 * earlier. Null input, an unparsable string or equal times all give false.
 */
fun String?.isBefore(time: String?): Boolean {
    if (this != null && time != null) {
        val f: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        try {
            val d1 = f.parse(this)
            val t1 = d1.time
            val d2 = f.parse(time)
            val t2 = d2.time
            sysErr("$t1-------$t2")
            if (t1 < t2) {
                return true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    return false
}
