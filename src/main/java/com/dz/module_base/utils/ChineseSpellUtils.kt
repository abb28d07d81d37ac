package com.dz.module_base.utils

import android.annotation.SuppressLint
import java.nio.charset.Charset
import java.text.Collator
import java.util.Locale

/**
 * Initials of a Chinese name for an A–Z index, e.g. "张三" gives "ZS" and "Li Ming" gives "LM".
 */
object ChineseSpellUtils {

    private const val LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"

    /**
     * GB2312 level-1 hanzi (0xB0A1..0xD7F9) are ordered by pinyin. Entry i is the first code whose
     * initial is LETTERS[i]; the last entry is one past the end of level 1.
     */
    private val GB_BOUNDS = intArrayOf(
        0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
        0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    )

    /**
     * For other hanzi: the first character of each initial in a pinyin collation (Android's
     * Chinese collator is pinyin-based).
     */
    private const val COLLATOR_BOUNDS = "阿八嚓咑妸发旮哈丌咔垃呣拏噢妑七呥仨他屲夕丫帀"

    private val gb2312: Charset? = try {
        Charset.forName("GB2312")
    } catch (e: Exception) {
        null
    }

    /**
     * ICU's collator (pinyin order for Chinese) where present, as on Android 7+ and under
     * Robolectric; otherwise java.text's, which on Android is ICU-based too.
     */
    private val collator: Comparator<Any> by lazy { createCollator() }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("NewApi")
    private fun createCollator(): Comparator<Any> = try {
        android.icu.text.Collator.getInstance(Locale.CHINA) as Comparator<Any>
    } catch (e: Throwable) {
        Collator.getInstance(Locale.CHINA) as Comparator<Any>
    }

    /**
     * Uppercase initial of each hanzi and of each word in Latin letters or digits; other
     * characters are skipped. Returns "#" when nothing is left (null, blank or only symbols).
     */
    @JvmStatic
    fun getFirstSpell(name: String?): String {
        if (name.isNullOrBlank()) return "#"
        val sb = StringBuilder()
        var previous = ' '
        for (c in name) {
            when {
                c.isAsciiLetterOrDigit() -> if (!previous.isAsciiLetterOrDigit()) sb.append(c.uppercaseChar())
                c in '\u3400'..'\u9FFF' || c in '\uF900'..'\uFAFF' -> initialOf(c)?.let { sb.append(it) }
            }
            previous = c
        }
        return if (sb.isEmpty()) "#" else sb.toString()
    }

    private fun Char.isAsciiLetterOrDigit() = this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'

    private fun initialOf(c: Char): Char? {
        gbCode(c)?.let { code ->
            for (i in 0 until GB_BOUNDS.size - 1) {
                if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) return LETTERS[i]
            }
        }
        val s = c.toString()
        for (i in COLLATOR_BOUNDS.indices.reversed()) {
            if (collator.compare(s, COLLATOR_BOUNDS[i].toString()) >= 0) return LETTERS[i]
        }
        return null
    }

    private fun gbCode(c: Char): Int? {
        val bytes = (gb2312 ?: return null).let { c.toString().toByteArray(it) }
        if (bytes.size != 2) return null
        return ((bytes[0].toInt() and 0xFF) shl 8) or (bytes[1].toInt() and 0xFF)
    }
}
