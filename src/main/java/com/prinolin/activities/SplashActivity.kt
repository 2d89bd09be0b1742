/*
 * Shows the splash layout, then after 1500 milliseconds opens HomeActivity and closes itself.
 */
package com.prinolin.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.prinolin.R
import com.prinolin.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash)
        // A Handler made in onCreate posts to the main thread, so the delayed start runs on the UI
        // thread.
        Handler().postDelayed({
            startActivity(Intent(this, HomeActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from HomeActivity does not
            // return here.
            finish()
        }, 1500)
    }
}
