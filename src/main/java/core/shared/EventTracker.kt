/*
 * Writes each event name to the Android log under the EventTracker tag.
 */
package core.shared

import android.content.Context
import android.util.Log

/** Tracks the app's events in the log. */
object EventTracker {

    fun with(context: Context) = this

    fun track(name: String) {
        Log.i("EventTracker", name)
    }
}
