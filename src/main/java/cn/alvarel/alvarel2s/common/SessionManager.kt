/*
 * Reads session objects stored as JSON strings in the private "session" preferences file and turns
 * them into model objects with Gson.
 */
package cn.alvarel.alvarel2s.common

import android.content.Context
import cn.alvarel.alvarel2s.response.PersonalModel
import cn.alvarel.alvarel2s.response.StudentXueNian
import com.google.gson.Gson

object SessionManager {

    fun getInstance() = this

    fun getTermInfo(context: Context): StudentXueNian.ListBean = read(context, "term_info")

    fun getPersonalModel(context: Context): PersonalModel = read(context, "personal_model")

    /**
     * The reified type gives Gson the target class. A missing key reaches Gson as null. A stored
     * {"term_id":11} leaves semester_list null in the result.
     */
    private inline fun <reified T> read(context: Context, key: String): T =
            Gson().fromJson(context.getSharedPreferences("session", Context.MODE_PRIVATE).getString(key, null), T::class.java)
}
