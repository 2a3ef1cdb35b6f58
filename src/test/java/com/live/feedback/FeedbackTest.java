/*
 * Drives the feedback form, the feedback list and the main product list against a stub API server,
 * and reads back through direct API posts what the server stored. Screens open through show(),
 * which lets onCreate's requests be answered before resume, and later screens are found by next(),
 * which takes the started intents off the application. The token field is set by loggedIn() and
 * read by send() and mine(). The list field is set by each test or by listScreen(), and title(),
 * shows() and scrollToEnd() act on it. send() logs in first when no token is held.
 */
package com.live.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import java.util.Map;

import com.google.gson.JsonArray;
import com.live.Ui;
import com.live.account.AccountBase;
import com.live.activity.FeedbackActivity;
import com.live.activity.FeedbackDescriptionActivity;
import com.live.activity.FeedbackListActivity;
import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.dialog.AlertDialog;
import com.live.dialog.SelectFeedbackCategoryDialog;
import com.live.form.page.QueryFeedbackForm;
import com.live.lcb.Application;
import com.live.lcb.BuildConfig;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;
import com.live.model.Feedback;
import com.live.request.Api;
import com.live.stub.api.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Feedback and the server's products, from the main screen, against the API stand-in. */
public class FeedbackTest extends AccountBase {
    /**
     * The account that loggedIn() registers and that the login screen is filled with.
     */
    static final String PHONE = "13800000002", PASSWORD = "secret123";
    /**
     * The session token used for direct API posts; null until loggedIn() runs.
     */
    String token;
    /**
     * The RecyclerView the row helpers read: a dialog's list, the feedback list or the product
     * list, whichever the test set last.
     */
    RecyclerView list;

    @Test
    public void sendFeedbackWithTheChosenCategory() throws Exception {
        loggedIn();
        FeedbackActivity feedback = feedbackScreen();
        click(feedback, R.id.category);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectFeedbackCategoryDialog && dialog.isShowing());
        list = dialog.findViewById(R.id.list);
        // The form starts with the first category of the dialog's list.
        assertEquals(text(Ui.row(list, 0), R.id.category_name), text(feedback, R.id.category));
        String chosen = text(Ui.row(list, 2), R.id.category_name);
        Ui.tapItem(list, 2);
        assertFalse(dialog.isShowing());
        assertEquals(chosen, text(feedback, R.id.category));

