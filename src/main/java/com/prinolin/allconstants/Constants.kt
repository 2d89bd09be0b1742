/*
 * Logs debug messages under one fixed tag and shows short toasts.
 */
package com.prinolin.allconstants

import android.content.Context
import android.util.Log
import android.widget.Toast

const val TAG = "Prinolin"

fun addlog(message: String) {
    Log.d(TAG, message)
}

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
