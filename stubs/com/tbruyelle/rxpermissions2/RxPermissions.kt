// Stand-in for RxPermissions (JitPack only): asks through the Activity's permission request from a headless fragment.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    class RequestFragment : Fragment() {
        val answers = PublishSubject.create<Permission>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            permissions.forEachIndexed { i, name ->
                val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
                answers.onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
            }
        }
    }

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun isRevoked(permission: String) = activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)

    fun requestEach(vararg permissions: String): Observable<Permission> {
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        val wanted = permissions.filter { !isGranted(it) }
        val granted = permissions.filter { isGranted(it) }.map { Permission(it, true) }
        if (wanted.isEmpty()) return Observable.fromIterable(granted)
        // Already granted permissions come first, then the asked ones in the order the system
        // answers; the library emits them in the order they were passed.
        return Observable.fromIterable(granted).concatWith(
            fragment.answers.filter { it.name in wanted }.take(wanted.size.toLong())
                .doOnSubscribe { fragment.requestPermissions(wanted.toTypedArray(), REQUEST_CODE) })
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
