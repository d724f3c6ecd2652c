/*
 * Shows the main layout and, on first creation, sends the app to the splash route through the
 * inherited router.
 */
package com.rr.walk

import android.os.Bundle
import android.widget.Button

import com.base.common.BaseActivity

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A null saved state means a fresh launch, so recreation does not start splash again.
        if (savedInstanceState == null) mRouter.start("/app/splash")


        findViewById<Button>(R.id.btn1).setOnClickListener {

        }

        findViewById<Button>(R.id.btn2).setOnClickListener {

        }
    }
}
