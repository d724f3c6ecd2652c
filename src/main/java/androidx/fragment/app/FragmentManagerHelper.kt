/*
 * Sits in androidx.fragment.app because only code in that same package may call a package-private
 * member.
 */
package androidx.fragment.app

/** Reaches FragmentManager's package-private noteStateNotSaved from the app's activities. */
object FragmentManagerHelper {
    fun noteStateNotSaved(manager: FragmentManager) {
        manager.noteStateNotSaved()
    }
}
