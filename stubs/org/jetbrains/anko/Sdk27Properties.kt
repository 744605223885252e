// Stands in for Anko's sdk27 view properties (org.jetbrains.anko 0.10.x, anko-sdk27, Sdk27PropertiesKt).
@file:JvmName("Sdk27PropertiesKt")
package org.jetbrains.anko

import android.widget.ImageView
import android.widget.TextView

/**
 * Reading throws UnsupportedOperationException here, whereas Anko throws its own AnkoException
 * with the same message.
 */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setImageResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setText(value)
