/*
 * Static helpers that convert between Date, epoch milliseconds and text in several fixed patterns.
 * They also read the device clock and do small calendar arithmetic, such as relative "ago" labels,
 * day counts and weekday names. Each helper builds a new SimpleDateFormat per call; several store
 * it in the static sharedFormatter before using it. Parse failures are handled per method: some
 * return null, some return 0 or an empty string, and some throw ParseException to the caller.
 * Formatting and parsing use the device's default time zone.
 */
package com.torsalix.info.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * These fixed-width, zero-padded patterns make formatted strings sort in the same order as the
     * instants they show, which isBeforeOrEqual relies on.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";
    public static final String TIME_PATTERN = "HH:mm:ss";
    public static final String HOUR_MINUTE_PATTERN = "HH:mm";

    public static final int DAYS_IN_WEEK = 7;

    private static final long ONE_MINUTE_MILLIS = 60 * 1000;
    private static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    private static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;
    /**
     * A month is counted as 31 days and a year as 12 such months, 372 days, so the coarse labels
     * of formatTimeAgo are approximations.
     */
    private static final long ONE_MONTH_MILLIS = 31 * ONE_DAY_MILLIS;
    private static final long ONE_YEAR_MILLIS = 12 * ONE_MONTH_MILLIS;
    private static final String LOG_TAG = "DateUtil";

    /**
     * Each method that uses this field assigns a new formatter with its own pattern just before
     * using it, so no pattern carries over from an earlier call.
     */
    static SimpleDateFormat sharedFormatter;

    /**
     * 把一个日期格式化出几年前/几个月前/几天前/几小时前/几分钟前/刚刚的形式
     */
    public static String formatTimeAgo(Date date) {
        if (date == null) {
            return null;
        }
        // Positive for past dates. A future date gives a negative delta, which passes no threshold
        // and yields "刚刚".
        long delta = new Date().getTime() - date.getTime();
        // Thresholds are checked from largest to smallest with strict >, and the division
        // truncates. For example, 90 minutes is 5,400,000 ms, which exceeds ONE_HOUR_MILLIS
        // (3,600,000) but not a day, so the result is 1小时前. Exactly 3,600,000 ms is not > an hour,
        // so it becomes 60分钟前.
        if (delta > ONE_YEAR_MILLIS) {
            return delta / ONE_YEAR_MILLIS + "年前";
        }
        if (delta > ONE_MONTH_MILLIS) {
            return delta / ONE_MONTH_MILLIS + "个月前";
        }
        if (delta > ONE_DAY_MILLIS) {
            return delta / ONE_DAY_MILLIS + "天前";
        }
        if (delta > ONE_HOUR_MILLIS) {
            return delta / ONE_HOUR_MILLIS + "小时前";
        }
        if (delta > ONE_MINUTE_MILLIS) {
            return delta / ONE_MINUTE_MILLIS + "分钟前";
        }
        return "刚刚";
    }

    /**
     * 按照yyyy-MM-dd HH:mm:ss的格式，日期转字符串
     *
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatMillisDateTime(long millis) {
        // Uses the default time zone, so the same millis give different wall-clock text on devices
        // in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(new Date(millis));
    }
    @SuppressLint("SimpleDateFormat")
    public static String formatMillis(long millis,String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(millis));
    }
    /**
     * 把日期转为字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }



    /**
     * Unlike parseDateTime, this uses the throwing parse, and on failure it logs at verbose level
     * and returns null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDateTime24h(String dateString)  {


        // HH reads hours 0 to 23, as the server writes them. Returns null when parsing fails.
        DateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.v( LOG_TAG, "parseDate failed !" );
        }

        return date;
    }
    public static Date currentDate() {
        return new Date();
    }

    /**
     * 比较日期, 前者不大于后者，则返回true.
     *
     * date1: 前者
     * date2: 后者
     */
    public static boolean isBeforeOrEqual(Date date1, Date date2) {
        // Stays false if formatting throws, so an exception is reported the same way as "after".
        boolean result = false;
        try {
            String str1 = formatDate(date1, DATE_TIME_PATTERN);
            String str2 = formatDate(date2, DATE_TIME_PATTERN);
            // Compares the formatted strings instead of the instants, so milliseconds are ignored.
            // Two dates within the same second compare as equal and give true.
            if (str1.compareTo(str2) <= 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            System.out.println("比较失败，原因：" + e.getMessage());
        }
        return result;
    }

    /**
     * 计算n小时数之后的新时间
     *
     * @param hours
     *            几小时
     */
    public static Date addHours(Date date, double hours) {
        // A null date or negative hours returns the input unchanged rather than failing.
        if ((date == null) || (hours < 0)) {
            return date;
        }
        // Fractional hours are allowed and truncated to whole milliseconds; 1.5 hours adds
        // 5,400,000 ms.
        return new Date(date.getTime() + (long) (hours * ONE_HOUR_MILLIS));
    }

    /**
     * 计算n小时数之前的新时间
     *
     * @param date
     *            开始时间
     */
    public static Date subtractHours(Date date, double hours) {
        // Mirrors addHours: a null date or negative hours returns the input unchanged, so going
        // back requires positive hours.
        if ((date == null) || (hours < 0)) {
            return date;
        }
        return new Date(date.getTime() - (long) (hours * ONE_HOUR_MILLIS));
    }

    /**
     * 获得当前短时间
     *
     * @return 形如 05/14  12:05:43 的时间
     */
    public static String currentDateTimeShort() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        // Pads each field to two digits by hand. The ternary yields either a String or a boxed
        // int, and both concatenate the same way. Two spaces separate the date part from the time
        // part.
        return (month < 10 ? "0" + month : month) + "/"
                + (day < 10 ? "0" + day : day) + "  "
                + (hour < 10 ? "0" + hour : hour) + ":"
                + (minute < 10 ? "0" + minute : minute) + ":"
                + (second < 10 ? "0" + second : second);
    }

    /**
     * 获得当前短时间
     *
     * @return 形如 12:05 的时间
     */
    public static String currentHourMinute() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        return (hour < 10 ? "0" + hour : hour) + ":"
                + (minute < 10 ? "0" + minute : minute);
    }


    /**
     * 获取当前小时
     */
    public static String currentHour() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);

        // hour+"" makes both branches Strings, so 7 gives "07" and 14 gives "14".
        return (hour < 10 ? "0" + hour : hour+"");
    }


    /**
     * 将yyyy-MM-dd 的日期字符串转换为汉字日期
     *
     * @param date 表示日期的字符串
     */
    public static String toChineseDate(String date) {

        // Empty input returns empty text. Any other input is parsed as yyyy-MM-dd by parseDate and
        // rewritten in CHINESE_DATE_PATTERN, with 年, 月 and 日 after the year, month and day.
        if (date.equals("")) {
            return "";
        } else {
            Date parsedDate = parseDate(date);
            return formatChineseDate(parsedDate);
        }

    }

    /**
     * 按照yyyy-MM-dd HH:mm:ss的格式，字符串转日期
     *
     * @param date 表示日期的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDateTime(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        // The ParsePosition overload returns null on failure instead of throwing ParseException.
        // It also stops at the end of the match, so text after the pattern is ignored.
        return sdf.parse(date, new ParsePosition(0));
    }


    /**
     * 按照yyyy-MM-dd 的格式，字符串转日期
     *
     * @param date 表示日期的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

        // Same non-throwing parse as parseDateTime: null on failure, and any trailing text is
        // ignored.
        return sdf.parse(date, new ParsePosition(0));

    }

    /**
     * 按照yyyy.MM.dd 的格式，字符串转日期
     *
     * @param date 表示日期的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDotDateLenient(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // Parses dot-separated dates with the non-throwing overload, returning null on failure;
        // parseDotDate is the variant that catches ParseException.
        return sdf.parse(date, new ParsePosition(0));

    }

    /**
     * 按照yyyy年MM月dd日 的格式，日期转字符串
     *
     * @param date 日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatChineseDate(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat(CHINESE_DATE_PATTERN);
        return sdf.format(date);

    }

    /**
     * 将表示时间的字符串，转长整型时间戳
     * <p/>
     * 格式为yyyy-MM-dd HH:mm:ss
     *
     * @param dateString 表示日期和时间的字符串
     * @return 自1970-01-01T00:00:00Z起始时间的毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    public static Long parseDateTimeMillis(String dateString)
            throws ParseException {
        // Unlike the ParsePosition-based parsers, a malformed string here propagates
        // ParseException to the caller.
        sharedFormatter = new SimpleDateFormat(DATE_TIME_PATTERN);
        Date d = sharedFormatter.parse(dateString);
        return d.getTime();
    }

    /**
     * 获取当前时刻的时间戳
     *
     * @return 自1970-01-01T00:00:00Z起始时间的毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    public static Long currentDateTimeMillis() throws ParseException {
        sharedFormatter = new SimpleDateFormat(DATE_TIME_PATTERN);
        // Formatting and then re-parsing drops the milliseconds, so 12:05:43.789 returns the epoch
        // millis of 12:05:43.000.
        Date d = sharedFormatter.parse(sharedFormatter.format(Calendar
                .getInstance().getTime()));
        return d.getTime();
    }


    /**
     * 获取当前日期和时分，字符串
     * <p/>
     * 格式 yyyy-MM-dd HH:mm
     *
     * @return 日期时分字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentDateTimeMinute() {
        sharedFormatter = new SimpleDateFormat(DATE_MINUTE_PATTERN);
        return sharedFormatter.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取当前时分，字符串
     * <p/>
     * 格式 HH:mm
     *
     * @return 时分字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentTimeMinute() {
        sharedFormatter = new SimpleDateFormat(HOUR_MINUTE_PATTERN);
        return sharedFormatter.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取当前时分秒，字符串
     * <p/>
     * 格式 HH:mm:ss
     *
     * @return 时分秒字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentTimeSeconds() {
        sharedFormatter = new SimpleDateFormat(TIME_PATTERN);
        return sharedFormatter.format(Calendar.getInstance().getTime());
    }

    /**
     * 以紧凑的格式获取当前时刻
     * <p/>
     * 格式为yyyyMMddHHmm
     *
     * @return 操作系统当前时间，紧凑的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentCompactDateTime() {
        // Produces 12 digits with no separators, for example 202 4… in the shape yyyyMMddHHmm;
        // parseCompactDateTimeMillis reads the same shape back.
        sharedFormatter = new SimpleDateFormat("yyyyMMddHHmm");
        return sharedFormatter.format(Calendar.getInstance().getTime());
    }

    /**
     * 以yyyy-MM-dd 的格式获取当前日期
     *
     * @return 格式为yyyy-MM-dd的时间日期字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentDateString() {
        sharedFormatter = new SimpleDateFormat(DATE_PATTERN);
        return sharedFormatter.format(Calendar.getInstance().getTime());
    }

    /**
     * 以yyyy-MM-dd HH:mm:ss的格式获取当前时间的字符串
     *
     * @return 日期时间的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 去掉末尾4个字符后，将yyyy-MM-dd的时间字符串转换为长整型时间戳
     *
     * @param dateString 表示时间的字符串
     * @return 自1970-01-01T00:00:00Z起始时间的毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    public static Long parseDateMillisTrimmed(String dateString)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        // Drops the last four characters before parsing. A 14-character input keeps its first 10,
        // which is exactly yyyy-MM-dd. Input shorter than four characters makes substring throw.
        String trimmed = dateString.substring(0, dateString.length() - 4);
        Date d = sdf.parse(trimmed);
        return d.getTime();
    }

    /**
     * 将yyyyMMddHHmm格式的时间字符串转换为长整型时间戳
     *
     * @param dateString 表示时间的字符串
     * @return 自1970-01-01T00:00:00Z起始时间的毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    public static Long parseCompactDateTimeMillis(String dateString)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // Throws ParseException on malformed input rather than returning null.
        Date d = sdf.parse(dateString);
        return d.getTime();
    }

    /**
     * 获取两个时间点之间的天数
     * <p/>
     * 忽略具体时间，只算两者在日历上的距离天数
     *
     * @param firstDate 一个具体时间
     * @param otherDate 另一个具体时间
     * @return 相差的天数
     */
    @SuppressLint("SimpleDateFormat")
    public static int daysBetween(Date firstDate, Date otherDate) {
        Calendar firstCal = Calendar.getInstance();
        firstCal.setTime(firstDate);

        // Moving both calendars to local midnight makes the count depend only on calendar days,
        // not on the time of day.
        firstCal.set(Calendar.HOUR_OF_DAY, 0);
        firstCal.set(Calendar.MINUTE, 0);
        firstCal.set(Calendar.SECOND, 0);
        firstCal.set(Calendar.MILLISECOND, 0);

        Calendar secondCal = Calendar.getInstance();
        secondCal.setTime(otherDate);

        secondCal.set(Calendar.HOUR_OF_DAY, 0);
        secondCal.set(Calendar.MINUTE, 0);
        secondCal.set(Calendar.SECOND, 0);
        secondCal.set(Calendar.MILLISECOND, 0);

        // Positive when otherDate falls on a later day than firstDate, and negative when it falls
        // on an earlier one.
        long diff = secondCal.getTime().getTime() - firstCal.getTime().getTime();

        // Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one.
        return (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
    }

    /**
     * 以yyyy-MM-dd HH:mm:ss的格式获取给定时刻的字符串
     *
     * @param date 时刻
     * @return 日期时间的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        return sdf.format(date);
    }

    /**
     * 按照yyyy-MM-dd 的格式，字符串转日期
     *
     * @param date 表示日期的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDateOnly(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Date parsed;
        try {
            // Uses the throwing parse and turns a ParseException into a null result after printing
            // the stack trace.
            parsed = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsed = null;
        }

        return parsed;
    }

    /**
     * 按照yyyy.MM.dd 的格式，字符串转日期
     *
     * @param date 表示日期的字符串
     * @return Date
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDotDate(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy.MM.dd");
        Date parsed;
        try {
            // Same as parseDateOnly but with dots as separators; a ParseException becomes null.
            parsed = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsed = null;
        }

        return parsed;
    }

    /**
     * 按照HH:mm:ss 的格式的时间字符串转时间戳
     *
     * @param timeOfDay 表示时间的字符串 （HH:mm:ss）
     * @return timeOfDay字符串在该天对应的时间戳
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseTimeOfDayMillis(String timeOfDay) {

        // Stays 0 when parsing fails, and the caller cannot tell that apart from a real result of
        // 0.
        long timeOfDayMillis = 0;

        try {
            sharedFormatter = new SimpleDateFormat(TIME_PATTERN);
            // Fields missing from HH:mm:ss take the formatter's defaults, the epoch day, so the
            // result counts from midnight of that day in the default time zone. With a UTC default
            // zone, "01:00:00" gives 3,600,000.
            timeOfDayMillis = sharedFormatter.parse(timeOfDay).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeOfDayMillis;
    }

    /**
     * 比较两个时间是否是同一天
     *
     * @param d1 yyyy-MM-dd格式的日期字符串
     * @param d2 yyyy-MM-dd格式的日期字符串
     * @return true 相同， 否则, false 不同
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isSameDay(String d1, String d2) {
        Date date1 = parseDate(d1);
        Date date2 = parseDate(d2);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        // Compares the re-formatted values rather than the raw strings. Inputs that parse to the
        // same day therefore match even if the text differs, for example by trailing characters
        // that parse skipped.
        if (sdf.format(date1).equals(sdf.format(date2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得一个时间与当前时刻之间的秒数差距
     * <p/>
     * 未来的时刻将返回正数<br/>
     * 过去的时间将返回负数
     *
     * @param date 时刻
     * @return 相减的秒数
     */
    @SuppressLint("SimpleDateFormat")
    public static int secondsUntil(String date) {
        int interval = 0;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
            Date now = new Date();
            // Integer division truncates toward zero, so +1,500 ms gives 1 and -1,500 ms gives -1.
            // A parse failure leaves the result at 0.
            interval = (int) ((sdf.parse(date).getTime() - now.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return interval;
    }

    /**
     * 两个以yyyy.MM.dd为格式的日期的距离毫秒数
     *
     * @param d1 yyyy.MM.dd格式的日期字符串
     * @param d2 yyyy.MM.dd格式的日期字符串
     * @return d1-d2
     */
    @SuppressLint("SimpleDateFormat")
    public static long dotDateDiffMillis(String d1, String d2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        long diffMillis = 0;

        try {
            // If either string fails to parse, the method returns 0, the same value as two equal
            // dates. Dates one day apart give 86,400,000 when no daylight-saving change lies
            // between them.
            Date date2 = sdf.parse(d2);
            diffMillis = sdf.parse(d1).getTime() - date2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diffMillis;
    }

    /**
     * 该时间距现在有几毫秒
     *
     * @param mysqlDateTime 绝对时间
     * @return 该时间减去现在的毫秒数，该时间在未来为正数，在过去为负数
     */
    @SuppressLint("SimpleDateFormat")
    public static long millisUntilDateTime(String mysqlDateTime) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        long interval = 0;

        try {
            Date now = new Date();
            // Any exception, including a parse failure, leaves 0, which reads the same as "exactly
            // now".
            interval = sdf.parse(mysqlDateTime).getTime() - now.getTime(); // 两者的毫秒数差值
        } catch (Exception e) {

        }

        return interval;
    }

    /**
     * yyyy-MM-dd格式两个日期比较前后
     * <p/>
     * d1在d2前面 -1 <br/>
     * 同一天 0 <br/>
     * d1在d2后面 1
     *
     * @param d1 表示日期的字符串
     * @param d2 表示日期的字符串
     * @return 分别根据下面三种情况返回值 -1， 0， 1
     */
    @SuppressLint("SimpleDateFormat")
    public static int compareDates(String d1, String d2) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

        try {
            Date date1 = sdf.parse(d1);
            Date date2 = sdf.parse(d2);
            // Compares full millisecond values, which for yyyy-MM-dd input are both local
            // midnights.
            if (date1.getTime() > date2.getTime()) {
                return 1;
            } else if (date1.getTime() < date2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns 0, so callers cannot tell bad input from equal days.
            return 0;
        }
    }

    /**
     * 得到某个日期指定多少天后的星期，解析失败返回空字符串
     *
     * @param date 日期字符串
     * @param days 0返回该日期的星期
     */
    @SuppressLint("SimpleDateFormat")
    public static String dayOfWeekAfter(String date, int days) {
        String dayStr = "";
        try {
            // Input is read with the device locale's LONG date style, not DATE_PATTERN, so it must
            // be written in that locale's long form.
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
            Date parsedDate = df.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            Calendar calendar = Calendar.getInstance();
            // Round-tripping through DATE_PATTERN drops any time of day before the days are added.
            // days may be negative to step backwards.
            calendar.setTime(sdf.parse(sdf.format(parsedDate)));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 maps Sunday to 0
            // and 周日.
            int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            switch (dayIndex) {
                case 0:
                    dayStr = "周日";
                    break;
                case 1:
                    dayStr = "周一";
                    break;
                case 2:
                    dayStr = "周二";
                    break;
                case 3:
                    dayStr = "周三";
                    break;
                case 4:
                    dayStr = "周四";
                    break;
                case 5:
                    dayStr = "周五";
                    break;
                case 6:
                    dayStr = "周六";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dayStr;
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, Sunday first. The array is public and not final, so
     * callers can replace its entries or the whole array.
     */
    public static String[] WEEKDAY_NAMES = new String[]{"星期天","星期一","星期二","星期三","星期四","星期五","星期六"};

    /**
     * 基于Calendar获取传入Date的星期名称
     *
     * @param time 时刻
     * @return 星期名称
     */
    public static String weekdayName(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int index = calendar.get(Calendar.DAY_OF_WEEK);
        // Guards the array index; a value outside 1 to DAYS_IN_WEEK returns null instead of
        // throwing.
        if(index<1 || index>DAYS_IN_WEEK){
            return null;
        }
        return WEEKDAY_NAMES[index - 1];
    }
}
