/*
 * Robolectric tests drive the sign-in screens of module_home end to end. Each test builds an
 * activity, types into its fields through small extension helpers, clicks buttons, and then checks
 * one of several results: the next started activity, the Snackbar text, values in
 * PreferenceManager, or the requests and records seen by StubServer. The main looper is idled, or
 * advanced in fake time, wherever the screen queues or delays work, such as the splash wait. Tests
 * that need a stored login call login from the AppTest base first. Request counts are compared
 * with small absolute numbers, so they hold only if StubServer's call lists start empty for each
 * test.
 */
package com.dz.module_home

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_home.view.activity.BindPhoneActivity
import com.dz.module_home.view.activity.FindBackActivity
import com.dz.module_home.view.activity.ForgetPassWordActivity
import com.dz.module_home.view.activity.HomeActivity
import com.dz.module_home.view.activity.LoginActivity
import com.dz.module_home.view.activity.SplashActivity
import com.google.android.material.snackbar.SnackbarContentLayout
import com.zh.module_home.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.AppTest
import java.util.concurrent.TimeUnit

/** Start path: splash, sign-in (password, captcha, SMS code, third party), password reset, environment. */
class LoginTest : AppTest() {

    /**
     * setup runs create, start and resume, so the returned LoginActivity is a resumed screen whose
     * views are ready for lookups and clicks.
     */
    private fun openLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Sets the text of the EditText with the given id, the way a user typing into the field would.
     */
    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick runs the view's click listener at once on the test thread; any request it
     * starts is waited for separately.
     */
    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Returns the text of the Snackbar shown anywhere under the window's root view, or null if
     * none is shown. The search is depth-first: a view that is itself a SnackbarContentLayout is
     * returned; otherwise each child of a ViewGroup is tried in order and the first non-null hit
     * wins. Leaf views yield null.
     */
    private fun shownMessage(activity: android.app.Activity): String? =
        activity.findViewById<View>(android.R.id.content).rootView.let { root ->
            fun find(v: View): SnackbarContentLayout? = v as? SnackbarContentLayout
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            // messageView holds the Snackbar's main text; the safe calls give null instead of
            // throwing when nothing is found.
            find(root)?.messageView?.text?.toString()
        }

