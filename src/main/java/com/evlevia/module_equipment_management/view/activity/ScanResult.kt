package com.evlevia.module_equipment_management.view.activity

import android.net.Uri
import org.json.JSONObject

/**
 * The space id a scanned space code carries: a JSON object or a link with a `buildSpaceId`,
 * `spaceId` or `id` field, else the text itself.
 */
fun parseScanResultToSpace(result: String): String {
    val text = result.trim()
    val keys = listOf("buildSpaceId", "spaceId", "id")
    if (text.startsWith("{")) {
        val json = JSONObject(text)
        keys.firstOrNull { json.has(it) }?.let { return json.get(it).toString() }
    }
    if (text.contains("=")) {
        val uri = Uri.parse(if (text.contains("?")) text else "?$text")
        keys.firstNotNullOfOrNull { uri.getQueryParameter(it) }?.let { return it }
    }
    return text
}
