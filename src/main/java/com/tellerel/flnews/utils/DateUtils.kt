package com.tellerel.flnews.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Display forms of the server's times, which come as "yyyy-MM-dd HH:mm:ss" (the form the app also
 * sends). A null time gives ""; a time in another form is shown as it came.
 */
object DateUtils {
    private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"

    private fun parse(time: String?): Date? = try {
        // A new SimpleDateFormat per call, since the class keeps mutable state and one shared
        // across threads can misparse.
        if (time.isNullOrEmpty()) null else SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(time)
    } catch (e: ParseException) {
        null
    }

    private fun format(time: String?, pattern: String): String =
        parse(time)?.let { SimpleDateFormat(pattern, Locale.CHINA).format(it) } ?: time.orEmpty()

    /** Comment, live and video times: "MM-dd HH:mm". */
    fun formatTime(time: String?) = format(time, "MM-dd HH:mm")

    /** Start of a live match: "MM月dd日 HH:mm". */
    fun formatStartTime(time: String?) = format(time, "MM月dd日 HH:mm")

    /** News lists: "刚刚", "N分钟前", "N小时前" within a day, else "MM-dd". */
    fun formatPublishTime(time: String?): String {
        val date = parse(time) ?: return time.orEmpty()
        // Example: 90 minutes ago gives 90, shown as "1小时前", since hours are truncated. A time in
        // the future gives a negative count and shows "刚刚".
        val minutes = (System.currentTimeMillis() - date.time) / 60_000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            // 1439 minutes still shows "23小时前". 1440 switches to "MM-dd".
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            else -> format(time, "MM-dd")
        }
    }

    /** A day: "yyyy-MM-dd" (VIP expiry, registration deadline). */
    fun formatDate(time: String?) = format(time, "yyyy-MM-dd")

    /** Start of a meet-ball game: "yyyy-MM-dd HH:mm". */
    fun formatActStartTime(time: String?) = format(time, "yyyy-MM-dd HH:mm")

    /** Start and end of a game: "yyyy-MM-dd HH:mm - yyyy-MM-dd HH:mm". */
    fun formatRange(start: String?, end: String?) = "${formatActStartTime(start)} - ${formatActStartTime(end)}"

    /** A time picked in the date picker, as its label shows it: "yyyy-MM-dd HH:mm". */
    fun getDateToString(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
}
