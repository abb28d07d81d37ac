/*
 * A plain AppCompatTextView subclass whose @JvmOverloads constructor supplies the usual three view
 * constructor forms, with no added behaviour.
 */
package com.evlevia.module_equipment_management.view.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class SelectTextView @JvmOverloads  constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

}
