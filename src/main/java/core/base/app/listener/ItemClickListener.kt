/*
 * Callback for a tap on a list item, given with its view and position.
 */
package core.base.app.listener

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(item: T?, view: View, position: Int)
}
