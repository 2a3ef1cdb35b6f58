package com.live.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.activity.LoginActivity;
import com.live.Ui;
import com.live.dialog.AlertDialog;
import com.live.dialog.InputValidateCodeDialog;
import com.live.form.LoginForm;
import com.live.form.RegisterForm;
import com.live.form.VerificationForm;
import com.live.kit.SignKit;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.UserAccount;
import com.live.request.Api;
import com.live.request.ApiRequest;
import com.live.stub.api.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Account screens against the API stand-in: a user's taps and typing, the SMS and image codes
 * read as the stand-in prints them, and waits for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountBase {
    static final String PHONE = "13800000001";
    static final String PASSWORD = "secret123";
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * A reply still in flight would be posted to the main looper after the test and dropped when
     * Robolectric resets it, leaving EventBus's main-thread poster waiting for good.
     */
    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The screen the app started last of this type, opened as the system would. */
    protected static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, i).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    /** Waits until every request sent is answered and its reply handled on the main thread. */
    protected static void settle() {
        Dispatcher d = Api.HTTP_CLIENT.dispatcher();
        do {
            Ui.waitFor(() -> d.runningCallsCount() == 0);
            Ui.idle();
        } while (d.runningCallsCount() > 0);
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The dialog of the type that showed last and still shows. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shows");
    }

    /** The message of the alert now showing. */
    protected static String alert() {
        return ((TextView) shown(AlertDialog.class).findViewById(R.id.msg)).getText().toString();
    }

    protected static void enter() {
        click(shown(AlertDialog.class), R.id.enter);
    }

    /** Types the image code the stand-in printed for the phone, or a wrong one, and submits it. */
    protected InputValidateCodeDialog imageCode(String phone, boolean right) {
        Ui.waitFor(() -> server.imageCode(phone) != null);
        int code = Integer.parseInt(server.imageCode(phone));
        InputValidateCodeDialog d = shown(InputValidateCodeDialog.class);
        ((EditText) d.findViewById(R.id.validate_code)).setText(String.format("%04d", right ? code : (code + 1) % 10000));
        click(d, R.id.submit);
        return d;
    }

    protected static LoginActivity login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /** Answers the 9002 dialog: logs in on the login screen it opens, and the result goes back to the screen. */
    protected static void loginAndReturn(Activity from, String phone, String password) {
        enter();
        loginForResult(from, phone, password);
        assertEquals(str(R.string.login_successful), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in on the login screen that the screen opened for a result, and the result goes back to it. */
    protected static void loginForResult(Activity from, String phone, String password) {
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        assertTrue(login.isFinishing());
        shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
    }

    /** Posts a form to the stand-in as the app does, outside the screens. */
    protected static JsonObject post(String path, Object form, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(String.format(Api.URL_FORMAT, path)).post(RequestBody.create(
                ApiRequest.JSON, new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(form)));
        if (token != null) b.header("token", token);
        try (Response r = Api.HTTP_CLIENT.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** A registered account; with a completed profile (name Lily) when perfect. Returns its token then. */
    protected String account(String phone, String password, boolean perfect) throws Exception {
        post("/api/verification", new VerificationForm(0, phone), null);
        post("/api/register", new RegisterForm(phone, SignKit.password(password), server.smsCode(0, phone)), null);
        if (!perfect) return null;
        String token = post("/api/login", new LoginForm(phone, SignKit.password(password)), null)
                .getAsJsonObject("data").get("id").getAsString();
        profile(token, "Lily");
        return token;
    }

    protected static void profile(String token, String name) throws Exception {
        UserAccount a = new UserAccount();
        a.setName(name);
        a.setSex("0");
        a.setBirthday(TimeKit.parse2Date("2023-05-06"));
        a.setWeight(7);
        a.setProvince("上海");
        a.setCity("徐汇区");
        post("/api/user/updateInfo", a, token);
    }
}
