/*
 * Holds a bubble's picture, name, url and url_type, defaulting to 0.
 */
package com.weldeza.module.walk.data

data class ActivityBubbleEntity(val img_url: String? = null, val activity_name: String? = null, val url: String? = null, val url_type: Int = 0)
