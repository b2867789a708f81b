package app.session.util

import android.graphics.Typeface

/** Receives a typeface once it has been loaded. */
interface TypefaceCallback {
    fun onTypefaceRetrieved(typeface: Typeface)
}
