/*
 * Loads an image URL or resource into an ImageView through Glide, with an optional placeholder,
 * error image and rounded corners; the other functions forward to these two.
 */
package configs

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/** Image loading over Glide; a positive cornerRadius (px) rounds the corners. */
fun loadImage(
    view: ImageView,
    url: String?,
    placeholder: Int? = null,
    error: Int? = null,
    cornerRadius: Number = 0
) {
    var options = RequestOptions()
    placeholder?.let { options = options.placeholder(it) }
    error?.let { options = options.error(it) }
    // cornerRadius is truncated to Int, so 8.7 rounds the corners by 8 px, and 0 or a negative
    // value leaves them square.
    if (cornerRadius.toInt() > 0) options = options.transform(RoundedCorners(cornerRadius.toInt()))
    // Glide.with(view) ties the request to the view's lifecycle, and into(view) replaces any
    // earlier request on that view.
    Glide.with(view).load(url).apply(options).into(view)
}

fun loadImage(view: ImageView, resId: Int) {
    Glide.with(view).load(resId).into(view)
}

fun ImageView.loadImage(url: String?) = loadImage(this, url)

fun loadImageRes(view: ImageView, resId: Int) = loadImage(view, resId)

fun loadImageUrl(view: ImageView, url: String?, placeholder: Int? = null, error: Int? = null, cornerRadius: Number = 0) =
    loadImage(view, url, placeholder, error, cornerRadius)

fun loadRoundImage(view: ImageView, url: String?, placeholder: Int? = null, error: Int? = null, cornerRadius: Number = 0) =
    loadImage(view, url, placeholder, error, cornerRadius)
