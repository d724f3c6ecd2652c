/*
 * Extension properties for the feedback form layout. Every property requires the view, so reading
 * one before onCreateView or after onDestroyView throws, and each read repeats findViewById from
 * the root.
 */
package kotlinx.android.synthetic.main.fragment_send_feedback

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.weldeza.rr.module.mine.R

/** The view properties of layout fragment_send_feedback, as Kotlin's Android extensions generate them. */
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.image: ImageView get() = requireView().findViewById(R.id.image)
val Fragment.name_send: TextView get() = requireView().findViewById(R.id.name_send)
val Fragment.content: EditText get() = requireView().findViewById(R.id.content)
val Fragment.contact: EditText get() = requireView().findViewById(R.id.contact)