    @Test
    fun HM_02_splashWithoutLoginOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the paused main looper by three seconds of fake time, which runs any work the
        // splash posted within that delay; without it no activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        // A missing intent or component fails here with a NullPointerException from the !! rather
        // than with an assertion message.
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun HM_02_splashWithStoredLoginOpensHome() {
        // Stores a login for this account before the splash starts, which is what makes the splash
        // choose HomeActivity instead of LoginActivity.
        login("13800000000", "123456")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun HM_03_passwordLoginOpensHomeAndRemembersPassword() {
        val activity = openLogin()
        // Remember-password is ticked before the click; only then are the account and the password
        // expected in PreferenceManager afterwards.
        activity.findViewById<CheckBox>(R.id.remember_password).isChecked = true
        activity.type(R.id.et_phone, "13800000000")
        activity.type(R.id.tv_password, "123456")
        activity.click(R.id.bt_login)
        // Login goes through a request, so the test waits until HomeActivity has been started
        // instead of asserting right after the click.
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
        assertEquals("13800000000", PreferenceManager.account)
        assertEquals("123456", PreferenceManager.password)
        // The user id is not typed into the form; it comes from the stub server's response for
        // this account.
        assertEquals("1001", PreferenceManager.userId)
    }

    @Test
    fun HM_03_wrongPasswordShowsTheFailure() {
        val activity = openLogin()
        activity.type(R.id.et_phone, "13800000000")
        activity.type(R.id.tv_password, "wrong")
        activity.click(R.id.bt_login)
        waitFor { shownMessage(activity) != null }
        assertEquals("账号或密码错误", shownMessage(activity))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // An empty userId shows that nothing was stored after the failed attempt.
        assertEquals("", PreferenceManager.userId)
    }

    @Test
    fun HM_03_emptyPasswordIsRefusedBeforeAnyRequest() {
        val activity = openLogin()
        activity.type(R.id.et_phone, "13800000000")
        activity.click(R.id.bt_login)
        // Idling once is enough because the empty field is rejected before any request; a zero
        // call count on the login endpoint proves nothing was sent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请填写密码", shownMessage(activity))
        assertEquals(0, StubServer.calls("app/ums/login/userNumber").size)
    }

    @Test
    fun HM_04_afterThreeFailuresTheCaptchaIsAskedAndAccepted() {
        val activity = openLogin()
        activity.type(R.id.et_phone, "13800000000")
        activity.type(R.id.tv_password, "wrong")
        // Four failed attempts. it counts from 0, so attempt n waits for n+1 recorded login calls;
        // waiting after each click keeps the attempts from overlapping.
        repeat(4) {
            activity.click(R.id.bt_login)
            waitFor { StubServer.calls("app/ums/login/userNumber").size == it + 1 }
        }
        // After these failures the captcha field becomes visible, and exactly one captcha request
        // has been made at that point.
        waitFor { activity.findViewById<View>(R.id.tv_verification_code_two).visibility == View.VISIBLE }
        assertEquals(1, StubServer.calls("app/ums/getPhoneCaptcha").size)
        activity.click(R.id.iv_refresh)
        // Tapping refresh must fetch a new captcha, raising the captcha call count from 1 to 2.
        waitFor { StubServer.calls("app/ums/getPhoneCaptcha").size == 2 }
        activity.type(R.id.tv_password, "123456")
        activity.type(R.id.tv_verification_code_two, "1234")
        // The correct password plus a captcha now passes, and HomeActivity opens.
        activity.click(R.id.bt_login)
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
    }

    @Test
    fun HM_05_smsCodeLogin() {
        val activity = openLogin()
        // The toggle switches the form to SMS-code mode; its label then names the other mode,
        // which is the text asserted next.
        activity.click(R.id.code_or_password_login)
        assertEquals("账号密码登录", activity.findViewById<TextView>(R.id.code_or_password_login).text.toString())
        activity.type(R.id.et_phone, "13800000000")
        activity.click(R.id.tv_get_verification_code)
        waitFor { StubServer.calls("ums/smsCaptcha").size == 1 }
        // The code button's label changes to the resend text only after the SMS request, which
        // shows the countdown has started.
        waitFor { activity.findViewById<TextView>(R.id.tv_get_verification_code).text.startsWith("重新获取") }
        activity.type(R.id.tv_verification_code, "123456")
        activity.click(R.id.bt_login)
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
    }

    @Test
    fun HM_05_wrongSmsCodeShowsTheFailure() {
        val activity = openLogin()
        activity.click(R.id.code_or_password_login)
        activity.type(R.id.et_phone, "13800000000")
        activity.type(R.id.tv_verification_code, "000000")
        activity.click(R.id.bt_login)
        waitFor { shownMessage(activity) != null }
        // A wrong code reaches the server and its failure text is shown in the Snackbar.
        assertEquals("验证码错误", shownMessage(activity))
    }

    @Test
    fun HM_06_oneKeyLoginWithoutACarrierServiceStaysOnLogin() {
        val activity = openLogin()
        // No carrier one-key service is available under test, so the tap sends no request, starts
        // nothing and leaves the screen open.
        activity.click(R.id.iv_one_key_login)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, StubServer.calls("app/ums/oneKeyLogin").size)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun HM_07_thirdPartyLoginSendsNothingWhenThePlatformCancels() {
        val activity = openLogin()
        activity.click(R.id.iv_we_chat)
        activity.click(R.id.iv_qq)
        shadowOf(Looper.getMainLooper()).idle()
        // The two auth endpoints are summed so that one assertion covers both WeChat and QQ.
        assertEquals(0, StubServer.calls("app/ums/wxauth/loginByUserInfoApp").size + StubServer.calls("app/ums/qqauth/loginByUserInfo").size)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun HM_08_bindAPhoneToTheQqAccountThatSignedIn() {
        // Marks the pending sign-in as QQ with a union id; the check below expects the QQ bind
        // endpoint and this union id on the stub user.
        PreferenceManager.setPlatformName("QQ")
        PreferenceManager.setUnionid("qq-union-1")
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bind.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        bind.findViewById<View>(R.id.tv_get_verification_code).performClick()
        waitFor { StubServer.calls("ums/smsCaptcha").size == 1 }
        bind.findViewById<EditText>(R.id.tv_verification_code).setText("123456")
        bind.findViewById<View>(R.id.bt_sure).performClick()
        // On success the screen finishes itself; the result code and the stub user record 1001 are
        // checked once it does.
        waitFor { bind.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(bind).resultCode)
        assertEquals("qq-union-1", StubServer.store().get("user", "1001")["qqUnionid"].asString)
        assertEquals(1, StubServer.calls("app/ums/registerBind/qq").size)
    }

    @Test
    fun HM_08_bindingWithoutAPhoneIsRefused() {
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bind.findViewById<View>(R.id.bt_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请填写手机号", shownMessage(bind))
        // With no phone typed, the form is refused before the WeChat bind endpoint is called, and
        // a prompt appears in the Snackbar.
        assertEquals(0, StubServer.calls("app/ums/registerBind/wechatApp").size)
    }

    @Test
    fun HM_09_forgotPasswordBySmsCode() {
        val activity = openLogin()
        activity.type(R.id.et_phone, "13800000001")
        activity.click(R.id.tv_forget_pwd)
        // The phone typed on the login screen travels in the started intent; building
        // ForgetPassWordActivity with that intent shows whether it arrives prefilled.
        val intent = shadowOf(activity).nextStartedActivity
        val forget = Robolectric.buildActivity(ForgetPassWordActivity::class.java, intent).setup().get()
        assertEquals("13800000001", forget.findViewById<EditText>(R.id.et_phone).text.toString())
        forget.findViewById<View>(R.id.tv_get_verification_code).performClick()
        waitFor { StubServer.calls("ums/smsCaptcha").size == 1 }
        forget.findViewById<EditText>(R.id.tv_verification_code).setText("123456")
        forget.findViewById<EditText>(R.id.tv_new_password).setText("654321")
        forget.findViewById<EditText>(R.id.tv_sure_password).setText("654321")
        forget.findViewById<View>(R.id.bt_sure).performClick()
        waitFor { forget.findViewById<View>(R.id.l_succeed).visibility == View.VISIBLE }
        // The stub user record 1002 belongs to this phone; its stored password must now be the new
        // one.
        assertEquals("654321", StubServer.store().coll("user")["1002"]!!.get("password").asString)
    }

    @Test
    fun HM_10_environmentSwitchRelabelsAndHidesThirdPartyLogin() {
        // Adds a second environment whose url is the test's own base url and whose loginMode is 0,
        // so the environment list ends up with two entries.
        StubServer.store().insert("environment", com.google.gson.JsonParser.parseString(
            """{"id":"2","name":"测试","url":"$baseUrl","loginMode":"0"}""").asJsonObject)
        val activity = openLogin()
        // Environments load asynchronously in the view model; the dialog is opened only after both
        // entries are present.
        waitFor { activity.getMViewModel()?.areaPathList?.size == 2 }
        activity.click(R.id.tv_change_environment)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.environment_container)
        // The dialog's RecyclerView is measured and laid out by hand; without a layout pass
        // findViewHolderForAdapterPosition returns null and the !! fails.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Position 1 is the environment inserted above.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("测试版", activity.findViewById<TextView>(R.id.tv_change_environment).text.toString())
        assertEquals("0", PreferenceManager.loginMode)
        // A loginMode of 0 hides the third-party login icons, checked here through the WeChat
        // icon.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_we_chat).visibility)
    }

    @Test
    fun HM_11_lastUserIsShownOnTheLoginScreen() {
        // A previous login leaves the last user's name and phone shown when the login screen opens
        // again.
        login("13800000000", "123456")
        val activity = openLogin()
        assertEquals("张伟", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("13800000000", activity.findViewById<EditText>(R.id.et_phone).text.toString())
    }

    @Test
    fun HM_50_findBackCountsDownTheCodeThenShowsThePasswordStep() {
        val find = Robolectric.buildActivity(FindBackActivity::class.java).setup().get()
        assertEquals("找回密码", find.findViewById<TextView>(com.dz.module_base.R.id.tv_title).text.toString())
        // Requesting a code starts a countdown that relabels the button and makes it unclickable
        // until the countdown ends.
        find.findViewById<View>(R.id.tv_get_verification_code).performClick()
        waitFor { find.findViewById<TextView>(R.id.tv_get_verification_code).text.startsWith("重新获取") }
        assertTrue(!find.findViewById<View>(R.id.tv_get_verification_code).isClickable)
        // Next hides the safety-verification layout and shows the password-confirm layout on the
        // same screen.
        find.findViewById<View>(R.id.bt_next).performClick()
        assertEquals(View.GONE, find.findViewById<View>(R.id.layout_safety_verification).visibility)
        assertEquals(View.VISIBLE, find.findViewById<View>(R.id.layout_pwd_confirm).visibility)
    }
}
