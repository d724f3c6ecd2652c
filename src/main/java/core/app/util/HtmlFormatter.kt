/*
 * Parses a markup snippet with Html.fromHtml in legacy mode into styled text.
 */
package core.app.util

import android.text.Html

/** Turns the small HTML snippets of the dialogs (font colours, big) into styled text. */
object HtmlFormatter {
    fun format(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}
