/*
 * Turns a JSON text into a PromoMessage. Any JSON error, including a missing required field, gives
 * null instead.
 */
package messages

import org.json.JSONException
import org.json.JSONObject

/**
 * A message from the remote configuration, offered once: its text and button, the hints its
 * button gives, and who may see it (at least minSessions sessions, at most maxSolved levels
 * solved). The configuration gives it as a JSON object.
 */
class PromoMessage(
    val id: Int,
    val title: String,
    val text: String,
    val buttonText: String,
    val hints: Int,
    val minSessions: Int,
    val maxSolved: Int
) {
    companion object {
        @JvmStatic
        fun parse(json: String): PromoMessage? {
            return try {
                val o = JSONObject(json)
                // id, title and text are required. Without a button label it reads "OK", and
                // missing hints and minSessions read 0. A missing maxSolved reads Int.MAX_VALUE,
                // so no solved count is too high.
                PromoMessage(
                    o.getInt("id"), o.getString("title"), o.getString("text"),
                    o.optString("button", "OK"), o.optInt("hints"),
                    o.optInt("minSessions"), o.optInt("maxSolved", Int.MAX_VALUE)
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
