/*
 * Turns any object, null included, into JSON text with a new Gson each call.
 */
package app.json

import com.google.gson.Gson

object JsonUtils {
    fun toJson(obj: Any?): String = Gson().toJson(obj)
}
