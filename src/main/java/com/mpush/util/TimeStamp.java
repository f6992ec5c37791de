/*
 * Holds one millisecond epoch value and renders it in many fixed date patterns, as relative "ago"
 * phrases, or as calendar parts. Static helpers turn second counts into duration text and compute
 * day, month and year boundaries. Each instance keeps its own value, set by its constructor, the
 * static factory or setTimestamp. SimpleDateFormat and Calendar.getInstance use the JVM default
 * time zone and locale, and the relative methods compare against the clock at call time.
 */
package com.mpush.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * timestamp是从1970年1月1日0:0:0开始所过的毫秒数。该类封装了各种对时间进行操作的功能
 */
public class TimeStamp {

    /**
     * Each instance keeps its own value; it is in milliseconds since the epoch and is 0 until
     * something assigns it.
     */
    private long timestamp;

    /**
     * Takes milliseconds as they are, unlike the long constructor, which takes seconds.
     */
    public static TimeStamp newInstanceHaomiao(long lastOptime) {

        TimeStamp t = new TimeStamp();
        t.timestamp = lastOptime;
        return t;
    }

    /**
     * @param timestamp 距离1970年1月1日0:0:0的秒数
     */
    public TimeStamp(long timestamp) {
        // Seconds are scaled to milliseconds, so 1500 is stored as 1500000; an input above
        // Long.MAX_VALUE / 1000 wraps on the multiplication.
        this.timestamp = timestamp * 1000;
    }

    /**
     * Assigns nothing, so the new instance holds 0 until a value is set.
     */
    public TimeStamp() {
    }

