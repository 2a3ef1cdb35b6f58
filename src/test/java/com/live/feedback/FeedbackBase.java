package com.live.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.Ui;
import com.live.dialog.AlertDialog;
import com.live.form.LoginForm;
import com.live.form.RegisterForm;
import com.live.form.VerificationForm;
import com.live.kit.SignKit;
import com.live.lcb.R;
import com.live.request.Api;
import com.live.request.ApiRequest;
import com.live.service.BluetoothService;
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

import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Feedback and product screens against the API stand-in, started as the account tests start it
 * (see com.live.account.AccountBase): a user's taps and scrolls, and waits for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedbackBase {
    static final String PHONE = "13800000002";
    static final String PASSWORD = "secret123";
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        EventBus.getDefault().removeAllStickyEvents();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.setupService(BluetoothService.class).onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The screen the app started last of this type, opened as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, i).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Waits until every request sent is answered and its reply handled on the main thread. */
    static void settle() {
        Dispatcher d = Api.HTTP_CLIENT.dispatcher();
        do {
            Ui.waitFor(() -> d.runningCallsCount() == 0);
            Ui.idle();
        } while (d.runningCallsCount() > 0);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The dialog of the type that showed last and still shows. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shows");
    }

    static String alert() {
        return ((TextView) shown(AlertDialog.class).findViewById(R.id.msg)).getText().toString();
    }

    static void enter() {
        shown(AlertDialog.class).findViewById(R.id.enter).performClick();
        settle();
    }

    /** A finger drags the list to its end and lets go; the list then settles. */
    static void scrollToEnd(RecyclerView list) {
        drag(list, list.getHeight() - 5, -100000);
        settle();
    }

    /** Down at from, a slow move to to, and up there (too slow for a fling). */
    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        MotionEvent[] drag = {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, from + Math.signum(to - from) * 50, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0),
                MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0),
                MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, x, to, 0)};
        for (MotionEvent e : drag) {
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** A finger pulls the refresh layout down from its top and lets go; the spinner settles. */
    static void pullDown(ViewGroup refresh) throws Exception {
        drag(refresh, 5, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so the spinner's view is told that its animation has ended.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getAnimation() != null) end.invoke(refresh.getChildAt(i));
        }
        settle();
    }

    /** Posts a form to the stand-in as the app does, outside the screens. */
    static JsonObject post(String path, Object form, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(String.format(Api.URL_FORMAT, path)).post(RequestBody.create(
                ApiRequest.JSON, new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(form)));
        if (token != null) b.header("token", token);
        try (Response r = Api.HTTP_CLIENT.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** Registers the account and logs it in as the login screen would: its token is the app's. */
    String loggedIn() throws Exception {
        post("/api/verification", new VerificationForm(0, PHONE), null);
        post("/api/register", new RegisterForm(PHONE, SignKit.password(PASSWORD), server.smsCode(0, PHONE)), null);
        String token = post("/api/login", new LoginForm(PHONE, SignKit.password(PASSWORD)), null)
                .getAsJsonObject("data").get("id").getAsString();
        Api.cacheToken(token);
        return token;
    }
}
