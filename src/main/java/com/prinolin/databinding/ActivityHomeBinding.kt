package com.prinolin.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.ViewDataBinding
import com.prinolin.R

/** Binding of activity_home, as data binding generates it. */
class ActivityHomeBinding(root: View) : ViewDataBinding(root) {
    val btnMonthlySubscription: Button = root.findViewById(R.id.btnMonthlySubscription)!!
}
