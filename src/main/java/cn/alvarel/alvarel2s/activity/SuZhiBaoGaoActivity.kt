/*
 * Shows a student's quality report in a WebView, where the user picks a grade from a right-hand
 * drawer and a semester from two tabs. Startup is a chain of calls: initViews reads the current
 * term, fetches the grade options, then the term list, and only then sets up the WebView and loads
 * the first report. Each load reads the shared term_id and semester fields, which drawer picks and
 * tab clicks change. gradeOptonList backs the drawer adapter and has at most one item flagged as
 * selected.
 */
package cn.alvarel.alvarel2s.activity

import android.annotation.SuppressLint
import android.jiang.com.library.ws_ret
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.TextView

import cn.alvarel.alvarel2s.BaseToolbarActivity
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.adapter.BaseAdapter
import cn.alvarel.alvarel2s.adapter.BaseViewHolder
import cn.alvarel.alvarel2s.common.SessionManager
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.GradeOptonModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.PersonalModel
import cn.alvarel.alvarel2s.response.StudentXueNian
import cn.alvarel.alvarel2s.utils.HttpRequestBuilder
import cn.alvarel.alvarel2s.utils.JsBridge
import cn.alvarel.alvarel2s.utils.ToastUtil
import cn.alvarel.alvarel2s.utils.Utils

import kotlinx.android.synthetic.main.activity_su_zhi_bao_gao.*

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

/**
 * 素质报告单
 */
@EActivity(R.layout.activity_su_zhi_bao_gao)
open class SuZhiBaoGaoActivity : BaseToolbarActivity() {

    private var mToggle: ActionBarDrawerToggle? = null //创建Toggle对象

    /**
     * Kept in step by the drawer listener and by item clicks; toggleDrawer uses it to choose
     * between opening and closing.
     */
    private var isDrawerOpen: Boolean = false  //侧边栏是否打开

    /**
     * Starts as the session's term and is replaced by the term_id of the grade picked in the
     * drawer; every report URL sends it.
     */
    private var term_id: Int = 0;  //当前学期索引ID

    /**
     * Stays null until the term-list request succeeds, which is why the item-click handler checks
     * it before use.
     */
    private var archives_diathesis: StudentXueNian? = null

    private var toString: CharArray = charArrayOf('1', '2', '3');

    /**
     * Sent unchanged as the phone_type query value of every report URL.
     */
    private val phone_type: Int = 2;

    /**
     * Set by the tab clicks, and forced back to 1 when the selected term has only one semester.
     */
    private var semester: Int = 1;   //1  上  2  下

    /**
     * The list is filled once from the grade-option response; the adapter reads it live, so
     * changes show after notifyDataSetChanged.
     */
    private var gradeOptonList = ArrayList<GradeOptonModel.ListBean>() //侧边栏数据集

    private var student_id: Int = 0

    private var personalModel: PersonalModel? = null

    @AfterViews
    open fun initViews() {
        // Read before any request so the first report and setTermsAndGrades have a term to match
        // against.
        term_id = SessionManager.getInstance().getTermInfo(this).term_id
        getGradeOptionFromDraw()
        rightMenu()
    }

