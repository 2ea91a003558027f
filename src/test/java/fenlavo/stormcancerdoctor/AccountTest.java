/*
 * Robolectric tests that drive the doctor app's account screens through their views: registration,
 * password reset by SMS code, password and mobile changes, settings, profile editing, the about
 * screen and the My tab. Each test taps and fills views by id, then checks the latest toast, the
 * loginPref preferences and which activity was started next. Server and SMS answers arrive
 * asynchronously, so steps that depend on them poll with waitFor or drain the main looper with
 * idle.
 */
package fenlavo.stormcancerdoctor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.smssdk.SMSSDK;
import fenlavo.stormcancerdoctor.view.MainActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.AboutUsActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.LoginActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.MyCollectActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.MyTreamActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.SettingActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.UserInfoActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, forgot password, change password and mobile, settings, profile, about, the my tab. */
public class AccountTest extends AppTestBase {

    /**
     * Runs before every test so SMS event handlers registered by an earlier test's screens cannot
     * react to this test's code requests.
     */
    @Before
    public void clearSmsHandlers() {
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Registers a new doctor. The first attempt, with a mismatched confirmation, must be refused;
     * the second has matching passwords and the SMS code. It then logs in with the new account and
     * checks the stored name.
     */
    @Test
    public void registerFromTheLoginScreenThenLogIn() throws Exception {
        Activity login = loginScreen();
        click(login.findViewById(android.R.id.content), "注册");
        Activity reg = next(login);
        fill(reg, R.id.edt_account_registerActivity, "新医生", R.id.edt_password_registerActivity, "654321",
                R.id.edt_comfirmPassword_registerActivity, "65432", R.id.edt_phone_registerActivity, "13800000088");
        // Requests a code for the number, so the server has one that lastSms can return later.
        tap(reg, R.id.tv_comfirmCode_registerActivity);
        tap(reg, R.id.btn_register_registerActivity);
        // The first attempt fails on the confirmation field, since 65432 differs from 654321.
        assertEquals("确认密码不一致", toast());
        fill(reg, R.id.edt_comfirmPassword_registerActivity, "654321");
        waitFor(() -> { // the screen checks the code sendSms answered; until it has arrived it says "验证码错误"
            ShadowToast.reset();
            fill(reg, R.id.edt_comfirmCode_registerActivity, String.valueOf(server.lastSms("13800000088")));
            tap(reg, R.id.btn_register_registerActivity);
            // The loop ends once a register tap shows no immediate toast, meaning the code was
            // accepted.
            return ShadowToast.shownToastCount() == 0;
        });
        // Registration finishes the screen only after the server answers, so the success toast is
        // read after this wait.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals(MainActivity.class, login(true, "13800000088", "654321").getClass());
        assertEquals("新医生", pref().getString("doctorName", null));
    }

    /**
     * A reset with the wrong code 0 is refused. With the code the SMS SDK last issued for the
     * number, the reset succeeds, and the new password then logs in as doctor d3.
     */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Activity login = loginScreen();
        tap(login, R.id.tv_forgetPassword_loginActivity);
        Activity forget = next(login);
        fill(forget, R.id.edt_phone_PasswordForgetActivity, "13800000003", R.id.edt_password_PasswordForgetActivity, "888888",
                R.id.edt_comfirmCode_PasswordForgetActivity, "0");
        tap(forget, R.id.tv_comfirmCode_PasswordForgetActivity);
        tap(forget, R.id.btn_reset_PasswordForgetActivity);
        // Drains the main looper so the toast from the code check has been shown before it is
        // read.
        idle();
        assertEquals("验证码错误", toast());
        // getLastCode returns the code issued by the request tap made earlier in this test.
        fill(forget, R.id.edt_comfirmCode_PasswordForgetActivity, SMSSDK.getLastCode("13800000003"));
        tap(forget, R.id.btn_reset_PasswordForgetActivity);
        waitFor(forget::isFinishing);
        assertEquals("重置密码成功", toast());
        login(true, "13800000003", "888888");
        assertEquals("d3", pref().getString("doctorId", null));
    }

