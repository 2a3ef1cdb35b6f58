/*
 * Drives the two-step password reset on ForgotPasswordActivity1: the phone first, then a
 * four-digit SMS code, then the new password twice. The codes come from the server's record
 * through smsCode(1, phone), where kind 1 is the reset code and registration uses 0. Each step is
 * checked by which line of the screen becomes visible and by the alert text it shows. After a
 * reset, logins through the real login screen prove which password holds.
 */
package com.live.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.live.activity.ForgotPasswordActivity1;
import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.lcb.R;

import org.junit.Test;

public class ForgotPasswordTest extends AccountBase {
    /**
     * The box ids run in digit order. typeCode writes the i-th digit into BOXES[i].
     */
    private static final int[] BOXES = {R.id.validate_code1, R.id.validate_code2, R.id.validate_code3, R.id.validate_code4};

    /**
     * Opens a new screen on each call, so any earlier screen's state never carries over.
     */
    private ForgotPasswordActivity1 askCode(String phone) {
        ForgotPasswordActivity1 forgot = open(ForgotPasswordActivity1.class);
        type(forgot, R.id.phone_number, phone);
        click(forgot, R.id.submit);
        return forgot;
    }

    /** Types the code one box at a time, as the boxes take it; the fourth digit sends it. */
    private static void typeCode(ForgotPasswordActivity1 forgot, String code) {
        // type does not settle, so the settle after the loop is what waits for the request that
        // the fourth box sends. The code must have at least four characters; otherwise substring
        // throws.
        for (int i = 0; i < 4; i++) type(forgot, BOXES[i], code.substring(i, i + 1));
        settle();
    }

    /**
     * Fills both password fields and submits. click settles, so the reply has been handled when it
     * returns.
     */
    private static void newPassword(ForgotPasswordActivity1 forgot, String password, String repassword) {
        type(forgot, R.id.password, password);
        type(forgot, R.id.repassword, repassword);
        click(forgot, R.id.submit);
    }

    @Test
    public void resetThenNewPasswordLogsInAndOldDoesNot() throws Exception {
        account(PHONE, PASSWORD, true);
        click(open(LoginActivity.class), R.id.forgot_password);
        ForgotPasswordActivity1 forgot = next(ForgotPasswordActivity1.class);
        type(forgot, R.id.phone_number, PHONE);
        click(forgot, R.id.submit);
        // The phone was accepted and a code was sent, so the code line is now showing.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.input_validate_line).getVisibility());
        typeCode(forgot, server.smsCode(1, PHONE));
        // The right code opens the new-password line.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.input_password_line).getVisibility());
        newPassword(forgot, "short", "short");
        assertEquals(str(R.string.input_password_length_8_16), alert());
        newPassword(forgot, "newsecret1", "newsecret2");
        assertEquals(str(R.string.the_two_passwords_are_inconsistent), alert());
        newPassword(forgot, "newsecret1", "newsecret1");
        assertEquals(str(R.string.password_reset_success_please_login), alert());
        enter();
        // Pressing enter on the success alert closes the reset screen.
        assertTrue(forgot.isFinishing());

        login(PHONE, PASSWORD);
        // The old password is refused after the reset, and the new one below reaches the main
        // screen.
        assertEquals(str(R.string.account_or_password_error), alert());
        login(PHONE, "newsecret1");
        next(MainActivity.class);
    }

    @Test
    public void unknownPhoneWrongCodeAndExpiredToken() throws Exception {
        askCode("1380000");
        // A seven-digit number is refused on the screen, before any request is made.
        assertEquals(str(R.string.input_phone_number), alert());
        askCode("13900000000");                       // 9006
        assertEquals(str(R.string.account_not_register_please_goto_register), alert());

        account(PHONE, PASSWORD, false);
        ForgotPasswordActivity1 forgot = askCode(PHONE);
        String code = server.smsCode(1, PHONE);
        // Picks a code that differs from the real one: 4321 if the real code is 1234, otherwise
        // 1234.
        typeCode(forgot, code.equals("1234") ? "4321" : "1234");   // 9007
        assertEquals(str(R.string.verification_code_error), alert());
        enter();
        // After a wrong code, the boxes are cleared for a second try.
        assertEquals("", text(forgot, R.id.validate_code1));
        typeCode(forgot, code);
        // Once the right code is used, the server no longer holds it, so it works only once.
        assertNull(server.smsCode(1, PHONE));

        server.advance(11 * 60 * 1000);               // the token expires: 9008, back for a new code
        newPassword(forgot, "newsecret1", "newsecret1");
        assertEquals(str(R.string.verification_code_expired_please_get_again), alert());
        enter();
        // Back on the code line after expiry, and the non-null check below shows that the server
        // has issued a new code.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.input_validate_line).getVisibility());
        assertNotNull(server.smsCode(1, PHONE));
    }
}
