/*
 * Builds a GET request from the api_url resource plus a path, collects query parameters and
 * headers, and runs it on a new thread. The JSON reply is parsed into a BaseModel wrapping the
 * payload class that MODELS registers for that path. The outcome is posted to the activity's UI
 * thread, where exactly one of onFail, onNoData or onSuccess runs, always followed by onAfter.
 * Call with before execute, because activity is lateinit and is first read after the request
 * finishes.
 */
package cn.alvarel.alvarel2s.utils

import android.app.Activity
import android.content.Context
import android.jiang.com.library.ws_ret
import android.net.Uri
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.response.*
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.URL

class HttpRequestBuilder private constructor(context: Context, path: String) {

    private val uri = Uri.parse(context.getString(R.string.api_url) + path).buildUpon()
    /**
     * The payload class is looked up by the exact path string given to newRequest, so only paths
     * listed in MODELS get a typed payload.
     */
    private val type = TypeToken.getParameterized(BaseModel::class.java, MODELS[path]).type
    private val headers = HashMap<String, String>()
    private lateinit var activity: Activity

    fun with(activity: Activity) = apply { this.activity = activity }

    fun addParams(key: String, value: String) = apply { uri.appendQueryParameter(key, value) }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    fun build() = this

    fun execute(callBack: NormalCallBack) = Thread {
        val model: BaseModel<*> = try {
            val connection = URL(uri.toString()).openConnection()
            for ((key, value) in headers) connection.setRequestProperty(key, value)
            // use closes the reader whether or not parsing succeeds.
            connection.getInputStream().reader().use { Gson().fromJson(it, type) }
        } catch (e: IOException) {
            // I/O errors become a model whose code keeps the default 0, so the check below reports
            // them through onFail with the exception message, for example "Connection refused".
            BaseModel<Any>().apply { msg = e.message }
        }
        activity.runOnUiThread {
            when {
                // Order matters: any code other than 200 fails even if data is present, and only a
                // 200 with null data counts as no data.
                model.code != 200 -> callBack.onFail(ws_ret(model.msg))
                model.data == null -> callBack.onNoData(ws_ret(model.msg))
                else -> callBack.onSuccess(model)
            }
            callBack.onAfter()
        }
    }.start()

    companion object {
        private val MODELS = mapOf("record/grade_option" to GradeOptonModel::class.java,
                "record/archives_diathesis/term_list" to StudentXueNian::class.java)

        fun newRequest(context: Context, path: String) = HttpRequestBuilder(context, path)
    }
}