    /**
     * Each SMS screen is opened, left and destroyed once, then opened again. A code request on the
     * second instance must give exactly one toast, so the destroyed instance must not answer as
     * well.
     */
    @Test
    public void smsScreensOpenedAgainAnswerACodeRequestOnce() throws Exception {
        assertEquals(1, codeNoticesOnReopening(loginScreen(), R.id.tv_forgetPassword_loginActivity,
                R.id.edt_phone_PasswordForgetActivity, R.id.tv_comfirmCode_PasswordForgetActivity));
        // Change mobile is reached from Settings, which needs a logged-in doctor.
        Activity setting = open(login(true, "13800000001", "123456"), R.id.tv_setting_mainMyFragment);
        assertEquals(1, codeNoticesOnReopening(setting, R.id.rela_resetMobile_SettingActivity,
                R.id.edt_phone_ResetMobileActivity, R.id.tv_comfirmCode_ResetMobileActivity));
    }

    /**
     * A wrong old password is refused. After the correct one is entered the change succeeds, and
     * the new password logs in after the prefs are cleared.
     */
    @Test
    public void passwordChangeChecksTheOldOne() throws Exception {
        // changePassword returns once the first toast appears, so the refusal can be asserted
        // right away.
        Activity reset = changePassword(login(true, "13800000002", "123456"), "111111", "abcdef");
        assertEquals("原密码错误", toast());
        fill(reset, R.id.edt_oldPassword_ResetPasswordActivity, "123456");
        tap(reset, R.id.btn_reset_ResetPasswordActivity);
        waitFor(reset::isFinishing);
        assertEquals("重置密码成功", toast());
        assertEquals(MainActivity.class, loginAgain("13800000002", "abcdef").getClass());
    }

