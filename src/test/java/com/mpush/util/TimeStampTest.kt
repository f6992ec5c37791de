/*
 * Checks TimeStamp's formatting, parsing and day-bound helpers. @Before pins the default zone to
 * Asia/Shanghai and the locale to China, and @After restores the values saved when the test
 * instance was created, so results don't depend on the machine. Fixed-instant tests use friday, a
 * millisecond instant with a nonzero fraction. The relative-text test instead moves the zone so
 * local time is about noon and computes its expectations from now with the same patterns.
 */
package com.mpush.util

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeStampTest {
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()
    private val friday = 1614924429123L // 2021-03-05 14:07:09.123 in Shanghai

    @Before
    fun shanghai() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        Locale.setDefault(Locale.CHINA)
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test
    fun knownInstantInItsPatterns() {
        val t = TimeStamp.newInstanceHaomiao(friday)
        assertEquals(listOf("2021/03/05 14:07:09", "20210305140709", "14:07:09", "2021-03-05  14:07", "2021年03月05日 14时07分",
            "2021年03月05日", "2021年03月05日星期五", "2021"),
            listOf(t.toString(), t.toStringByIgnoreSeparator(), t.toStringByTime(), t.toStringByDate2(), t.toStringByChinese(),
                t.toStringByChineseIngnoreTime(), t.toStringByDay(), t.toStringWithCustom("yyyy")))
        assertEquals(listOf(2021, 3, 5), listOf(t.year, t.month, t.day))
        // another year than now
        assertEquals(listOf("2021-03-05 14:07", "2021年03月05日", "21.03.05"), listOf(t.toStringBySimple6(), t.toStringBySimple7(), t.toStringBySimple9()))
        // A ten-digit seconds value is scaled to milliseconds in value13.
        assertEquals(1614924429000L, TimeStamp(1614924429L).value13)
        // getChuo accepts both slash and dash dates and answers seconds as a string; unparseable
        // text gives an empty string.
        assertEquals(listOf("1614924429", "1614924429"), listOf("2021/03/05 14:07:09", "2021-03-05 14:07:09").map { TimeStamp.getChuo(it) })
        // The locale picks the pattern order. Seconds aren't parsed, so both give friday floored
        // to the minute, 1614924420000.
        assertEquals(1614924420000L, TimeStamp("03-05-2021 14:07", "en_US").value13)
        assertEquals(1614924420000L, TimeStamp("2021-03-05 14:07", "zh_CN").value13)
        assertEquals("", TimeStamp.getChuo("not a date"))
        // each instance keeps its own time
        TimeStamp.newInstanceHaomiao(0)
        assertEquals("2021/03/05 14:07:09", t.toString())
    }

    @Test
    fun relativeTextsAgainstNow() {
        // a zone where it is now about noon, so an hour or two back is the same day
        val utcHour = ((System.currentTimeMillis() / 3_600_000) % 24).toInt()
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)))
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        val day = 24 * hour
        fun at(ms: Long) = TimeStamp.newInstanceHaomiao(ms)
        fun fmt(pattern: String, ms: Long) = SimpleDateFormat(pattern).format(ms)
        // On the first day of the year, yesterday falls in the previous year, so its text includes
        // the year.
        val newYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == 1

        // A future instant gets the same text as 30 seconds ago.
        assertEquals(listOf("刚刚", "刚刚", "5分钟前", fmt("今天 HH:mm", now - 2 * hour),
            fmt(if (newYear) "yyyy年MM月dd日" else "MM月dd日", now - day), fmt("yyyy年MM月dd日", now - 400 * day)),
            listOf(now + hour, now - 30_000, now - 300_000, now - 2 * hour, now - day, now - 400 * day).map { at(it).toStringBySimple() })
        // 0 gives empty text. The odd entry truncates to whole seconds and sets the milliseconds
        // to 999, still four days back. 61 days counts as two months.
        assertEquals(listOf("", "1分钟前", "2小时前", "3天前", "4天前", "2个月前", "2年前"),
            listOf(0, now - 20_000, now - 2 * hour, now - 3 * day, (now - 4 * day - 3 * hour) / 1000 * 1000 + 999, now - 61 * day, now - 800 * day)
                .map { at(it).toStringBySimple5() })
        // 84 hours is three and a half days and reads as three; ten days falls back to a plain
        // date.
        assertEquals(listOf("0分钟之前", "2小时之前", "3天之前", fmt("yyyy-MM-dd", now - 10 * day)),
            listOf(now - 30_000, now - 2 * hour, now - 84 * hour, now - 10 * day).map { at(it).toStringBySimpleCarFriend() })
        assertEquals("2小时前", TimeStamp().toStringBySimple4(now - 2 * hour))
        assertEquals(fmt("MM-dd HH:mm", now), at(now).toStringBySimple8())
    }

    @Test
    fun durationTexts() {
        // Hours are not capped: 360000 seconds is 100 hours.
        assertEquals(listOf("00:00:05", "00:01:15", "01:02:05", "100:00:00"),
            listOf(5L, 75L, 3725L, 360000L).map { TimeStamp.changeTimeFromSecond(it) })
        assertEquals(listOf("05秒", "01分15秒", "01时02分05秒"), listOf(5L, 75L, 3725L).map { TimeStamp.changeTimeFromSecond2(it) })
        // Zero hours are left out: 86520 is one day and two minutes.
        assertEquals(listOf("1分", "01分", "01时02分", "01天01时01分", "01天02分"),
            listOf(0L, 75L, 3725L, 90061L, 86520L).map { TimeStamp.changeTimeFromSecond3(it) })
        // Minutes round down, so 150 seconds is two minutes, and 3600 shows no minute part.
        assertEquals(listOf("1分钟", "2分钟", "1小时", "1小时2分钟", "1天", "1天1小时1分"),
            listOf(30L, 150L, 3600L, 3725L, 86400L, 90061L).map { TimeStamp.secondToString(it) })
        assertEquals(86400, TimeStamp.daysToSecond(1))
    }

    @Test
    fun dayMonthAndYearBounds() {
        // The start value is midnight at the start of friday's day in UTC+8, and the end value is
        // that day's last millisecond.
        assertEquals(1614873600000L, TimeStamp.getStartTimestamp(friday))
        assertEquals(1614960000000L - 1, TimeStamp.getEndTimestamp(friday))
        // 1614873600000 plus 31 days of 86400000 ms is 1617552000000, so the end is one month
        // after the day's start, less one second. The December case crosses into the next year.
        assertEquals(1617552000000L - 1000, TimeStamp.getEndTimestampOfDay(friday))
        assertEquals(1642175999000L, TimeStamp.getEndTimestampOfDay(1639533600000L)) // December into January
        // Month 2 lands on friday's day, so months count from 0 as in Calendar; the end flag gives
        // the day's last second.
        assertEquals(1614873600000L, TimeStamp.getTimestamp13(2021, 2, 5, false))
        assertEquals(1614960000000L - 1000, TimeStamp.getTimestamp13(2021, 2, 5, true))
        assertEquals(1609430400000L, TimeStamp.getBeginTime(2021))
        // toYearMonthDay yields only the year and month digits; toYMD adds the day.
        assertEquals(202103L, TimeStamp.toYearMonthDay(friday))
        assertEquals(20210305L, TimeStamp.toYMD(friday))
        assertEquals("2021/03/05", TimeStamp.toStringNYR(friday))
    }
}