        type(feedback, R.id.description, "It stops");
        // A description without a title is refused with an alert before anything is sent.
        click(feedback, R.id.submit);
        assertEquals(str(R.string.please_input_short_title), alert());
        enter();
        type(feedback, R.id.title, "Stops");
        click(feedback, R.id.submit);
        assertEquals(str(R.string.submit_success_thank_your_feedback), alert());
        enter();
        assertTrue(feedback.isFinishing());
        // The server returns newest first, so item 0 is the feedback just sent.
        JsonArray sent = mine();
        assertEquals("Stops/It stops/" + chosen, field(sent, 0, "title") + "/"
                + field(sent, 0, "description") + "/" + field(sent, 0, "categoryName"));
    }

    @Test
    public void withoutAValidTokenTheScreensLeadToLogin() throws Exception {
        loggedIn();
        Api.cacheToken("");                             // not logged in: the categories ask for it
        FeedbackActivity feedback = feedbackScreen();
        assertEquals(str(R.string.please_submit_after_login), alert());
        loginAndReturn(feedback, PHONE, PASSWORD);
        settle();                                       // the categories come again: pick one, submit
        click(feedback, R.id.category);
        // After login the categories load again, so the dialog's list is filled and row 1 can be
        // picked.
        Ui.tapItem(ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        type(feedback, R.id.title, "Stops");
        type(feedback, R.id.description, "It stops");
        click(feedback, R.id.submit);
        assertEquals(str(R.string.submit_success_thank_your_feedback), alert());
        enter();
        // Login gave the app a new token, which mine() must use to read this account's feedback.
        token = Api.getToken();
        assertEquals(text(feedback, R.id.category), field(mine(), 0, "categoryName"));

        feedback = feedbackScreen();
        post("/api/user/logout", null, Api.getToken());   // the session ends while the form is open
        type(feedback, R.id.title, "Stops");
        type(feedback, R.id.description, "It stops");
        click(feedback, R.id.submit);
        assertEquals(str(R.string.please_submit_after_login), alert());
        // The list screen refuses the ended session too, and its alert's enter leads to the login
        // screen.
        open(FeedbackListActivity.class);
        assertEquals(str(R.string.please_try_after_login), alert());
        enter();
        next(LoginActivity.class);
    }

    @Test
    public void submitWithoutCategoriesLoadsThemAgainFirst() throws Exception {
        server.stop();                                  // the categories fail: the retry is cancelled
        FeedbackActivity feedback = feedbackScreen();
        assertEquals(str(R.string.request_fail_try_late), alert());
        // Cancels the retry that the failed category request offers.
        click(shown(AlertDialog.class), R.id.cancel);
        // A new server is started on the same field, so the account is registered again below.
        server = ApiServer.start();
        loggedIn();
        type(feedback, R.id.title, "Stops");
        type(feedback, R.id.description, "It stops");
        // With no categories loaded, the first submit only loads them and fills the category; the
        // second one sends.
        click(feedback, R.id.submit);
        assertFalse(text(feedback, R.id.category).isEmpty());
        click(feedback, R.id.submit);
        assertEquals(str(R.string.submit_success_thank_your_feedback), alert());
        assertEquals("Stops", field(mine(), 0, "title"));
    }

    @Test
    public void feedbackListPagesNewestFirstUntilNoMoreAndOpensAnItem() throws Exception {
        // Twenty-three items, t1 to t23, go through the API before the screen opens.
        send(1, 23);
        // The reply goes on the item the test later finds as t22, second from the top.
        server.markHandled(22, "Fixed in the next version");
        listScreen();
        JsonArray sent = mine();
        // Pages hold 10 items, and the list adds one footer row.
        assertEquals(10 + 1, list.getAdapter().getItemCount());     // a page and the footer
        assertEquals("t23", title(0));
        assertEquals(time(sent, 0), text(Ui.row(list, 0), R.id.feedback_time));
        // t23 has no reply, so its status is hidden. t22, below it, shows its status.
        assertEquals(View.GONE, shows(0, R.id.feedback_status));
        assertEquals(View.VISIBLE, shows(1, R.id.feedback_status));
        scrollToEnd();
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        // Positions 9 and 10 straddle the page boundary: t14 ends the first page and t13 starts
        // the second.
        assertEquals("t23/t14/t13", title(0) + "/" + title(9) + "/" + title(10));
        scrollToEnd();
        // The third page holds only the last 3 items.
        assertEquals(23 + 1, list.getAdapter().getItemCount());
        assertEquals("t1", title(22));
        scrollToEnd();                                               // the last page: nothing more
        assertEquals(23 + 1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shows(23, R.id.load_finish_line));

        // Row 1 is t22, the item with the reply, so the detail screen shows the reply line.
        Ui.tapItem(list, 1);
        Activity detail = next(FeedbackDescriptionActivity.class);
        assertEquals("t22", text(detail, R.id.feedback_title));
        assertEquals(field(sent, 1, "categoryName"), text(detail, R.id.feedback_category));
        assertEquals(time(sent, 1), text(detail, R.id.feedback_time));
        assertEquals("text 22", text(detail, R.id.feedback_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.feedback_reply_line).getVisibility());
        assertEquals("Fixed in the next version", text(detail, R.id.feedback_reply_description));
        Ui.tapItem(list, 0);
        detail = next(FeedbackDescriptionActivity.class);
        // Row 0 is t23, which has no reply, so the reply line is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.feedback_reply_line).getVisibility());
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPage() throws Exception {
        send(1, 23);
        FeedbackListActivity screen = listScreen();
        scrollToEnd();
        scrollToEnd();
        // t24 is sent after two pages are loaded, so only a refresh can bring it to the top.
        send(24, 24);
        Ui.row(list, 0);
        pullDown(screen.findViewById(R.id.refresh_layout));
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // The refresh reloads from page 1: 10 items and a footer, with t24 first.
        assertEquals("t24", title(0));
        scrollToEnd();                                               // the page count starts again too
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        // With 24 items, page 1 runs from t24 to t15, so position 10 is t14.
        assertEquals("t14", title(10));
    }

    @Test
    public void serverProductsFollowTheBuiltInOnesAndOpenTheirPage() throws Exception {
        // The build flavor is the channel that the manifest meta-data carries.
        assertEquals(BuildConfig.FLAVOR, Application.getMetaData(ChannelManager.CHANNEL));
        assertTrue(ChannelManager.isMaribel());
        // Reads up to 100 server products directly, to compare with the screen.
        JsonArray all = post("/api/product", Map.of("page", 1, "pageSize", 100), null).getAsJsonArray("data");
        MainActivity main = open(MainActivity.class);
        list = main.findViewById(R.id.product_list);
        // The 3 built-in products come first, then one page of 10 server products, then the
        // footer.
        assertEquals(3 + 10 + 1, list.getAdapter().getItemCount());  // built-in, a page, the footer
        assertEquals(str(R.string.blue_product3), text(Ui.row(list, 2), R.id.product_name));
        // Server product rows hide the Bluetooth view that the built-in rows have.
        assertEquals(View.GONE, shows(3, R.id.bluetooth));
        for (int i = 0; i < 10; i++) {
            assertEquals(field(all, i, "title"), text(Ui.row(list, 3 + i), R.id.product_name));
        }
        scrollToEnd();
        assertEquals(3 + 20 + 1, list.getAdapter().getItemCount());
        scrollToEnd();
        scrollToEnd();                                               // the last page: nothing more
        assertEquals(3 + all.size() + 1, list.getAdapter().getItemCount());

        // Row 3 + 11 is server product 11, and a tap opens its jumpUrl in a browser view intent.
        Ui.tapItem(list, 3 + 11);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(field(all, 11, "jumpUrl"), browser.getDataString());
    }

    protected static <T extends Activity> T open(Class<T> type) {
        // Built with the default intent, so the screen starts with no extras.
        return show(Robolectric.buildActivity(type));
    }

    /** The next screen of this type that the app started, opened. */
    protected static <T extends Activity> T next(Class<T> type) {
        // Each intent read here is consumed. Intents of other classes, and ones with no component
        // such as a browser view, are passed over and lost.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                return show(Robolectric.buildActivity(type, i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Creates the screen and lets the requests of its onCreate be answered before it resumes and
     * subscribes, so a reply never lands in the middle of the subscription.
     */
    static <T extends Activity> T show(ActivityController<T> screen) {
        screen.create();
        settle();
        // postCreate gets null because no saved state is restored.
        screen.start().postCreate(null).resume().visible();
        settle();
        return screen.get();
    }

    static FeedbackActivity feedbackScreen() {
        MainActivity main = open(MainActivity.class);
        // The feedback entry sits in the menu that this click opens.
        click(main, R.id.menu);
        click(main, R.id.feedback_line);
        return next(FeedbackActivity.class);
    }

    FeedbackListActivity listScreen() {
        click(feedbackScreen(), R.id.list);
        // The list button of the form starts the list screen, and its RecyclerView becomes the
        // list field.
        FeedbackListActivity screen = next(FeedbackListActivity.class);
        list = screen.findViewById(R.id.list);
        return screen;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String title(int position) {
        return text(Ui.row(list, position), R.id.feedback_title);
    }

    int shows(int position, int id) {
        return Ui.row(list, position).findViewById(id).getVisibility();
    }

    /** A finger drags the list up to its end and lets go. */
    void scrollToEnd() {
        // Starts 5 px above the bottom and moves far past the top, so the list is dragged up
        // beyond its end whatever its height.
        drag(list, list.getHeight() - 5, -100000);
        settle();
    }

    /** A finger pulls the refresh layout down from its top and lets go. */
    static void pullDown(ViewGroup refresh) throws Exception {
        // From 5 px below the top down to 400, far enough to set off the refresh.
        drag(refresh, 5, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so the spinner's view is told that its animation has ended.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Only the children that are not the list, such as the spinner's view, are ended.
            if (!(refresh.getChildAt(i) instanceof RecyclerView)) end.invoke(refresh.getChildAt(i));
        }
        settle();
    }

    /** Down at from, on to to, up there later (too slow for a fling). */
    static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Each step holds the action, its time after the down in ms and its y. From 5 to 400 the
        // finger goes to 55 at 10 ms, to 400 at 20 ms and lifts at 4000 ms, so the lift is too
        // late for a fling.
        float[][] steps = {{MotionEvent.ACTION_DOWN, 0, from}, {MotionEvent.ACTION_MOVE, 10, from + Math.signum(to - from) * 50},
                {MotionEvent.ACTION_MOVE, 20, to}, {MotionEvent.ACTION_UP, 4000, to}};
        for (float[] s : steps) {
            // x is the view's horizontal middle, and the stored action is cast back to an int.
            MotionEvent e = MotionEvent.obtain(t, t + (long) s[1], (int) s[0], view.getWidth() / 2f, s[2], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Registers the account and logs it in: the app holds its token, as after the login screen. */
    void loggedIn() throws Exception {
        token = account(PHONE, PASSWORD, true);
        // The token is stored in the app as well as in the field, so the screens send it too.
        Api.cacheToken(token);
    }

    /** Feedback "t<from>" to "t<to>", sent in that order. */
    void send(int from, int to) throws Exception {
        // Logs in first when no token is held, so send() can be the first call in a test.
        if (token == null) loggedIn();
        for (int i = from; i <= to; i++) {
            Feedback f = new Feedback();
            f.setTitle("t" + i);
            f.setDescription("text " + i);
            // Category ids cycle through 1 to 4: t1 gets 2, t4 gets 1.
            f.setCategoryId(1 + i % 4);
            post("/api/feedback/create", f, token);
        }
    }

    JsonArray mine() throws Exception {
        // A default query form, so the first page comes back, newest first.
        return post("/api/feedback", new QueryFeedbackForm(), token).getAsJsonArray("data");
    }

    /** The server's createTime as the screens show it (same zone on both sides). */
    static String time(JsonArray items, int i) {
        // Keeps the first 19 characters, yyyy-MM-ddTHH:mm:ss, with the T turned into a space.
        return field(items, i, "createTime").substring(0, 19).replace('T', ' ');
    }

    static String field(JsonArray items, int i, String name) {
        // Reads the named member of item i as a string.
        return items.get(i).getAsJsonObject().get(name).getAsString();
    }
}
