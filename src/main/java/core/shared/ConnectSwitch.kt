/*
 * A ToggleButton whose on and off labels can be changed at runtime.
 */
package core.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.ToggleButton

/** The connect switch: shows its on or off text. */
class ConnectSwitch(context: Context, attrs: AttributeSet?) : ToggleButton(context, attrs) {

    /**
     * Both labels are set before the redraw, so the text shown matches the current state.
     */
    fun setStateText(on: String, off: String) {
        textOn = on
        textOff = off
        // ToggleButton redraws its text on setChecked, even when the state stays
        isChecked = isChecked
    }
}
