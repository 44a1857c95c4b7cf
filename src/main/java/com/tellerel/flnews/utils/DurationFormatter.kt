package com.tellerel.flnews.utils

object DurationFormatter {
    /** A duration in seconds ("95" or "95.4") as "01:35", or "1:01:35" from an hour on; other text as it came. */
    fun formatDuration(seconds: String): String {
        // The fraction is dropped: "95.4" becomes 95 s, shown as "01:35". 3695 shows as "1:01:35".
        val total = seconds.toDoubleOrNull()?.toLong() ?: return seconds
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    /** True for null, empty or blank text. */
    fun isEmptyText(text: String?) = text.isNullOrBlank()
}
