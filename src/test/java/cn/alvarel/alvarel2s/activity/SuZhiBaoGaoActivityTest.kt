/*
 * Robolectric tests of the quality report screen against a stub API server launched as a Python
 * process on the port taken from api_url. Each test seeds the session preferences with a student
 * and a term, starts the activity, and waits until its web view has loaded a URL. It then taps
 * controls and checks the grade list colours, the top bar, the drawer, toasts and the report query
 * string. JUnit builds a new instance for every test, so each test starts its own stub in the
 * field initializer and stops it afterwards.
 */
package cn.alvarel.alvarel2s.activity

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.utils.JsBridge
import kotlinx.android.synthetic.main.activity_su_zhi_bao_gao.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.util.concurrent.TimeUnit

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class SuZhiBaoGaoActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The stub gets its script, its response file and the port parsed from api_url, so app and
     * stub meet only if that URL names a port.
     */
    private val portal = ProcessBuilder("python3", "stubs/portal.py", "stubs/portal.json",
            "${Uri.parse(app.getString(R.string.api_url)).port}").start()
    private lateinit var activity: SuZhiBaoGaoActivity

    @Before
    fun waitForPortal() {
        // Blocks until the stub writes its first byte, so no request is sent before it has
        // started; a stub that never writes would hang the test here.
        portal.inputStream.read()
    }

    @After
    fun stopPortal() {
        portal.destroy()
        // waitFor ensures the process has exited before the next test starts a new stub on the
        // same port.
        portal.waitFor()
    }

    private fun start(studentId: Int = 1, termId: Int = 11): SuZhiBaoGaoActivity {
        // commit writes synchronously, so SessionManager sees these values when the activity
        // starts; grade_id is always 5, which assertReport expects.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("personal_model", """{"details":{"student_id":$studentId,"grade_id":5}}""")
                .putString("term_info", """{"term_id":$termId}""").commit()
        activity = Robolectric.buildActivity(SuZhiBaoGaoActivity_::class.java).setup().get()
        // Replies arrive on background threads, and their UI callbacks run only when the main
        // looper is idled, so this polls up to 1001 rounds of 10 ms.
        for (wait in 0..1000) {
            if (shadowOf(activity.web_view).lastLoadedUrl != null) break
            Thread.sleep(10)
            idleMainLooper()
        }
        assertNotNull(shadowOf(activity.web_view).lastLoadedUrl)
        // A null tap only idles the looper and settles the drawer, so each test starts from a
        // stable screen.
        tap(null)
        return activity
    }

    private fun tap(view: View?) {
        view?.performClick()
        // Advancing the clock by one second lets drawer animations finish, computeScroll applies
        // the final drawer position, and the last idle runs whatever it posted.
        idleMainLooper(1, TimeUnit.SECONDS)
        activity.drawer_layout.computeScroll()
        idleMainLooper()
    }

    private fun assertReport(studentId: Int, termId: Int, semester: Int) = assertEquals(
            "student_id=$studentId&term_id=$termId&semester=$semester&grade_id=5&phone_type=2",
            shadowOf(activity.web_view).lastLoadedUrl.replace(Regex("^https:.*\\?"), ""))

    /**
     * Row i is checked against the i-th colour, so only as many rows as colours are checked.
     */
    private fun assertColors(vararg colors: Int) = colors.forEachIndexed { row, color ->
        assertEquals(app.getColor(color), (activity.suzhi_recycler.getChildAt(row) as TextView).currentTextColor)
    }

    @Test
    fun opensWithTheGradesAndTheFirstSelected() = with(start()) {
        assertEquals(2, suzhi_recycler.childCount)
        assertColors(R.color._D63E3E, R.color._4a4a4a)
        assertEquals("一年级", topbar_title.text)
        assertEquals(getString(R.string.icon_physical_right_menu), topbar_right.text)
        assertEquals(View.VISIBLE, topbar_right.visibility)
        assertEquals(16f, topbar_right.textSize, 0f)
        assertTrue(topbar_right.paint.isFakeBoldText)
    }

    @Test
    fun loadsTheReportAndTheTermsSwitches() = with(start()) {
        assertEquals(View.VISIBLE, left_term.visibility)
        assertEquals(View.VISIBLE, right_term.visibility)
        assertTrue(web_view.settings.javaScriptEnabled)
        assertTrue(shadowOf(web_view).getJavascriptInterface("addmsg") is JsBridge)
        assertReport(1, 11, 1)
    }

    @Test
    fun switchesSemester() = with(start()) {
        tap(right_term)
        assertReport(1, 11, 2)
        // The inactive semester dims while the chosen one takes the highlight colour.
        assertEquals(getColor(R.color._9b9b9b), left_term.currentTextColor)
        assertEquals(getColor(R.color._D63E3E), right_term.currentTextColor)
        tap(left_term)
        assertReport(1, 11, 1)
    }

    @Test
    fun choosesAGrade() = with(start()) {
        tap(right_term)
        tap(topbar_right)
        // Picking the second grade moves the highlight and the title, hides the second semester
        // switch, and reloads the report with term 12 and semester 1, even though semester 2 was
        // chosen earlier.
        tap(suzhi_recycler.getChildAt(1))
        assertColors(R.color._4a4a4a, R.color._D63E3E)
        assertEquals("二年级", topbar_title.text)
        assertEquals(View.GONE, right_term.visibility)
        assertReport(1, 12, 1)
        assertFalse(drawer_layout.isDrawerOpen(Gravity.END))
    }

    @Test
    fun opensAndClosesTheDrawer() {
        with(start()) {
            // Both the right menu label and the expand control open the end drawer, and a second
            // tap closes it.
            for (control in listOf(topbar_right, topbar_expand)) {
                tap(control)
                assertTrue(drawer_layout.isDrawerOpen(Gravity.END))
                tap(control)
                assertFalse(drawer_layout.isDrawerOpen(Gravity.END))
            }
        }
        // With student 2 and term 21, nothing is toasted on start, but opening the menu toasts
        // that there is no grade option.
        start(2, 21)
        assertNull(getTextOfLatestToast())
        tap(activity.topbar_right)
        assertEquals("暂无年级选项卡", getTextOfLatestToast())
    }

    @Test
    fun backClosesTheScreen() = with(start()) {
        tap(topbar_back)
        assertTrue(isFinishing)
    }

    @Test
    fun failuresAreShownAndTheReportStillLoads() {
        // The stub's failure message for student 9 is toasted, yet the report still loads for that
        // student.
        start(9, 11)
        assertEquals("学生不存在：9", getTextOfLatestToast())
        assertReport(9, 11, 1)
        // Once the stub is stopped, the connection error reaches the toast through the request's
        // onFail path.
        stopPortal()
        start(9, 11)
        assertEquals("Connection refused", getTextOfLatestToast())
    }
}
