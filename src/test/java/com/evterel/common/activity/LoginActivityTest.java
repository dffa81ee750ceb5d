/*
 * Walks through the login, registration and password-reset screens one by one, each built by hand
 * from the intent the previous screen started. solveCaptcha reads the captcha key from the private
 * randomStr field and asks the server for the matching answer. It then types that answer and
 * passes the result back to the calling screen. SMS codes come from Api.smsCode for the phone
 * number. setUp clears preferences, so each test starts signed out.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.common.mvp.home.HomeActivity;
import com.evterel.component.app.XApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.server.Api;

/** Login by phone, image captcha, SMS code and password; registration with its password rule. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the image captcha screen for the request and hands its result back to the caller. */
    private static void solveCaptcha(Activity caller) throws Exception {
        // Takes the pending startActivityForResult that the caller made for the image captcha.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        ImageCodeActivity image = Robolectric.buildActivity(ImageCodeActivity.class, request.intent).setup().get();
        // The key the captcha was issued under. It is set only after the screen asks for an image,
        // hence the wait below.
        Field key = ImageCodeActivity.class.getDeclaredField("randomStr");
        key.setAccessible(true);
        TestSupport.await(() -> {
            try {
                return Api.captchaCode((String) key.get(image)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Typing the answer alone finishes the captcha screen; no button is pressed.
        type(image, R.id.input_code, Api.captchaCode((String) key.get(image)));
        TestSupport.await(image::isFinishing);
        // Screens built separately do not pass results to each other, so the result is handed back
        // by hand.
        shadowOf(caller).receiveResult(request.intent, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
    }

    @Test
    public void smsCodeLoginSignsInAndOpensHome() throws Exception {
        String phone = "13900000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_mobile_et, phone);
        login.findViewById(R.id.next_step_btn).performClick();
        TestSupport.await(login::isFinishing);
        Intent toCode = shadowOf(login).getNextStartedActivity();
        // A value of 1 tells the code screen to ask for the image captcha before sending the SMS.
        assertEquals(1, toCode.getIntExtra("captchaCode", 0)); // the image captcha first

        IdentifyCodeActivity code = Robolectric.buildActivity(IdentifyCodeActivity.class, toCode).setup().get();
        code.findViewById(R.id.get_identify_code_tv).performClick();
        solveCaptcha(code);
        // The server keeps the code it sent for each phone, so the test types the real one.
        type(code, R.id.identify_code_et, Api.smsCode(phone));
        type(code, R.id.password, "Abc-12345");
        code.findViewById(R.id.login_btn).performClick();
        TestSupport.await(code::isFinishing);

        Intent home = shadowOf(code).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes home replace the login screens below it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotNull(home.getSerializableExtra("recordResource")); // a new passenger's coupon
        assertTrue(XApp.getMyPreferences().getBoolean("isLogin", false));
        assertFalse(XApp.getMyPreferences().getString("sp_token", "").isEmpty());
        // A successful login also stores this balance-payment flag.
        assertTrue(XApp.getMyPreferences().getBoolean("SP_PAY_BALANCE", false));
    }

    @Test
    public void withoutTheImageCaptchaTheSmsIsSentAtOnce() {
        // The server reads this property and skips the image captcha. The finally block clears it
        // so later tests get the captcha again.
        System.setProperty("stub.imagecode", "false");
        try {
            String phone = "13900000005";
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.input_mobile_et, phone);
            login.findViewById(R.id.next_step_btn).performClick();
            TestSupport.await(login::isFinishing);
            IdentifyCodeActivity code = Robolectric.buildActivity(IdentifyCodeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            code.findViewById(R.id.get_identify_code_tv).performClick();
            // The code is sent straight away, so the test waits for the server to issue it.
            TestSupport.await(() -> Api.smsCode(phone) != null);
            assertNull(shadowOf(code).getNextStartedActivity()); // no image captcha screen
        } finally {
            System.clearProperty("stub.imagecode");
        }
    }

    @Test
    public void loginNeedsAnElevenDigitPhoneAndARequestedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits fail the eleven-digit check before any request is made.
        type(login, R.id.input_mobile_et, "1390000");
        login.findViewById(R.id.next_step_btn).performClick();
        assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Opened directly, so no code has been requested yet.
        Intent intent = new Intent().putExtra("phone", "13900000002");
        IdentifyCodeActivity code = Robolectric.buildActivity(IdentifyCodeActivity.class, intent).setup().get();
        type(code, R.id.identify_code_et, "123456");
        type(code, R.id.password, "Abc-12345");
        code.findViewById(R.id.login_btn).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
    }

    @Test
    public void registeringFromTheCodeScreenNeedsASpecialCharacterInThePassword() throws Exception {
        String phone = "13900000003";
        IdentifyCodeActivity code = Robolectric.buildActivity(IdentifyCodeActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        // Registration starts from the code screen's link and receives the phone through the
        // started intent.
        code.findViewById(R.id.text_regist).performClick();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, shadowOf(code).getNextStartedActivity()).setup().get();
        regist.findViewById(R.id.get_identify_code_tv).performClick();
        solveCaptcha(regist);
        type(regist, R.id.identify_code_et, Api.smsCode(phone));
        // Letters and digits alone are rejected. Per the toast, one of - _ ! * is required.
        type(regist, R.id.password, "abcd12345");
        type(regist, R.id.re_password, "abcd12345");
        regist.findViewById(R.id.text_regist).performClick();
        assertEquals("密码必须包含大写字母、小写字母、数字、4种特殊符号(-_!*)中的一项", ShadowToast.getTextOfLatestToast());

        // Adding '-' satisfies the rule and registration goes through.
        type(regist, R.id.password, "abcd-12345");
        type(regist, R.id.re_password, "abcd-12345");
        regist.findViewById(R.id.text_regist).performClick();
        TestSupport.await(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String phone = "13900000004";
        // Signing in first makes sure the account exists before its password is reset.
        TestSupport.login(phone);
        IdentifyCodeActivity code = Robolectric.buildActivity(IdentifyCodeActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        code.findViewById(R.id.text_forget_pwd).performClick();
        SetPasswordActivity reset = Robolectric.buildActivity(SetPasswordActivity.class, shadowOf(code).getNextStartedActivity()).setup().get();
        reset.findViewById(R.id.get_identify_code_tv).performClick();
        solveCaptcha(reset);
        type(reset, R.id.identify_code_et, Api.smsCode(phone));
        // The two entries differ in their last digit, so submit is refused locally.
        type(reset, R.id.password, "New_pass1");
        type(reset, R.id.re_password, "New_pass2");
        reset.findViewById(R.id.submit).performClick();
        assertEquals("请确认两次输入的密码是否相同", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.re_password, "New_pass1");
        reset.findViewById(R.id.submit).performClick();
        TestSupport.await(reset::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }
}
