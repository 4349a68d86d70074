/*
 * Carries an EventBus message: an id plus optional data, such as a scene name.
 */
package core.shared

class MessageEvent(private val what: Int, private val data: Any? = null) {

    fun what() = what

    fun data() = data
}
