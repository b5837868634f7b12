package com.gallerex.android.schedule.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.json.JSONArray

object TagIdsDeserializer : JsonDeserializer<List<String>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): List<String> {
        // A null json throws here; context is used only for real arrays.
        return if (json!!.isJsonArray) {
            // Normal case: array of Strings
            context!!.deserialize(json, typeOfT)
        } else {
            // JSON posted as text: Map the text as a JSONArray and map each item to the list
            buildList {
                // Example: the text "[\"a\",\"b\"]" yields the list ["a", "b"].
                val text = json.asString
                // Text that is not a JSON array makes JSONArray throw JSONException.
                val jsonArray = JSONArray(text)
                for (i in 0 until jsonArray.length()) {
                    add(jsonArray.getString(i))
                }
            }
        }
    }
}
