/*
 * Backs the nullable view properties of the synthetic layout files with one unchecked lookup by
 * id.
 */
package kotlinx.android.synthetic.main;

import android.view.View;
import androidx.fragment.app.Fragment;

/** Looks up a view of a fragment's layout as Kotlin's Android extensions did: null before the view exists. */
public final class SyntheticViews {
    private SyntheticViews() {}

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        // A wrong type fails with ClassCastException only where the result is used.
        return root == null ? null : (T) root.findViewById(id);
    }
}
