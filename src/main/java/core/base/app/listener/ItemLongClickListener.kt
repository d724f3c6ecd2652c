/*
 * Callback for a long press on a list item, returning a Boolean to its caller.
 */
package core.base.app.listener

import android.view.View

interface ItemLongClickListener<T> {
    fun onItemLongClick(item: T?, view: View, position: Int): Boolean
}
