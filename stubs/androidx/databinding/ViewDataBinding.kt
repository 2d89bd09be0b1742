// Stand-in for the data binding runtime's ViewDataBinding, which no registry here serves.
package androidx.databinding

import android.view.View

abstract class ViewDataBinding(val root: View)
