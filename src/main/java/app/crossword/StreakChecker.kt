package app.crossword

import java.util.Calendar
import java.util.Date

object StreakChecker {

    @JvmStatic
    fun isStreakAlive(prefs: SharedPrefsSettings): Boolean {
        // Alive when an uncollected streak exists. Otherwise alive unless the last open was today.
        return if (prefs.dailyRewardCounter > 0 // player has streak
            && !prefs.isDailyRewardCollected) // streak not collected
        {
            true
        }
        else // No streak or streak is collected - try open make and collect today
        {
            val difference = dayDifference(prefs.lastOpenTime, Date())

            // If today is not last collect day
            (difference != 0)
        }
    }

    /**
     * The first param is more earlier that second - second is like (now time).
     * 1 - second day is next day after first,
     * 0 - days is same
     * -1 in all other case
     */
    @JvmStatic
    fun dayDifference(date: Long, current: Date): Int {
        // Compares calendar days in the default time zone, not 24-hour spans: 23:50 and 00:10 the
        // next day give 1.
        val yesterday: Calendar = Calendar.getInstance()
        yesterday.time = current
        // Subtracting a day rolls the year back too, so January 1 compares against December 31 of
        // the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)

        val toCompare: Calendar = Calendar.getInstance()
        toCompare.time = Date(date)

        val now: Calendar = Calendar.getInstance()
        now.time = current

        // toCompare holds the saved last open time
        return if (yesterday.get(Calendar.DAY_OF_YEAR) == toCompare.get(Calendar.DAY_OF_YEAR) &&
            yesterday.get(Calendar.YEAR) == toCompare.get(Calendar.YEAR))
        {
            1
        }
        else if (now.get (Calendar.YEAR) == toCompare.get (Calendar.YEAR)
            && now.get(Calendar.DAY_OF_YEAR) == toCompare.get(Calendar.DAY_OF_YEAR))
        {
            0
        }
        else
        {
            -1
        }
    }
}
