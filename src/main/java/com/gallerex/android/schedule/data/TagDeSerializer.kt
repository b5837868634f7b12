/*
 * Turns a tag JSON object into a Tag, converting hex colour strings to colour ints.
 */
package com.gallerex.android.schedule.data

import android.graphics.Color
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

object TagDeSerializer : JsonDeserializer<Tag> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext?
    ): Tag {
        val obj = json.asJsonObject
        val id = obj.get("id").asInt
        val text = obj.get("tag").asString
        // parseColor throws IllegalArgumentException on unrecognised colour strings, and a missing
        // key yields null and throws here.
        val textColor = Color.parseColor(obj.get("tag_text_hex").asString)
        val color = Color.parseColor(obj.get("tag_hex").asString)
        val capacity = obj.get("capacity").asInt
        val visible = obj.get("visible").asBoolean
        // New tags always start unchecked.
        return Tag(id, text, textColor, color, capacity, visible, false)
    }
}
