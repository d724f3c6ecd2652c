package data

/** is_check "1" asks the app to remind the user to add its home-screen widget. */
data class WidgetCheckEntity(
    var is_check: String? = null
)