    /**
     * @param date 一个合法的时间字符串
     * @throws Exception date的格式不正确时抛出异常
     */
    public TimeStamp(String date) throws Exception {
        Date mdate = null;
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The slash pattern is tried first and the dash pattern only after it fails, so
        // "yyyy-MM-dd HH:mm:ss" text is read on the second attempt.
        try {
            mdate = sdf.parse(date);
        } catch (Exception ex) {
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mdate = sdf.parse(date);
            } catch (Exception e1) {
                // When both patterns fail, a message is printed and the parse exception is thrown.
                System.out.println("时间字符串的格式不正确");
                throw e1;
            }
        }
        timestamp = mdate.getTime();
    }

    public TimeStamp(String date, String locale) throws Exception {
        Date mdate = null;
        SimpleDateFormat sdf = null;
        // The exact string "en_US" selects month first, any other locale year first, both with
        // minutes precision. A null locale fails at equals.
        if (locale.equals("en_US")) {
            sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        try {
            // A parse failure is printed and thrown.
            mdate = sdf.parse(date);
        } catch (Exception ex) {
            System.out.println("时间字符串的格式不正确");
            throw ex;
        }
        timestamp = mdate.getTime();
    }

    /**
     * @param d 一个时间
     */
    public TimeStamp(Date d) {
        timestamp = d.getTime();
    }

    public TimeStamp(Calendar c) {
        // Converts through Date to milliseconds; the Calendar's own time zone does not change the
        // instant stored.
        timestamp = c.getTime().getTime();
    }

    /**
     * @return 得到timestamp的值
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp 设置timestamp的值
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return 得到从1970年到这个时间的时间距离，秒
     */
    public long getValue() {
        // Integer division drops the milliseconds, so 1500999 gives 1500; negative values round
        // toward zero.
        return timestamp / 1000;
    }

    public long getValue13() {
        return timestamp;
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyy/MM/dd HH:mm:ss"
     */
    @Override
    public String toString() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, which is
        // why the value is boxed here and in the other formatters.
        return fmt.format(new Long(timestamp));
    }

    public String toString_() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示，忽略时间，只表示日期 rtn="yyyy/MM/dd"
     */
    public String toStringIgnoreTime() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String str = fmts.format(new Long(timestamp));
        // Keeps the part before the first space of the full pattern, giving the same text as
        // "yyyy/MM/dd".
        return str.split(" ")[0];
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyy/MM/dd HH:mm"
     */
    public String toStringIgnoreSecond() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyyMMdd"
     */
    public String toStringByDate() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyyMMdd");
        return fmts.format(new Long(timestamp));
    }

    public String toStringWithCustom(String pattern) {
        // TextUtils.isEmpty covers both null and "", and either returns an empty string. An
        // invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
        if (TextUtils.isEmpty(pattern))
            return "";
        SimpleDateFormat fmts = new SimpleDateFormat(pattern);
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyy-MM-dd"
     */
    public String toStringByDate1() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy-MM-dd");
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyy-MM-dd  HH:mm"
     */
    public String toStringByDate2() {
        // The pattern has two spaces between date and time, and the output keeps both.
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        return fmts.format(new Long(timestamp));
    }

    public String toStringByDateMonthAndDay() {
        // The month and day keep their leading zeros, so the fifth of March shows as "03月05日".
        SimpleDateFormat fmts = new SimpleDateFormat("MM月dd日");
        return fmts.format(new Long(timestamp));
    }

    public String toStringByDateSecond() {
        // Only hour and minute, despite the name ending in Second.
        SimpleDateFormat fmts = new SimpleDateFormat("HH:mm");
        return fmts.format(new Long(timestamp));
    }

    public String toStringByDateYYYYMM() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy-MM");
        return fmts.format(new Long(timestamp));
    }


    /**
     * @return 得到该对象的字符串表示，不带分隔符 rtn="yyyyMMddHHmmss"
     */
    public String toStringByIgnoreSeparator() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyyMMddHHmmss");
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyy年MM月dd日 HH时mm分"
     */
    public String toStringByChinese() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
        return fmt.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示 rtn="yyyy年MM月"
     */
    public String toStringByChineseYue() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月");
        return fmt.format(new Long(timestamp));
    }


    /**
     * @return 得到该对象的字符串表示，忽略时间，只表示日期 rtn="yyyy年MM月dd日"
     */
    public String toStringByChineseNianYueRi() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy年MM月dd日");
        return fmts.format(new Long(timestamp));
    }


    /**
     * @return 得到该对象的字符串表示，忽略时间，只以中文表示日期 rtn="yyyy年MM月dd日"
     */
    public String toStringByChineseIngnoreTime() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
        String str = fmts.format(new Long(timestamp));
        // Splits at the space between the day and the hour, leaving "yyyy年MM月dd日".
        return str.split(" ")[0];
    }

    /**
     * @return 得到该对象的字符串表示，忽略时间的秒，只以中文表示 年 月 日 时 分 rtn="yyyy年MM月dd日 HH:mm"
     */
    public String toStringByChineseIngnoreSecond() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示，用中文表示，忽略年 rtn="MM月dd日 HH:mm"
     */
    public String toStringByChineseNoNian() {
        SimpleDateFormat fmts = new SimpleDateFormat("MM月dd日 HH:mm");
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示，忽略年 rtn="MM/dd HH:mm"
     */
    public String toStringByDateNoNian() {
        SimpleDateFormat fmts = new SimpleDateFormat("MM/dd HH:mm");
        return fmts.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象的字符串表示，忽略时间，只表示日期 .用点号连接 rtn="yyyy.MM.dd"
     */
    public String toStringBykongge() {
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy.MM.dd");
        return fmts.format(new Long(timestamp));
    }


    /**
     * @return 得到该对象的字符串表示，忽略日期，只表示时间 rtn="HH:mm:ss"
     */
    public String toStringByTime() {
        SimpleDateFormat fmts = new SimpleDateFormat("HH:mm:ss");
        return fmts.format(new Long(timestamp));
    }


    public String toStringMD() {
        // The pattern ends in a space, so the result always carries a trailing space.
        SimpleDateFormat fmts = new SimpleDateFormat("MM月dd日 ");
        return fmts.format(new Long(timestamp));
    }

    public String toStringMD2() {
        SimpleDateFormat fmts = new SimpleDateFormat("MM-dd");
        return fmts.format(new Long(timestamp));
    }

    public String toStringMD3() {
        SimpleDateFormat fmts = new SimpleDateFormat("MM-dd HH:mm");
        return fmts.format(new Long(timestamp));
    }


    /**
     * @return 得到该对象的字符串表示 rtn="HH:mm"
     */
    public String toStringByHourAndMinute() {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        return fmt.format(new Long(timestamp));
    }

    /**
     * @return 得到该对象是星期几，如"星期一"
     */
    public String getWeak() {
        String rtn = null;
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(new Date(timestamp));
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, and the cases follow that
        // order; ERROR is returned only for a value outside 1..7.
        switch (tmpCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                rtn = "星期日";
                break;
            case Calendar.MONDAY:
                rtn = "星期一";
                break;
            case Calendar.TUESDAY:
                rtn = "星期二";
                break;
            case Calendar.WEDNESDAY:
                rtn = "星期三";
                break;
            case Calendar.THURSDAY:
                rtn = "星期四";
                break;
            case Calendar.FRIDAY:
                rtn = "星期五";
                break;
            case Calendar.SATURDAY:
                rtn = "星期六";
                break;
            default:
                rtn = "ERROR";
                break;
        }
        return rtn;
    }

    public int getYear() {

        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(new Date(timestamp));
        return tmpCal.get(Calendar.YEAR);

    }

    public int getMonth() {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(new Date(timestamp));

        // Calendar.MONTH is zero-based, so January is returned as 1.
        return (tmpCal.get(Calendar.MONTH) + 1);
    }

    public int getDay() {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(new Date(timestamp));
        return tmpCal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Elapsed time under an hour becomes 刚刚 or whole minutes; anything older is formatted as a
     * date chosen by the calendar position.
     */
    public String toStringBySimple() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);

        long timestamp_today = todayCal.getTime().getTime();
        long timestamp_tim = timCal.getTime().getTime();

        // 得到两个日期相差多少秒
        long diff = (timestamp_today - timestamp_tim) / 1000;

        String str = "";
        // A future timestamp gives a negative diff and also reads as 刚刚. For example, 300 s ago
        // gives diff 300 and "5分钟前", while 5400 s ago passes both checks.
        if (diff < 60) {
            str = "刚刚";
            return str;
        }
        if (diff < 60 * 60) {
            str = diff / 60 + "分钟前";
            return str;
        }
        SimpleDateFormat sdf = null;
        // Past an hour the choice depends on calendar year and day-of-year, not elapsed time.
        // Another year gives the full date, the same day gives "今天 HH:mm", and another day this
        // year gives "MM月dd日".
        if (todayCal.get(Calendar.YEAR) != timYear)
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        else {
            if (todayCal.get(Calendar.DAY_OF_YEAR) == timDay)
                sdf = new SimpleDateFormat("今天 HH:mm");
            else {
                if (todayCal.get(Calendar.YEAR) == timYear)
                    sdf = new SimpleDateFormat("MM月dd日");
                else
                    sdf = new SimpleDateFormat("yyyy年MM月dd日");
            }
        }
        // The long is autoboxed to Long and formatted as epoch milliseconds.
        return sdf.format(timestamp);
    }


    public String toStringBySimple6() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);


        SimpleDateFormat sdf = null;

        // Only the year decides whether the year is shown; toStringBySimple8 builds the same two
        // patterns and so gives identical output.
        if (todayCal.get(Calendar.YEAR) == timYear) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }


        return sdf.format(timestamp);
    }

    public String toStringBySimple7() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);


        SimpleDateFormat sdf = null;

        // Same year rule as toStringBySimple6, but in Chinese date units and without the time.
        if (todayCal.get(Calendar.YEAR) == timYear) {
            sdf = new SimpleDateFormat("MM月dd日");
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        }


        return sdf.format(timestamp);
    }

    public String toStringBySimple9() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);


        SimpleDateFormat sdf = null;

        if (todayCal.get(Calendar.YEAR) == timYear) {
            sdf = new SimpleDateFormat("MM.dd");
        } else {
            // "yy" prints a two-digit year, so years in different centuries look alike.
            sdf = new SimpleDateFormat("yy.MM.dd");
        }
        return sdf.format(timestamp);
    }

    public String toStringBySimple8() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);


        SimpleDateFormat sdf = null;

        if (todayCal.get(Calendar.YEAR) == timYear) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        return sdf.format(timestamp);
    }

    public String toStringBySimpleCarFriend() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);

        long timestamp_today = todayCal.getTime().getTime();
        long timestamp_tim = timCal.getTime().getTime();

        // 得到两个日期相差多少秒
        long diff = (timestamp_today - timestamp_tim) / 1000;

        String str = "";


        SimpleDateFormat sdf = null;

        // There is no 刚刚 case, so under a minute gives "0分钟之前". A diff of 7200 gives "2小时之前", and
        // three and a half days give "3天之前"; five days or more fall through to the dashed date.
        if (diff < 60 * 60) {
            str = diff / 60 + "分钟之前";
            return str;
        } else if (diff < 60 * 60 * 24) {
            str = diff / 3600 + "小时之前";
            return str;
        } else if (diff < 60 * 60 * 24 * 5) {
            str = diff / (3600 * 24) + "天之前";
            return str;
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd");


        return sdf.format(timestamp);
    }


    /**
     * month is zero-based like Calendar.MONTH and passed through unchanged, so 0 means January;
     * out-of-range days or months roll over under the default lenient Calendar. isEnd selects
     * 23:59:59 instead of 00:00:00.
     */
    public static long getTimestamp13(int year, int month, int day, boolean isEnd) {


        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        if (isEnd) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        } else {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }


        // The Calendar keeps the current millisecond; getValue truncates to seconds and * 1000
        // restores milliseconds, so the end bound is 23:59:59.000.
        return new TimeStamp(calendar).getValue() * 1000;
    }


    /**
     * 谁多久前
     */
    public String toStringBySimple5() {

        // A zero or negative stored value returns an empty string, so an unset field prints
        // nothing.
        if (timestamp <= 0){
            return "";
        }
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);


        long timestamp_today = todayCal.getTime().getTime();
        long timestamp_tim = timCal.getTime().getTime();

        // 得到两个日期相差多少秒
        long diff = (timestamp_today - timestamp_tim) / 1000;

        int count;
        // Minutes and hours are clamped to at least 1, so 20 seconds ago, or a future time, reads
        // "1分钟前".
        if (diff < 60 * 60) {
            count = (int) (diff / 60);
            if (count <= 0)
                count = 1;
            return count + "分钟前";
        } else if (diff < 60 * 60 * 24) {
            count = (int) (diff / 3600);
            if (count == 0)
                count += 1;
            return count + "小时前";
        } else if (diff < 60 * 60 * 24 * 30) {
            // Both calendars are moved to 23:59:59.000 of their own day, so the division counts
            // calendar midnights crossed, not 24-hour blocks. Example: stored at 22:00 three days
            // earlier and read at 08:00: 58 hours elapsed, but the two end-of-day times are 72
            // hours apart, giving "3天前".
            todayCal.set(Calendar.HOUR_OF_DAY, 23);
            todayCal.set(Calendar.MINUTE, 59);
            todayCal.set(Calendar.SECOND, 59);
            todayCal.set(Calendar.MILLISECOND, 0);

            timCal.set(Calendar.HOUR_OF_DAY, 23);
            timCal.set(Calendar.MINUTE, 59);
            timCal.set(Calendar.SECOND, 59);
            timCal.set(Calendar.MILLISECOND, 0);
            int diff_day = (int) (((todayCal.getTime().getTime() - timCal.getTime().getTime()) / 1000) / (60 * 60 * 24));// 天 后者 - 前者
            if (diff_day == 0)
                diff_day += 1;
            return diff_day + "天前";
        } else if (diff < 60 * 60 * 24 * 30 * 12) {
            count = (int) (diff / (60 * 60 * 24 * 30));
            if (count == 0)
                count += 1;
            return count + "个月前";
        } else {
            count = (int) (diff / (60 * 60 * 24 * 30 * 12));
            if (count == 0)
                count += 1;
            return count + "年前";
        }


    }

    /**
     * Follows the same branches as toStringBySimple, except that earlier days of the current year
     * also show HH:mm.
     */
    public String toStringBySimple4() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);

        long timestamp_today = todayCal.getTime().getTime();
        long timestamp_tim = timCal.getTime().getTime();

        // 得到两个日期相差多少秒
        long diff = (timestamp_today - timestamp_tim) / 1000;

        String str = "";
        if (diff < 60) {
            str = "刚刚";
            return str;
        }
        if (diff < 60 * 60) {
            str = diff / 60 + "分钟前";
            return str;
        }
        SimpleDateFormat sdf = null;
        if (todayCal.get(Calendar.YEAR) != timYear)
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        else {
            if (todayCal.get(Calendar.DAY_OF_YEAR) == timDay)
                sdf = new SimpleDateFormat("今天 HH:mm");
            else {
                if (todayCal.get(Calendar.YEAR) == timYear)
                    sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                else
                    sdf = new SimpleDateFormat("yyyy年MM月dd日");
            }
        }
        return sdf.format(timestamp);
    }

    public String toStringBySimple2() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);
        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);


        // There is no elapsed-time check: the same day is just "今天", another day this year is
        // "MM月dd日", and another year is the full date.
        SimpleDateFormat sdf = null;
        if (todayCal.get(Calendar.YEAR) != timYear)
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        else {
            if (todayCal.get(Calendar.DAY_OF_YEAR) == timDay)
                sdf = new SimpleDateFormat("今天");
            else {
                if (todayCal.get(Calendar.YEAR) == timYear)
                    sdf = new SimpleDateFormat("MM月dd日");
                else
                    sdf = new SimpleDateFormat("yyyy年MM月dd日");
            }
        }
        return sdf.format(timestamp);
    }

    /**
     * Returns the parsed time in whole seconds as a decimal string, or "" when the date can't be
     * parsed.
     */
    public static String getChuo(String date) {
        TimeStamp t = null;
        try {
            t = new TimeStamp(date);
        } catch (Exception e) {
            // If the constructor throws, the stack is printed and t stays null.
            e.printStackTrace();
        }
        return t == null ? "" : t.getValue() + "";

    }

    public String toStringBySimple3() {
        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(timestamp);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);

        long timestamp_today = todayCal.getTime().getTime();
        long timestamp_tim = timCal.getTime().getTime();

        // 得到两个日期相差多少秒
        long diff = (timestamp_today - timestamp_tim) / 1000;

        String str = "";
        if (diff < 60) {
            str = "刚刚";
            return str;
        }
        if (diff < 60 * 60) {
            str = diff / 60 + "分钟前";
            return str;
        }
        SimpleDateFormat sdf = null;
        // Unlike the other Simple variants, any earlier day, even in the current year, shows the
        // full year and time.
        if (todayCal.get(Calendar.YEAR) != timYear)
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        else {
            if (todayCal.get(Calendar.DAY_OF_YEAR) == timDay)
                sdf = new SimpleDateFormat("今天 HH:mm");
            else
                sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }
        return sdf.format(timestamp);
    }

    /**
     * Works on the argument, not the stored value, and leaves that unchanged.
     */
    public String toStringBySimple4(long lastOptime) {

        Calendar todayCal = Calendar.getInstance();
        Calendar timCal = Calendar.getInstance();
        timCal.setTimeInMillis(lastOptime);

        int timHour = timCal.get(Calendar.HOUR_OF_DAY);
        int timDay = timCal.get(Calendar.DAY_OF_YEAR);
        int timYear = timCal.get(Calendar.YEAR);

        long timestamp_today = todayCal.getTime().getTime();
        long timestamp_tim = timCal.getTime().getTime();

        // 得到两个日期相差多少秒
        long diff = (timestamp_today - timestamp_tim) / 1000;

        String str = "";
        if (diff < 60) {
            str = "刚刚";
            return str;
        }
        if (diff < 60 * 60) {
            str = diff / 60 + "分钟前";
            return str;
        }
        SimpleDateFormat sdf = null;

        if (todayCal.get(Calendar.YEAR) != timYear) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        } else {
            if (todayCal.get(Calendar.DAY_OF_YEAR) == timDay) {

                // For the same day, the result is the elapsed whole hours. At 15:10 with a value of
                // 13:50, 80 minutes pass the minute branch and give "1小时前".
                str = diff / 3600 + "小时前";
                return str;
            } else {
                if (todayCal.get(Calendar.YEAR) == timYear)
                    sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                else
                    sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            }
        }
        return sdf.format(lastOptime);
    }


    public String toStringMinAndSec() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        return sdf.format((new Long(timestamp)));
    }

    public String toStringByDay() {

        // The date is followed directly by the weekday with no separator, for example
        // "yyyy年MM月dd日星期一".
        SimpleDateFormat fmts = new SimpleDateFormat("yyyy年MM月dd日");
        String str = fmts.format(new Long(timestamp));
        StringBuffer sb = new StringBuffer();
        sb.append(str);
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(new Date(timestamp));
        // The same Sunday-first mapping as getWeak, appended to the date instead of returned
        // alone.
        switch (tmpCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                sb.append("星期日");
                break;
            case Calendar.MONDAY:
                sb.append("星期一");
                break;
            case Calendar.TUESDAY:
                sb.append("星期二");
                break;
            case Calendar.WEDNESDAY:
                sb.append("星期三");
                break;
            case Calendar.THURSDAY:
                sb.append("星期四");
                break;
            case Calendar.FRIDAY:
                sb.append("星期五");
                break;
            case Calendar.SATURDAY:
                sb.append("星期六");
                break;
            default:
                sb.append("ERROR");
                break;
        }
        return sb.toString();

    }


    public static String changeTimeFromSecond(long second) {
        String time = "00:00:00";

        // Every part is padded to two digits; hours are not capped, so 360000 s gives "100:00:00".
        if (second < 60) {
            // 00:00:00
            time = "00:00:";
            time += second >= 10 ? second : "0" + second;
        } else if (second < 3600) {
            // 00:00:00

            long min = second / 60;
            long sec = second % 60;
            String minutes = min >= 10 ? min + "" : "0" + min;
            String seconds = sec >= 10 ? sec + "" : "0" + sec;

            time = "00:" + minutes + ":" + seconds;

        } else {
            // 00:00:00

            long hours = second / 3600;
            // Example: 3725 s gives 1 hour with 125 s left, which is 2 minutes and 5 seconds, so
            // "01:02:05".
            long second_ = second % 3600;
            long min = second_ / 60;
            long sec = second_ % 60;


            String ho = hours >= 10 ? hours + "" : "0" + hours;
            String minutes = min >= 10 ? min + "" : "0" + min;
            String seconds = sec >= 10 ? sec + "" : "0" + sec;

            time = ho + ":" + minutes + ":" + seconds;

        }


        return time;
    }

    public static String changeTimeFromSecond2(long second) {
        String time = "00:00:00";

        if (second < 60) {
            // Under a minute only seconds are shown, so 5 gives "05秒". 75 gives "01分15秒", and 3725
            // gives "01时02分05秒".
            time = second >= 10 ? second + "" : "0" + second;
            return time + "秒";
        } else if (second < 3600) {

            long min = second / 60;
            long sec = second % 60;
            String minutes = min >= 10 ? min + "" : "0" + min;
            String seconds = sec >= 10 ? sec + "" : "0" + sec;

            time = minutes + "分" + seconds + "秒";

        } else {

            long hours = second / 3600;
            long second_ = second % 3600;
            long min = second_ / 60;
            long sec = second_ % 60;


            String ho = hours >= 10 ? hours + "" : "0" + hours;
            String minutes = min >= 10 ? min + "" : "0" + min;
            String seconds = sec >= 10 ? sec + "" : "0" + sec;

            time = ho + "时" + minutes + "分" + seconds + "秒";

        }


        return time;
    }

    /**
     * 精确到分
     */
    public static String changeTimeFromSecond3(long second) {
        String time = "00:00:00";

        // Anything under a minute, including 0 or negative input, reports "1分"; above that,
        // minutes are truncated and seconds are never shown.
        if (second < 60) {

            return "1分";
        } else if (second < 3600) {

            long min = second / 60;
            long sec = second % 60;
            String minutes = min >= 10 ? min + "" : "0" + min;

            time = minutes + "分";

        } else if (second < 86400) {

            long hours = second / 3600;
            long second_ = second % 3600;
            long min = second_ / 60;
            long sec = second_ % 60;


            String ho = hours >= 10 ? hours + "" : "0" + hours;
            String minutes = min >= 10 ? min + "" : "0" + min;

            // Between one hour and one day: 3725 s gives "01时02分".
            time = ho + "时" + minutes + "分";

        } else {

            // From one day up, days and minutes are always shown and the hour part only when it is
            // non-zero. 90061 s gives "01天01时01分", while 86520 s gives "01天02分".
            long hours = second / 3600;
            long second_ = second % 3600;
            long min = second_ / 60;
            long sec = second_ % 60;

            long day = hours / 24;
            String d = day >= 10 ? day + "" : "0" + day;

            d += "天";
            long hour = hours % 24;
            String h = "";
            if (hour == 0) {
                h = "";
            } else {
                h = hour >= 10 ? hour + "" : "0" + hour;
                h += "时";
            }

            String minutes = min >= 10 ? min + "" : "0" + min;

            time = d + h + minutes + "分";


        }


        return time;
    }

    public static long getBeginTime(int year) {
        Calendar calendar = Calendar.getInstance();
        // Sets January 1 00:00:00.000 of the given year.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    public static String secondToString(long second) {

        // Any value under 60, including 0 or negative, reports "1分钟". Numbers are not padded.
        if (second < 60) {
            return "1分钟";
        } else if (second < 3600) {

            long min = second / 60;

            return min + "分钟";

        } else if (second == 3600) {
            return "1小时";
        } else if (second < 86400) {

            return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
        } else if (second == 86400) {

            return "1天";
        } else {

            long day = second / 86400;
            second = second % 86400;
            return day + "天" + (second / 3600) + "小时" + (second % 3600 / 60) + "分";
        }

    }


    /**
     * 如：1991 11转换成 199111
     * timestamp 毫秒
     */
    public static long toYearMonthDay(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        // Year times 100 plus the one-based month, as a sortable number like 199111.
        return year * 100 + month;


    }

    public static long toYMD(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Packs the date as yyyyMMdd in a long, so the fifth of November of a year Y gives Y *
        // 10000 + 1105.
        return year * 10000 + month * 100 + day;


    }

    public static String toStringNYR(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format((new Long(timestamp)));
    }


    /**
     * 得到下个月同一天0时0分0秒之前一秒的时间
     * timestamp 毫秒
     */
    public static long getEndTimestampOfDay(long timestamp) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // Calendar.MONTH runs 0..11, so January to November move forward a month in the same year
        // and December moves to January of the next year. The day of month is kept; a day the
        // target month lacks rolls over under the lenient Calendar, so the 31st of January in a
        // non-leap year becomes March 3.
        if (c.get(Calendar.MONTH) <= Calendar.NOVEMBER) {

            c.set(Calendar.MONTH, (c.get(Calendar.MONTH) + 1));
            c.set(Calendar.HOUR_OF_DAY, 0);//设置为0时
            c.set(Calendar.MINUTE, 0);//设置分
            c.set(Calendar.SECOND, 0);//设置秒
            c.set(Calendar.MILLISECOND, 0);//设置毫秒
        } else {

            c.set(Calendar.YEAR, (c.get(Calendar.YEAR) + 1));
            c.set(Calendar.MONTH, Calendar.JANUARY);
            c.set(Calendar.HOUR_OF_DAY, 0);//设置为0时
            c.set(Calendar.MINUTE, 0);//设置分
            c.set(Calendar.SECOND, 0);//设置秒
            c.set(Calendar.MILLISECOND, 0);//设置毫秒
        }
        // One second before that midnight is 23:59:59.000 of the preceding day. A value taken at
        // 10:00 on the 15th ends at 23:59:59 on the 14th of the next month.
        return c.getTime().getTime() - 1000;
    }

    public static long getEndTimestamp(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        // Moves to the last millisecond, 23:59:59.999, of the same local day, the inclusive
        // counterpart to getStartTimestamp.
        c.set(Calendar.HOUR_OF_DAY, 23);//设置为23时
        c.set(Calendar.MINUTE, 59);//设置分
        c.set(Calendar.SECOND, 59);//设置秒
        c.set(Calendar.MILLISECOND, 999);//设置毫秒

        return c.getTime().getTime();
    }

    public static long getStartTimestamp(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        // Moves to 00:00:00.000 of the same local day in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);//设置为0时
        c.set(Calendar.MINUTE, 0);//设置分
        c.set(Calendar.SECOND, 0);//设置秒
        c.set(Calendar.MILLISECOND, 0);//设置毫秒

        return c.getTime().getTime();
    }


    public static int daysToSecond(int days) {
        // Uses int arithmetic, so more than 24855 days exceeds Integer.MAX_VALUE and wraps
        // negative.
        return days * 24 * 60 * 60;
    }

}
