/*
 * Drives the account lines of the main screen's drawer against the test API server: logging in
 * from the drawer, editing the profile, changing the password and logging out. Each test first
 * builds its account with AccountBase.account, which posts straight to the server, and then works
 * through the screens. The base's click helpers settle every pending HTTP call before returning,
 * so each assertion sees a reply that has already been handled. Results are checked on screen and
 * also by posting /api/user/info with the token the app holds in Api.getToken().
 */
package com.live.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.activity.ModifyPasswordActivity;
import com.live.activity.UserInfoActivity;
import com.live.lcb.R;
import com.live.request.Api;
import com.live.widget.CityPickDialog;
import com.live.widget.DatePickDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The account lines of the main screen's drawer: profile, password, log out. */
public class DrawerTest extends AccountBase {

    /**
     * Registers an account with a completed profile named Lily and logs in. login returns the
     * login screen, so next builds the MainActivity that the login started; it throws if the login
     * failed to start one.
     */
    private MainActivity loggedIn() throws Exception {
        account(PHONE, PASSWORD, true);
        login(PHONE, PASSWORD);
        return next(MainActivity.class);
    }

    @Test
    public void logInOrRegisterLogsInAndShowsTheNameOnReturn() throws Exception {
        // With a completed profile, a login from the drawer should go back to the main screen, not
        // on to the profile form.
        account(PHONE, PASSWORD, true);
        // Built as a controller rather than with open, so the test can pause, stop and restart the
        // main screen the way the system does while the login screen covers it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Nobody is logged in yet, so the name field starts empty.
        assertEquals("", text(home.get(), R.id.user_name));
        click(home.get(), R.id.login_or_register);
        // Stopping the main screen here matches the lifecycle it goes through while the login
        // screen covers it.
        home.pause().stop();
        loginForResult(home.get(), PHONE, PASSWORD);
        home.restart().start().resume();
        // The name appears only after restart and resume, so the main screen must refresh the user
        // when it comes back to the front.
        assertEquals("Lily", text(home.get(), R.id.user_name));
        // Code 0 shows that the server accepts the token the app stored at login.
        assertEquals(0, post("/api/user/info", null, Api.getToken()).get("code").getAsInt());
    }

    @Test
    public void editProfileLoadsAndSavesTheServerCopy() throws Exception {
        MainActivity main = loggedIn();
        assertEquals("Lily", text(main, R.id.user_name));
        profile(Api.getToken(), "Rose");              // changed elsewhere since the login
        click(main, R.id.user_info_line);
        UserInfoActivity info = next(UserInfoActivity.class);
        assertEquals(str(R.string.user_info), text(info, R.id.title));
        // The expected name is Rose, not Lily, so the info screen must fetch the profile from the
        // server rather than reuse the copy it got at login.
        assertEquals("Rose", text(info, R.id.baby_name));
        assertEquals("2023-05-06", text(info, R.id.baby_birthday));
        assertEquals("7", text(info, R.id.baby_weight));
        assertEquals("徐汇区", text(info, R.id.address_city));

        click(info, R.id.male);
        type(info, R.id.baby_name, "Max");
        type(info, R.id.baby_weight, "8");
        click(info, R.id.baby_birthday);
        click(shown(DatePickDialog.class), R.id.sure);  // opens on the saved day
        click(info, R.id.address_line);
        // The city picker is confirmed without any change, yet the province check below expects 北京
        // in place of the saved 上海. Unlike the date picker, it does not open on the saved place.
        click(shown(CityPickDialog.class), R.id.sure);
        click(info, R.id.submit);

        // Submitting opens the main screen, which must already show the new name.
        assertEquals("Max", text(next(MainActivity.class), R.id.user_name));
        JsonObject saved = post("/api/user/info", null, Api.getToken()).getAsJsonObject("data");
        assertEquals("Max", saved.get("name").getAsString());
        // Tapping male saves sex "1". LoginTest expects "0" after tapping female.
        assertEquals("1", saved.get("sex").getAsString());
        assertEquals(8, saved.get("weight").getAsInt());
        assertEquals("北京", saved.get("province").getAsString());
        // The check is startsWith because the saved birthday may carry a time after the date.
        assertTrue(saved.get("birthday").getAsString().startsWith("2023-05-06"));
    }

