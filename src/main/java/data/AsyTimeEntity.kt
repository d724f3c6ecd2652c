package data

/** Answer of /getAsyncTime; only its arrival is used. */
class AsyTimeEntity
