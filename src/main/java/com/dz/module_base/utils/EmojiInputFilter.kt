package com.dz.module_base.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji (and their joiners and variation selectors) from typed or pasted text; Chinese,
 * letters, digits and ordinary punctuation pass.
 */
class EmojiInputFilter : InputFilter {

    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
    ): CharSequence? {
        val sb = StringBuilder()
        var removed = false
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val count = Character.charCount(cp)
            if (isEmoji(cp)) {
                removed = true
            } else {
                sb.appendCodePoint(cp)
            }
            i += count
        }
        // null keeps the source unchanged (and its spans).
        return if (removed) sb.toString() else null
    }

    private fun isEmoji(cp: Int): Boolean =
        cp in 0x1F000..0x1FAFF ||   // emoticons, pictographs, transport, flags, supplemental symbols
            cp in 0x2600..0x27BF ||  // miscellaneous symbols, dingbats
            cp in 0x2300..0x23FF ||  // watch, hourglass, media keys
            cp in 0x2B00..0x2BFF ||  // arrows and stars such as ⭐ ⬆
            cp in 0xFE00..0xFE0F ||  // variation selectors
            cp in 0xE0000..0xE007F || // tag characters
            cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
}
