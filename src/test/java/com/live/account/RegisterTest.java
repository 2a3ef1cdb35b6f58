/*
 * Covers registration on RegisterActivity against the test server: asking for the SMS code,
 * filling the form, and the checks that refuse it. The tests read the code the server issued
 * through smsCode(0, phone), where kind 0 is the registration code. The happy path ends with a
 * direct /api/login post, which proves the account exists. The error tests cover checks done on
 * the screen, replies for an already-registered phone or a wrong code, and the image code the
 * server asks for when codes are requested again.
 */
package com.live.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.live.activity.LoginActivity;
import com.live.activity.RegisterActivity;
import com.live.form.LoginForm;
import com.live.kit.SignKit;
import com.live.lcb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AccountBase {

    /**
     * Opens a new screen on each call and fills every field. It does not submit; the caller
     * clicks.
     */
    private RegisterActivity fill(String phone, String code, String password, String repassword, boolean agree) {
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.phone_number, phone);
        type(reg, R.id.validate_code, code);
        type(reg, R.id.password, password);
        type(reg, R.id.repassword, repassword);
        ((CheckBox) reg.findViewById(R.id.user_agreement_checkbox)).setChecked(agree);
        return reg;
    }

    @Test
    public void registerWithPrintedSmsCode() throws Exception {
        click(open(LoginActivity.class), R.id.register);
        RegisterActivity reg = next(RegisterActivity.class);
        type(reg, R.id.phone_number, PHONE);
        click(reg, R.id.get_validate_code);
        assertEquals(str(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // After sending, the button shows a countdown of 60 or 50-something seconds, depending on
        // whether a tick has passed, and it cannot be tapped.
        assertTrue(text(reg, R.id.get_validate_code).matches("60|5\\d"));
        assertFalse(reg.findViewById(R.id.get_validate_code).isClickable());

        // The code typed is the one the server recorded for this phone.
        type(reg, R.id.validate_code, server.smsCode(0, PHONE));
        type(reg, R.id.password, PASSWORD);
        type(reg, R.id.repassword, PASSWORD);
        ((CheckBox) reg.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        click(reg, R.id.register);
        assertEquals(str(R.string.register_success_please_login), alert());
        enter();
        assertTrue(reg.isFinishing());
        // A direct login with the SignKit-hashed password gets code 0, so the account was stored
        // with that password.
        assertEquals(0, post("/api/login", new LoginForm(PHONE, SignKit.password(PASSWORD)), null).get("code").getAsInt());
    }

    @Test
    public void fieldChecksShowTheirText() {
        // Columns are phone, code, password, repeat, agreement ("1" means ticked) and the expected
        // string resource id as text. Each row breaks exactly one rule: a ten-digit phone, a
        // three-digit code, a password too short, an empty repeat, a repeat that differs, and the
        // agreement left unticked.
        String[][] cases = {
                {"1380000000", "1234", PASSWORD, PASSWORD, "1", "" + R.string.input_phone_number},
                {PHONE, "123", PASSWORD, PASSWORD, "1", "" + R.string.input_validate_code},
                {PHONE, "1234", "short", "short", "1", "" + R.string.input_password_length_8_16},
                {PHONE, "1234", PASSWORD, "", "1", "" + R.string.input_repassword},
                {PHONE, "1234", PASSWORD, PASSWORD + "x", "1", "" + R.string.the_two_passwords_are_inconsistent},
                {PHONE, "1234", PASSWORD, PASSWORD, "0", "" + R.string.read_and_agree_useragreement}};
        for (String[] c : cases) {
            RegisterActivity reg = fill(c[0], c[1], c[2], c[3], "1".equals(c[4]));
            click(reg, R.id.register);
            assertEquals(str(Integer.parseInt(c[5])), alert());
        }
        // Asking for a code with a malformed ten-digit phone is refused with the same phone
        // message.
        RegisterActivity reg = fill("2380000000", "", "", "", false);
        click(reg, R.id.get_validate_code);
        assertEquals(str(R.string.input_phone_number), alert());
    }

    @Test
    public void registeredPhoneWrongCodeAndImageCode() throws Exception {
        account(PHONE, PASSWORD, false);
        RegisterActivity reg = fill(PHONE, "1234", PASSWORD, PASSWORD, true);
        click(reg, R.id.get_validate_code);          // 9005
        assertEquals(str(R.string.this_account_has_been_registered), alert());
        // Registering the phone also fails, with the same message as asking for a code.
        click(reg, R.id.register);
        assertEquals(str(R.string.this_account_has_been_registered), alert());

        String phone = "13800000002";
        reg = fill(phone, "", PASSWORD, PASSWORD, true);
        click(reg, R.id.get_validate_code);
        String code = server.smsCode(0, phone);
        // Picks a code that differs from the real one: 4321 if the real code is 1234, otherwise
        // 1234.
        type(reg, R.id.validate_code, code.equals("1234") ? "4321" : "1234");
        click(reg, R.id.register);                    // 9007
        assertEquals(str(R.string.verification_code_error), alert());

        // Asked again from a new screen within a minute: the image code first (9003), a wrong one (9004).
        reg = fill(phone, "", PASSWORD, PASSWORD, true);
        click(reg, R.id.get_validate_code);
        assertTrue(imageCode(phone, false).isShowing());
        // While the image code is wrong, the server keeps the earlier SMS code and issues no new
        // one.
        assertEquals(code, server.smsCode(0, phone));
        // Clears earlier toasts so the send_success check below can only come from this request.
        ShadowToast.reset();
        // The right image code closes the dialog and sends the SMS.
        assertFalse(imageCode(phone, true).isShowing());
        assertEquals(str(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }
}
