/*
 * Covers login through LoginActivity against the test server, for new and completed accounts. A
 * new account is sent to the profile form. The test fills the form with picker dialogs, then
 * checks the saved fields through /api/user/info. A second test walks the failure counter: field
 * checks on the screen, wrong passwords, the image code the server asks for after three failures,
 * and the lock after five.
 */
package com.live.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.activity.UserInfoActivity;
import com.live.dialog.SelectChannelDialog;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.request.Api;
import com.live.widget.CityPickDialog;
import com.live.widget.DatePickDialog;

import org.junit.Test;

public class LoginTest extends AccountBase {

    @Test
    public void newAccountCompletesProfileThenCompletedAccountGoesStraightToMain() throws Exception {
        // The account is registered without a profile, so the login goes to the profile form and
        // not to the main screen.
        account(PHONE, PASSWORD, false);
        login(PHONE, PASSWORD);
        UserInfoActivity info = next(UserInfoActivity.class);
        assertEquals(str(R.string.perfect_user_info), text(info, R.id.title));
        click(info, R.id.buy_channel);
        // Choosing gift here is saved as equipmentOrigin "2", as checked below.
        click(shown(SelectChannelDialog.class), R.id.channel_gift);
        assertEquals(str(R.string.gift), text(info, R.id.buy_channel));
        click(info, R.id.female);
        type(info, R.id.baby_name, "Mia");
        click(info, R.id.baby_birthday);
        // On a new profile the date picker opens on today, which the next assertion confirms.
        click(shown(DatePickDialog.class), R.id.sure);
        assertEquals(TimeKit.today(), text(info, R.id.baby_birthday));
        type(info, R.id.baby_weight, "6");
        click(info, R.id.address_line);
        click(shown(CityPickDialog.class), R.id.sure);
        assertEquals("北京", text(info, R.id.address_province));
        assertEquals("东城区", text(info, R.id.address_city));
        click(info, R.id.submit);

        MainActivity main = next(MainActivity.class);
        assertEquals("Mia", text(main, R.id.user_name));
        JsonObject saved = post("/api/user/info", null, Api.getToken()).getAsJsonObject("data");
        // Submitting the form marks the profile complete on the server.
        assertEquals("1", saved.get("isPerfect").getAsString());
        assertEquals("0", saved.get("sex").getAsString());
        assertEquals("2", saved.get("equipmentOrigin").getAsString());
        assertEquals("北京", saved.get("province").getAsString());
        assertTrue(saved.get("birthday").getAsString().startsWith(TimeKit.today()));

        // Now that the profile is complete, the same login goes straight to the main screen.
        login(PHONE, PASSWORD);
        assertEquals("Mia", text(next(MainActivity.class), R.id.user_name));
    }

    @Test
    public void fieldChecksWrongPasswordImageCodeAndLock() throws Exception {
        // The phone is checked before the password. The second call leaves the phone filled in, so
        // the password check is reached.
        LoginActivity login = login("", PASSWORD);
        assertEquals(str(R.string.input_phone_number), alert());
        login = login(PHONE, "");
        assertEquals(str(R.string.input_password), alert());

        account(PHONE, PASSWORD, true);
        // An unknown phone gets the same message as a wrong password.
        login("13900000000", PASSWORD);
        assertEquals(str(R.string.account_or_password_error), alert());
        // Three wrong passwords, each one answered by the alert. After enter, the password field
        // is emptied.
        for (int i = 0; i < 3; i++) {
            login = login(PHONE, "wrong-password");
            assertEquals(str(R.string.account_or_password_error), alert());
            enter();
            assertEquals("", text(login, R.id.password));
        }
        // After three failures the image code comes first: 9003, then 9004 for a wrong one.
        login(PHONE, "wrong-password");
        // A wrong image code keeps the dialog open.
        assertTrue(imageCode(PHONE, false).isShowing());
        imageCode(PHONE, true);
        // The right image code lets the fourth attempt through, and it fails on the password.
        assertEquals(str(R.string.account_or_password_error), alert());
        login(PHONE, "wrong-password");
        imageCode(PHONE, true);
        // The fifth failure locks the account for some minutes, the right password too.
        login(PHONE, PASSWORD);
        // The lock message should mention 10. The message itself is passed as the failure text, so
        // a failed check shows it.
        assertTrue(alert(), alert().contains("10"));
        // Moving the server clock 11 minutes ahead ends the lock, so the right password works
        // again.
        server.advance(11 * 60 * 1000);
        login(PHONE, PASSWORD);
        next(MainActivity.class);
    }
}