    /**
     * 获取侧边栏数据
     */
    private fun getGradeOptionFromDraw() {
        personalModel = Utils.getPersonalModel(this)

        // Requires a stored personal model, because !! throws if Utils returns null; both requests
        // reuse this id.
        student_id = personalModel!!.details.student_id

        HttpRequestBuilder.newRequest(this@SuZhiBaoGaoActivity, "record/grade_option")
                .with(this@SuZhiBaoGaoActivity)
                .addParams("student_id", student_id.toString())
                .addHeader("k12av", "1.1").build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(result: Any?) {
                        val gradeOption = result as BaseModel<GradeOptonModel>
                        // Only a non-empty list marks its first grade as selected and makes that
                        // grade's name the toolbar title; for example, a list of [A, B] gives
                        // title A with A highlighted.
                        if (gradeOption.getData().getList() != null && gradeOption.getData().getList().size != 0) {
                            setToolbarTitle(gradeOption.getData().getList().get(0).name)
                            gradeOption.getData().getList().get(0).isSelected = true
                            gradeOptonList.addAll(gradeOption.data.list)
                        }

                        // Runs even for an empty or missing list, so the drawer still opens and
                        // can show its empty-state message.
                        setupDrawer()

                    }

                    override fun onFail(ret: ws_ret) {
                        ToastUtil.showMessage(drawer_layout, ret.msg)
                    }

                    override fun onNoData(ret: ws_ret) {

                    }

                    override fun onAfter() {
                        // Chained from onAfter rather than onSuccess, so the term list is fetched
                        // whether or not the grade request succeeded.
                        getStudentTerm()
                    }
                })
    }

    /**
     * 获取学期学年信息
     */
    private fun getStudentTerm() {
        SessionManager.getInstance().getTermInfo(this@SuZhiBaoGaoActivity).term_id
        HttpRequestBuilder.newRequest(this@SuZhiBaoGaoActivity, "record/archives_diathesis/term_list")
                .with(this@SuZhiBaoGaoActivity)
                .addParams("student_id", student_id.toString())
                .addHeader("k12av", "1.1")
                .build().execute(object : NormalCallBack() {
            override fun onSuccess(result: Any?) {

                archives_diathesis = (result as BaseModel<StudentXueNian>).getData()
                // Uses the session's initial term_id, because no drawer pick has happened yet at
                // startup.
                setTermsAndGrades(term_id)

            }

            override fun onFail(ret: ws_ret?) {

            }

            override fun onAfter() {
                // Also chained from onAfter, so the WebView loads even when the term list fails
                // and archives_diathesis stays null.
                setupWebView()
            }
        })
    }

    /**
     * 按所选学年的学期数显示上下学期切换
     */
    private fun setTermsAndGrades(termId: Int?) {
        (0 until archives_diathesis!!.list.size)
                .filter { termId == archives_diathesis!!.list[it].term_id }
                .forEach {
                    // Only the entry whose term_id matches is used. One semester shows the left
                    // tab alone and resets semester to 1; two semesters show both tabs and keep
                    // the current semester. When no entry matches, nothing changes.
                    if (archives_diathesis!!.list[it].semester_list.size == 1) {
                        left_term.visibility = View.VISIBLE
                        right_term.visibility = View.GONE
                        semester = 1
                        left_term.setTextColor(ContextCompat.getColor(this, R.color._D63E3E))
                        right_term.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b))
                    } else {
                        left_term.visibility = View.VISIBLE
                        right_term.visibility = View.VISIBLE
                    }
                }
    }

    /**
     * 点击事件
     */
    @Click(R.id.left_term, R.id.right_term, R.id.topbar_back, R.id.topbar_right)
    fun viewClick(view: View) {
        // The two tab branches set semester before loading, then give the clicked tab the _D63E3E
        // color and the other tab _9b9b9b.
        when (view.id) {
            R.id.left_term -> {
                semester = 1
                loadQualityReport(semester)
                left_term.setTextColor(ContextCompat.getColor(this, R.color._D63E3E))
                right_term.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b))
            }
            R.id.right_term -> {
                semester = 2
                loadQualityReport(semester)
                left_term.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b))
                right_term.setTextColor(ContextCompat.getColor(this, R.color._D63E3E))
            }
            R.id.topbar_back -> {
                finish()
            }
            R.id.topbar_right -> {
                // The toolbar's right button toggles the end-side drawer directly, without reading
                // isDrawerOpen.
                if (drawer_layout.isDrawerOpen(Gravity.END)) {
                    drawer_layout.closeDrawer(Gravity.END)
                } else {
                    drawer_layout.openDrawer(Gravity.END)
                }
            }
        }
    }

    /**
     * 设置学年展开按钮
     */
    override fun toggleDrawer() {
        if (drawer_layout != null) {
            if (isDrawerOpen) {
                drawer_layout.closeDrawer(suzhi_recycler)
            } else {
                drawer_layout.openDrawer(suzhi_recycler)
            }
        }
    }

    /**
     * 设置抽屉
     */
    fun setupDrawer() {
        // The toggle is used only as a drawer listener here, to track the open state and warn when
        // there are no grade options.
        mToggle = object : ActionBarDrawerToggle(this@SuZhiBaoGaoActivity, drawer_layout, R.string.app_name, R.string.app_name) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                isDrawerOpen = true
                if (gradeOptonList.isEmpty()) {
                    ToastUtil.showMessage(drawer_layout, "暂无年级选项卡")
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                isDrawerOpen = false
            }

        }
        drawer_layout.addDrawerListener(mToggle!!)
        suzhi_recycler.setLayoutManager(LinearLayoutManager(this@SuZhiBaoGaoActivity, LinearLayoutManager.VERTICAL, false))
        suzhi_recycler.setAdapter(object : BaseAdapter() {
            override fun getItemCount(): Int {
                return gradeOptonList.size
            }

            override fun bindData(baseViewHolder: BaseViewHolder?, position: Int) {
                val tvTerm = baseViewHolder?.getView(R.id.tv_term) as TextView
                tvTerm.text = gradeOptonList.get(position).name
                // Binding the selected row also sets the toolbar title, so every rebind keeps the
                // title in step with the selection.
                if (gradeOptonList.get(position).isSelected) {
                    tvTerm.setTextColor(ContextCompat.getColor(this@SuZhiBaoGaoActivity, R.color._D63E3E))
                    setToolbarTitle(gradeOptonList.get(position).name)
                } else {
                    tvTerm.setTextColor(ContextCompat.getColor(this@SuZhiBaoGaoActivity, R.color._4a4a4a))
                }
            }

            override fun onItemClick(view: View?, position: Int) {
                // Clears every other flag so that exactly one row stays selected.
                for (i in 0..gradeOptonList.size - 1) {
                    gradeOptonList.get(i).isSelected = i == position
                }
                notifyDataSetChanged()
                // Updated before setTermsAndGrades and loadQualityReport, because both read the
                // new term.
                term_id = gradeOptonList.get(position).term_id
                // 学期列表可能尚未加载或加载失败
                if (archives_diathesis != null) {
                    setTermsAndGrades(term_id)
                }
                // Loads with the current semester, which setTermsAndGrades may just have reset to
                // 1 if the new term has a single semester.
                loadQualityReport(semester)
                // Cleared here as well as in onDrawerClosed, so toggleDrawer sees the drawer as
                // closed straight away.
                isDrawerOpen = false
                drawer_layout.closeDrawer(suzhi_recycler)
            }

            override fun getLayoutId(viewType: Int): Int {
                return R.layout.suzhi_term_item
            }

            override fun isItemClickable(): Boolean {
                return true
            }
        })
    }

    /**
     * 设置右上角的图标
     */
    private fun rightMenu() {
        rightMenuText.visibility = View.VISIBLE
        // Made clickable so taps reach the Click handler; the text is an icon string resource
        // drawn in fake bold.
        rightMenuText.isClickable = true
        rightMenuText.text = getString(R.string.icon_physical_right_menu)
        rightMenuText.setTextSize(16f)
        rightMenuText.paint.isFakeBoldText = true
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun setupWebView() {
        val settings = web_view.settings
        // JavaScript must be enabled for the page to call the JsBridge object registered below.
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        web_view.setWebViewClient(WebViewClient())
        web_view.setWebChromeClient(WebChromeClient())
        // Exposes a JsBridge instance to page scripts under the name addmsg.
        web_view.addJavascriptInterface(JsBridge(), "addmsg")
        loadQualityReport(semester)
    }

    /**
     * 加载素质报告
     */
    fun loadQualityReport(semester: Int) {
        // Fills five positional placeholders in order: student id from SessionManager, term_id,
        // semester, grade_id from Utils, and phone_type. For example, clicking the right tab sends
        // semester=2 together with the current term_id.
        web_view.loadUrl(String.format("https://s.school-portal.example/app/archives/app_archives/quality_report?student_id=%1\$s&term_id=%2\$s&semester=%3\$s&grade_id=%4\$s&phone_type=%5\$s",
                SessionManager.getInstance().getPersonalModel(this@SuZhiBaoGaoActivity).details.student_id,
                term_id, semester, Utils.getPersonalModel(this@SuZhiBaoGaoActivity).details.grade_id, phone_type))
    }
}
