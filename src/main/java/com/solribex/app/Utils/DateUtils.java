/*
 * Static helpers that convert between Date, epoch-millisecond longs and formatted strings, and
 * answer calendar questions about the current moment. Conversions chain through each other:
 * longToString goes long to Date to string, stringToLong goes string to Date to long, and the
 * comparison helpers build Calendar objects in the default time zone. Formatters and calendars are
 * created per call and never kept in fields, so no formatter state is shared between calls. Parse
 * failures are printed and become null, 0 or 0L instead of being thrown.
 */
package com.solribex.app.Utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * 日期转换成字符串
     *
     * @param date date
     * @return str
     */
    public static String dateToString(Date date, String format) {
        // Formats in the device's default time zone; the overload below uses a fixed offset.
        SimpleDateFormat formater = new SimpleDateFormat(format);
        return formater.format(date);
    }

    /**
     * 日期转换成字符串(带时区)
     *
     * @param date date
     * @return str
     */
    public static String dateToString(Date date, String format, int tiem_zone) {
        SimpleDateFormat formater = new SimpleDateFormat(format);
        // The offset is appended as whole hours, so 8 yields the zone id GMT+8 and the same
        // instant prints eight hours ahead of UTC.
        formater.setTimeZone(TimeZone.getTimeZone("GMT+" + tiem_zone));
        return formater.format(date);
    }

    /**
     * 时间long转换成字符串
     *
     * @param aTime 时间戳
     * @return str
     */
    public static String longToString(long aTime, String format) {
        // The Date has already been trimmed to the fields the pattern holds, so formatting it
        // again gives the same text as formatting the original instant.
        Date date = longToDate(aTime, format);
        return dateToString(date, format);
    }

    /**
     * 时间long转换成字符串(带时区)
     *
     * @param aTime 时间戳
     * @return str
     */
    public static String longToString(long aTime, String format, int timeZone) {
        Date date = new Date(aTime);
        return dateToString(date, format, timeZone);
    }

    /**
     * 日期long转换成日期
     *
     * @param aTime
     * @return date
     */
    public static Date longToDate(long aTime, String format) {
        Date date = new Date(aTime);
        // Formatting then reparsing drops whatever the pattern omits: with yyyy-MM-dd a timestamp
        // at 15:42 comes back as midnight of that day in the default zone.
        return stringToDate(dateToString(date, format), format);
    }

    /**
     * 字符串转换成日期
     *
     * @param str
     * @return date
     */
    public static Date stringToDate(String str, String format) {
        Date date = null;
        SimpleDateFormat formater = new SimpleDateFormat(format);
        try {
            // On a ParseException the trace is printed and null is returned; stringToLong turns
            // that null into 0L.
            date = formater.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 日期字符串转换时间long
     *
     * @param str
     * @return long
     */
    public static long stringToLong(String str, String format) {
        Date date = stringToDate(str, format);
        if (date == null) {
            return 0L;
        }
        return dateToLong(date);
    }

    /**
     * 日期转换成时间long
     *
     * @param date
     * @return long
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    // 判断时间间隔是否超过2个小时
    public static boolean interval(Long aTime) {
        // Two hours in milliseconds: 2*60*60*1000 = 7,200,000.
        return interval(aTime, Long.valueOf(2 * 60 * 60 * 1000L));
    }

    // 判断时间间隔是否超过interval
    public static boolean interval(Long aTime, Long interval) {
        long sTime = dateToLong(new Date());
        return interval(aTime, sTime, interval);
    }

    // 判断时间间隔是否超过interval
    public static boolean interval(Long aTime, Long bTime, Long interval) {
        // Strictly greater, so a gap of exactly the interval is false, and an aTime later than
        // bTime gives a negative gap and false. Example: aTime three hours before now gives
        // 10,800,000 > 7,200,000, true.
        return (bTime - aTime) > interval;
    }

    // 判断当前时间是否为今日
    public static boolean isToday(long aTime) {
        return isSameDay(aTime, System.currentTimeMillis());
    }

    // 判断两个日期是否为同一天
    public static boolean isSameDay(long aTime, long bTime) {
        Date aDate = new Date(aTime);
        Date bDate = new Date(bTime);
        return isSameDay(aDate, bDate);
    }

    // 判断两个日期是否同一天
    public static boolean isSameDay(Date aDate, Date bDate) {
        if (aDate == null || bDate == null) {
            return false;
        }
        Calendar bCalendar = Calendar.getInstance();
        bCalendar.setTime(bDate);
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(aDate);
        // Year, month and day-of-month are read in the default time zone, so two instants an hour
        // apart can fall on different days across midnight.
        return (bCalendar.get(Calendar.YEAR) == aCalendar.get(Calendar.YEAR)
                && bCalendar.get(Calendar.MONTH) == aCalendar.get(Calendar.MONTH)
                && bCalendar.get(Calendar.DAY_OF_MONTH) == aCalendar.get(Calendar.DAY_OF_MONTH));
    }

    // 判断当前日期是否同年
    public static boolean isSameYear(long aTime) {
        Date aDate = new Date(aTime);
        Date bDate = getNowTime();
        return isSameYear(aDate, bDate);
    }

    // 判断两个日期是否同年
    public static boolean isSameYear(Date aDate, Date bDate) {
        if (aDate == null || bDate == null) {
            return false;
        }
        Calendar bCalendar = Calendar.getInstance();
        bCalendar.setTime(bDate);
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(aDate);

        return (bCalendar.get(Calendar.YEAR) == aCalendar.get(Calendar.YEAR));
    }


    // 获取当前时间
    public static Date getNowTime() {
        return new Date();
    }

    // 获取当前时间 10位
    public static String getNowTimeToString() {
        // Whole seconds since the epoch, truncated by the division, giving a ten-digit string for
        // current times.
        return Long.toString((int) (getNowTime().getTime() / 1000));
    }

    // 获取当前时间 13位
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // 获取当前时间的指定字段
    public static int getNowTime(int type) {
        Date date = getNowTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(type);
    }

    // 订单显示
    public static String orderHistory(long aTime) {
        // Dates in the current year omit the year; any other year includes it.
        String formator = DateUtils.isSameYear(aTime) ? "MM月dd日" : "yyyy年 MM月dd日";
        return DateUtils.longToString(aTime, formator);
    }

    public static Date strToDate(String time) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parsing starts at the beginning and ignores trailing text, so a full yyyy-MM-dd
            // HH:mm:ss string is accepted and only its date part counts.
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // 判断两个日期是否为同一天
    public static boolean isSameDay(String date1, String date2) {
        // isCurrentDay relies on this when it passes a full date-time string for today.
        Date date01 = strToDate(date1);
        Date date02 = strToDate(date2);
        if (date01 == null || date02 == null) {
            return false;
        }
        // Reformatting normalises lenient parses, such as month 13 rolling into the next year,
        // before the two strings are compared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newStr01 = dateFormat.format(date01);
        String newStr02 = dateFormat.format(date02);
        if (newStr01.equals(newStr02)) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static int getInterval(String startTime, String endTime) {
        int interval = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date start = sdf.parse(startTime);
            Date end = sdf.parse(endTime);
            // Difference in whole seconds, end minus start: on the same day 10:00:00 to 10:01:30
            // gives 90, a reversed pair gives a negative value, and a parse failure leaves 0.
            interval = (int) ((end.getTime() - start.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return interval;
    }

    // 判断是否为当天
    public static boolean isCurrentDay(String date) {
        String nowTime = formatDateTime(getNowTime());
        return isSameDay(date, nowTime);
    }

    // 判断当前时间是否在设置时间段
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        boolean result = false;
        // 起始时间
        long beginTime = System.currentTimeMillis();
        // Milliseconds in one day, 86,400,000, used to shift the start by a day for ranges that
        // wrap past midnight.
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        Time now = new Time();
        now.set(beginTime);
        Time startTime = new Time();
        startTime.set(beginTime);
        // Start and end take today's date with the given hour and minute; their seconds stay those
        // of the current instant.
        startTime.hour = beginHour;
        startTime.minute = beginMin;
        Time endTime = new Time();
        endTime.set(beginTime);
        endTime.hour = endHour;
        endTime.minute = endMin;
        // An end that is not after the start means the range crosses midnight, as in 22:00-08:00.
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况(比如22:00-8:00)
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            // Covers the part after midnight: for 22:00-08:00 at 07:00, now lies between yesterday
            // 22:00 and today 08:00, so the result is true.
            result = !now.before(startTime) && !now.after(endTime);
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            // Covers the part before midnight: at 23:30 the test above fails, but now is not
            // before today 22:00, so the result becomes true.
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情况(比如8:00-14:00)
            result = !now.before(startTime) && !now.after(endTime);
        }
        return result;
    }

    /**
     * 判断是否在指定时间段
     *
     * @param start_time 开始时间 时间戳
     * @param end_time   结束时间 时间戳
     * @return
     */
    public static boolean restTime(long start_time, long end_time) {
        // Inside the absolute window the answer is true at once; otherwise only the 12-hour
        // Calendar.HOUR value and the minute are compared, so the same clock time on any day can
        // match.
        if (currentTime() > start_time && currentTime() < end_time) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.getNowTime());
        // 当前时间的时(12小时制)与分
        int nowHour = calendar.get(Calendar.HOUR);
        int nowMinute = calendar.get(Calendar.MINUTE);
        calendar.setTime(new Date(start_time));
        // 开始时间的时(12小时制)与分
        int start_hour = calendar.get(Calendar.HOUR);
        int start_minute = calendar.get(Calendar.MINUTE);
        calendar.setTime(new Date(end_time));
        // 结束时间的时(12小时制)与分
        int end_hour = calendar.get(Calendar.HOUR);
        int end_minute = calendar.get(Calendar.MINUTE);
        // Hour and minute are tested separately: with 9:10 to 11:50 the current hour must lie in
        // 9..11 and the current minute in 10..50.
        if (start_hour < end_hour && start_hour <= nowHour && nowHour <= end_hour) {
            return start_minute <= nowMinute && nowMinute <= end_minute;
        } else if (start_hour > end_hour && (start_hour <= nowHour || nowHour <= end_hour)) {
            if ((start_minute <= nowMinute && nowMinute <= end_minute)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 时间判断
     *
     * @param start_hour 开始时间
     * @param end_hour   结束时间
     * @return
     */
    public static boolean restTime(int start_hour, int end_hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.getNowTime());
        // 当前时间的时(12小时制)
        int nowHour = calendar.get(Calendar.HOUR);
        // Hours run 0 to 11 and both bounds are exclusive: with 10 and 2 the result is true for
        // hour 11, 0 or 1; with 2 and 10 it is true only for 3 to 9; equal bounds give false.
        if (start_hour > end_hour) {
            if (start_hour >= nowHour && nowHour >= end_hour) {
                return false;
            } else {
                return true;
            }
        } else if (start_hour < end_hour) {
            if (start_hour >= nowHour || nowHour >= end_hour) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static String returnNowDay() {
        Calendar calendar = Calendar.getInstance();
        String day = "";
        // DAY_OF_WEEK is mapped to the single weekday character that follows 星期 in the result.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = "日";
                break;
            case Calendar.MONDAY:
                day = "一";
                break;
            case Calendar.TUESDAY:
                day = "二";
                break;
            case Calendar.WEDNESDAY:
                day = "三";
                break;
            case Calendar.THURSDAY:
                day = "四";
                break;
            case Calendar.FRIDAY:
                day = "五";
                break;
            case Calendar.SATURDAY:
                day = "六";
                break;
            default:
                break;
        }

        // Calendar.MONTH is zero-based, hence the +1, and both numbers are padded to two digits,
        // so the fifth of March on a Sunday yields 03-05 星期日.
        return ((calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + "-"
                + (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH))
                + " 星期" + day;
    }

    /**
     * 日期格式化
     *
     * @param pattern 格式
     */
    public static String formatDateRange(String pattern) {
        // Formats the current moment; DiskManager uses this for time-based file and folder names.
        return dateToString(Calendar.getInstance().getTime(), pattern);
    }
}
