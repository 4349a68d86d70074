/*
 * Formats milliseconds as HH:MM:SS; for example, 3_725_000 gives 01:02:05, and hours are not
 * capped at 24.
 */
package core.shared

import java.util.Locale

object TimeFormatter {

    /** HH:MM:SS of a time in ms. */
    fun format(ms: Long): String =
            String.format(Locale.ROOT, "%02d:%02d:%02d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60)
}
