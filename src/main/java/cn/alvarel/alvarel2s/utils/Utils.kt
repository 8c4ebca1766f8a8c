/*
 * Shortcut that returns the stored personal profile by delegating to SessionManager.
 */
package cn.alvarel.alvarel2s.utils

import android.content.Context
import cn.alvarel.alvarel2s.common.SessionManager

object Utils {

    fun getPersonalModel(context: Context) = SessionManager.getPersonalModel(context)
}
