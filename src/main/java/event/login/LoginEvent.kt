package event.login

import androidx.lifecycle.MutableLiveData

/** Posted when the signed-in user changes: true signed in, false signed out. */
object LoginEvent : MutableLiveData<Boolean>()
