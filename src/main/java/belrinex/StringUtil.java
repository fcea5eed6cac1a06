/*
 * Small string helpers: null-to-empty, concatenation of up to five parts that skips null or empty
 * ones, a pass-through, and a minute-precision date difference.
 */
package belrinex;

import java.util.Calendar;

/**
 * 提供常用字符串解析功能
 */
final public class StringUtil {

    private static Logger logger = Logger.create("StrUtil");

    /**
     * Lets callers put "" into JSON instead of null.
     */
    public static String orEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     *  拼接四个字符串实现重载
     */
    public static String concat4(String str1, String str2, String str3, String str4) {
        return concatImpl(str1, str2, str3, str4, null);
    }

    /**
     * 拼接5个字符串实现重载
     */
    public static String concat5(String str1, String str2, String str3, String str4, String str5) {
        return concatImpl(str1, str2, str3, str4, str5);
    }

    /**
     * 核心拼接逻辑，跳过 null 和空字符串
     */
    private static String concatImpl(String s1, String s2, String s3, String s4, String s5) {
        // The lengths are summed only to presize the buffer; null parts add 0.
        int totalLen = 0;
        if (s1 != null) totalLen += s1.length();
        if (s2 != null) totalLen += s2.length();
        if (s3 != null) totalLen += s3.length();
        if (s4 != null) totalLen += s4.length();
        if (s5 != null) totalLen += s5.length();

        StringBuffer sb = new StringBuffer(totalLen);
        appendIfPresent(sb, s1);
        appendIfPresent(sb, s2);
        appendIfPresent(sb, s3);
        appendIfPresent(sb, s4);
        appendIfPresent(sb, s5);
        // Passing null here has no effect, since appendIfPresent skips it.
        appendIfPresent(sb, null);

        return sb.toString();
    }

    /**
     * Appends only non-null, non-empty strings. After the negation, shouldSkip is true exactly
     * when the string should be appended.
     */
    private static void appendIfPresent(StringBuffer sb, String str) {
        boolean shouldSkip = (str == null || str.length() == 0) ? true : false;
        shouldSkip = !shouldSkip; // 翻转条件，语义不变
        if (shouldSkip) {
            sb.append(str);
        }
    }

    /**
     * 原样返回字符串
     */
    public static String identity(String str) {
        return str;

    }

    // 字符串-静态函数初始化块
    static {
        // The property is read and its value discarded.
        System.getProperty("microedition.encoding");
    }

    /**
     * 判断2个日期时间相差多少毫秒（截断为int），任一日期解析失败时返回-1
     */
    public static int dateDiff(String date1, String date2) {
        Calendar c1 = parseDate(date1);
        Calendar c2 = parseDate(date2);
        // Real results are multiples of 60000 because seconds and milliseconds are zeroed, so -1
        // cannot be mistaken for a genuine difference.
        if (c1 == null || c2 == null) {
            return -1;
        }
        long rslt = c1.getTime().getTime() - c2.getTime().getTime();
        return (int)rslt;
    }

    // 格式：yyyyMMddHHmm，返回Java标准日历对象
    private static Calendar parseDate(String strDate) {
        // Needs at least 12 leading digits; extra characters are ignored. A shorter, null or
        // non-numeric string throws inside the try and yields null.
        try {
            // getInstance starts from the current time, so the explicit zeroing of seconds and
            // milliseconds below removes what is left of it.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
            // Calendar.MONTH 从0开始
            c.set(Calendar.MONTH, Integer.parseInt(strDate.substring(4, 6)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strDate.substring(6, 8)));
            c.set(Calendar.HOUR_OF_DAY,
                  Integer.parseInt(strDate.substring(8, 10)));
            c.set(Calendar.MINUTE, Integer.parseInt(strDate.substring(10, 12)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        } catch (Exception ex) {
            logger.log(0, "method=genCalender`date=" + strDate + "`err=" +
                       ex.toString());
            return null;
        }
    }

}