    @Test
    public void withoutLoginTheProfileAndPasswordAskForLoginAndComeBack() throws Exception {
        // The account exists on the server, but the app has not logged in, so it holds no token.
        account(PHONE, PASSWORD, true);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.edit_password_line);
        ModifyPasswordActivity edit = next(ModifyPasswordActivity.class);
        // The password screen takes the input and asks for a login only on submit.
        change(edit, PASSWORD, "newsecret1", "newsecret1");
        assertEquals(str(R.string.please_modify_after_login), alert());

        click(main, R.id.user_info_line);
        UserInfoActivity info = next(UserInfoActivity.class);
        // The info screen shows the login alert as soon as it opens, without any submit.
        assertEquals(str(R.string.please_modify_after_login), alert());
        // Presses enter on the alert, logs in on the login screen opened for a result, and passes
        // that result back to the info screen.
        loginAndReturn(info, PHONE, PASSWORD);
        assertEquals(0, post("/api/user/info", null, Api.getToken()).get("code").getAsInt());
    }

    /**
     * Fills the three password fields and submits. click settles, so the alert shown afterwards
     * belongs to this submit.
     */
    private static void change(ModifyPasswordActivity edit, String old, String password, String repassword) {
        type(edit, R.id.old_password, old);
        type(edit, R.id.password, password);
        type(edit, R.id.repassword, repassword);
        click(edit, R.id.submit);
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        click(loggedIn(), R.id.edit_password_line);
        ModifyPasswordActivity edit = next(ModifyPasswordActivity.class);
        // Each row holds the old password, the new one, the repeat, and the expected string
        // resource id written as text. The id is parsed back when the row is checked. The first
        // four rows fail the screen's own checks; the wrong old password is caught only by the
        // server.
        String[][] cases = {
                {"", "newsecret1", "newsecret1", "" + R.string.input_old_password},
                {PASSWORD, "short", "short", "" + R.string.input_password_length_8_16},
                {PASSWORD, "newsecret1", "", "" + R.string.input_repassword},
                {PASSWORD, "newsecret1", "newsecret2", "" + R.string.the_two_passwords_are_inconsistent},
                {"wrong-old-1", "newsecret1", "newsecret1", "" + R.string.old_password_error}};
        // Earlier alerts are never dismissed; alert() reads the last dialog still showing, so each
        // row sees its own message.
        for (String[] c : cases) {
            change(edit, c[0], c[1], c[2]);
            assertEquals(str(Integer.parseInt(c[3])), alert());
        }
        change(edit, PASSWORD, "newsecret1", "newsecret1");
        assertEquals(str(R.string.modify_success_please_login), alert());
        // A successful change clears the stored token before the user logs in again.
        assertEquals("", Api.getToken());
        enter();
        LoginActivity login = next(LoginActivity.class);
        // The login screen opens with the phone number already filled in.
        assertEquals(PHONE, text(login, R.id.phone_number));
        type(login, R.id.password, "newsecret1");
        click(login, R.id.login);
        next(MainActivity.class);
    }

    @Test
    public void logOutDropsTheTokenAndShowsLoginWithThePhone() throws Exception {
        MainActivity main = loggedIn();
        // The token is kept so the test can show afterwards that the server no longer accepts it.
        String token = Api.getToken();
        click(main, R.id.exit_line);
        assertEquals(str(R.string.confirm_logout), alert());
        enter();
        assertEquals(PHONE, text(next(LoginActivity.class), R.id.phone_number));
        assertEquals("", Api.getToken());
        // The old token now gets 9002, the same code that leads to the login dialog. Logging out
        // ends the session on the server as well as in the app.
        assertEquals(9002, post("/api/user/info", null, token).get("code").getAsInt());
    }
}