    /**
     * The mobile change first tries a number another doctor already uses, then a free one.
     * Settings then show the new mobile, and a later password change and login with that mobile
     * still reach doctor d1.
     */
    @Test
    public void changedMobileShowsInSettingsAndServesALaterPasswordChange() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        Activity setting = open(main, R.id.tv_setting_mainMyFragment);
        tap(setting, R.id.rela_resetMobile_SettingActivity);
        Activity reset = next(setting);
        for (String mobile : new String[]{"13800000002", "13800000077"}) { // the first is taken
            fill(reset, R.id.edt_phone_ResetMobileActivity, mobile);
            tap(reset, R.id.tv_comfirmCode_ResetMobileActivity);
            idle();
            fill(reset, R.id.edt_comfirmCode_ResetMobileActivity, SMSSDK.getLastCode(mobile));
            tap(reset, R.id.btn_reset_ResetMobileActivity);
            // Either toast ends the wait, so one loop handles both the refused and the accepted
            // attempt.
            waitFor(() -> toast().matches("该手机号已被使用|绑定手机成功"));
            assertEquals(mobile.endsWith("2") ? "该手机号已被使用" : "绑定手机成功", toast());
            // Cleared so the next iteration's wait cannot match this toast.
            ShadowToast.reset();
        }
        assertTrue(reset.isFinishing());
        // Pausing and resuming Settings makes it show the changed mobile.
        backTo(setting);
        assertEquals("13800000077", text(setting, R.id.tv_mobile_SettingActivity));
        assertTrue(changePassword(main, "123456", "abcdef").isFinishing());
        loginAgain("13800000077", "abcdef");
        assertEquals("d1", pref().getString("doctorId", null));
    }

    /**
     * Tapping the push icon stores "close" in isPushOpen. A new Settings instance then shows the
     * turned-on toast on its first tap. Cancel in the logout dialog keeps the login, while confirm
     * clears every pref, logs out of the chat client and opens the login screen.
     */
    @Test
    public void settingsShowMobileKeepPushChoiceAndLogOut() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        Activity setting = open(main, R.id.tv_setting_mainMyFragment);
        assertEquals("13800000001", text(setting, R.id.tv_mobile_SettingActivity));
        tap(setting, R.id.iv_receiveNews_SettingActivity);
        assertEquals("close", pref().getString("isPushOpen", null));
        // A fresh Settings instance starts from the stored "close" value, so one tap turns push
        // back on.
        Activity again = open(main, R.id.tv_setting_mainMyFragment);
        tap(again, R.id.iv_receiveNews_SettingActivity);
        assertEquals("接受消息推送", toast());
        tap(again, R.id.btn_exit_settingActivity);
        click(dialog(), "取消");
        assertEquals("d1", pref().getString("doctorId", null));
        tap(again, R.id.btn_exit_settingActivity);
        click(dialog(), "确认");
        assertTrue(again.isFinishing() && pref().getAll().isEmpty());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Edits the name and sex, tries an avatar whose gallery entry does not exist, then a real one,
     * submits, and checks the My tab and a reopened profile.
     */
    @Test
    public void profileChangesNameSexAndAvatarAndTheMyTabShowsThem() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        Activity info = open(main, R.id.rela_userInfo_mainMyFragment);
        waitFor(() -> text(info, R.id.edt_userName_userInfoActivity).length() > 0);
        // Joins the name and sex texts to check both loaded fields at once: 王建国 and 男.
        assertEquals("王建国男", text(info, R.id.edt_userName_userInfoActivity) + text(info, R.id.tv_userSex_userInfoActivity));
        fill(info, R.id.edt_userName_userInfoActivity, "王新");
        tap(info, R.id.rela_userSex_userInfoActivity);
        View picker = dialog();
        // Sets the first picker in the dialog to index 1, which the next assertion expects to be
        // 女.
        findAll(picker, NumberPicker.class).get(0).setValue(1);
        click(picker, "确定");
        assertEquals("女", text(info, R.id.tv_userSex_userInfoActivity));
        tap(info, R.id.rela_userImg_userInfoActivity);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
        // Advances the main looper by one second, so delayed work after the popup tap runs before
        // the started intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Id 9999 is never inserted into the MediaStore in this test, so the URI resolves to no
        // file.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9999); // 图库中已没有的图片
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("文件路径不存在，请重试", toast());
        tap(info, R.id.rela_userImg_userInfoActivity);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick = shadowOf(info).getNextStartedActivity();
        // Inserts a MediaStore row and writes a file at the DATA path it reports, so the picked
        // URI resolves to a file that exists on disk.
        ContentValues photo = new ContentValues(); // a picture in the gallery
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.jpg");
        Uri uri = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor c = info.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        tap(info, R.id.btn_submit_userInfoActivity);
        waitFor(info::isFinishing);
        assertEquals("提交成功", toast());
        assertTrue(pref().getString("userImg", "").startsWith("/upload/"));
        backTo(main);
        assertEquals("王新", text(main, R.id.tv_name_mainMyFragment));
        Activity reopened = open(main, R.id.rela_userInfo_mainMyFragment);
        waitFor(() -> text(reopened, R.id.edt_userName_userInfoActivity).length() > 0);
        assertEquals("女", text(reopened, R.id.tv_userSex_userInfoActivity));
    }

    /**
     * The version label ends with the installed versionName, and asking for an update reports that
     * this is the newest version.
     */
    @Test
    public void aboutShowsTheVersionAndItIsTheNewest() throws Exception {
        Activity about = open(login(true, "13800000001", "123456"), R.id.tv_about_mainMyFragment);
        String version = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        assertTrue(text(about, R.id.tv_appVerson_AboutUsActivity).endsWith(version));
        tap(about, R.id.rela_VersionUpdate_AboutUsActivity);
        assertEquals("当前版本为最新版本", toast());
    }

    /**
     * Each row of the My tab must start its matching screen; the rows and screens arrays pair up
     * by index.
     */
    @Test
    public void myTabShowsTheDoctorAndOpensEachScreen() throws Exception {
        Activity main = login(true, "13800000001", "123456");
        tap(main, R.id.main_my);
        assertEquals("王建国", text(main, R.id.tv_name_mainMyFragment));
        int[] rows = {R.id.rela_userInfo_mainMyFragment, R.id.tv_team_mainMyFragment, R.id.tv_collect_mainMyFragment,
                R.id.tv_setting_mainMyFragment, R.id.tv_about_mainMyFragment};
        Class<?>[] screens = {UserInfoActivity.class, MyTreamActivity.class, MyCollectActivity.class,
                SettingActivity.class, AboutUsActivity.class};
        // rows and screens are parallel arrays, so they must keep the same length and order.
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Launches the app and opens the My tab; with no login stored, the next started activity is
     * the login screen.
     */
    private static Activity loginScreen() throws Exception {
        Activity main = launch().get();
        tap(main, R.id.main_my);
        return next(main);
    }

    /** A second login in one test: the app asks for a login again once its prefs are empty. */
    private Activity loginAgain(String account, String password) throws Exception {
        // commit, not apply, so the prefs are empty before the login starts.
        pref().edit().clear().commit();
        return login(true, account, password);
    }

    /**
     * Selects the My tab before tapping the row, then returns the activity that row started.
     */
    private static Activity open(Activity main, int row) throws Exception {
        tap(main, R.id.main_my);
        tap(main, row);
        return next(main);
    }

    /** Opens the screen twice, each time left by its back button and then destroyed; the toasts of one code request on the second. */
    private static int codeNoticesOnReopening(Activity from, int row, int phone, int getCode) throws Exception {
        int notices = 0;
        for (int i = 0; i < 2; i++) {
            tap(from, row);
            Activity screen = next(from);
            // Only the second instance requests a code; the first pass just leaves a destroyed
            // instance behind.
            if (i == 1) {
                fill(screen, phone, "13800000077");
                // Reset just before the tap so the count covers this one request.
                ShadowToast.reset();
                tap(screen, getCode);
                idle();
                notices = ShadowToast.shownToastCount();
            }
            click(screen.findViewById(android.R.id.content), "返回");
            // Destroys the screen that was left, which the second pass relies on.
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        }
        return notices;
    }

    /** Settings, change password; returns the screen once the server has answered. */
    private static Activity changePassword(Activity main, String old, String password) throws Exception {
        Activity setting = open(main, R.id.tv_setting_mainMyFragment);
        tap(setting, R.id.rela_resetPassword_SettingActivity);
        Activity reset = next(setting);
        fill(reset, R.id.edt_oldPassword_ResetPasswordActivity, old, R.id.edt_newPassword_ResetPasswordActivity, password);
        // Reset so the wait below needs a toast caused by this tap.
        ShadowToast.reset();
        tap(reset, R.id.btn_reset_ResetPasswordActivity);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return reset;
    }

    /** The user comes back to this screen: it pauses and resumes. */
    private static void backTo(Activity a) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        // Drains the work queued by onPause and onResume.
        idle();
    }

    /**
     * The preferences file the tests read for doctorId, doctorName, isPushOpen and userImg, and
     * clear in loginAgain.
     */
    private SharedPreferences pref() {
        return context().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
    }

    /**
     * Decor view of the latest dialog, for finding its buttons by text with click.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }


    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Pairs of view id and text. */
    private static void fill(Activity a, Object... idsAndTexts) {
        // Arguments alternate an Integer view id and a String text. An odd count makes the last
        // lookup go past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks the view under root that withText finds for the given text.
     */
    private static void click(View root, String text) {
        withText(root, text).performClick();
    }
}
