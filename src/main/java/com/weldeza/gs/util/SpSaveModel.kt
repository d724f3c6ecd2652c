package com.weldeza.gs.util

/** A value kept in the prefs with the time it stays valid until. */
class SpSaveModel<T>(val time: Long, val value: T)
