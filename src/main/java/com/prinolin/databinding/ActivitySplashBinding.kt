package com.prinolin.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/** Binding of activity_splash, as data binding generates it. */
class ActivitySplashBinding(root: View) : ViewDataBinding(root)
