/*
 * All fields default to empty; an empty link makes ActivityBannerAdapter show a toast.
 */
package com.weldeza.module.walk.data

data class ActivityEntity(val img: String = "", val link: String = "", val campaign_id: String = "")
