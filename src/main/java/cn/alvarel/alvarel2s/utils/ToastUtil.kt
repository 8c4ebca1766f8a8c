/*
 * Shows a short toast with the given message, using the view's context.
 */
package cn.alvarel.alvarel2s.utils

import android.view.View
import android.widget.Toast

object ToastUtil {

    fun showMessage(view: View, message: String?) = Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
}
