/*
 * Drives screens that need neither a server nor a device through Robolectric activity controllers.
 * Each step clicks a view and takes the intent the click started from the shadow activity; open
 * then builds the next screen from that intent. The language choice is checked across a rebuilt
 * main screen and a fresh launch, and a channel value written into the package's metadata changes
 * the main menu. Later tests build adapters, decorations, dialogs, a custom view and a chart
 * marker on a bare host activity. One test sends a real GET to a local server and waits for its
 * sticky EventBus reply. Native graphics give the real text layout and drawing that tapPhrase and
 * the pixel checks rely on.
 */
package com.live.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.graphics.*;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.github.mikephil.charting.data.Entry;
import com.live.Ui;
import com.live.activity.*;
import com.live.adapter.*;
import com.live.chart.MyMarkerView;
import com.live.dialog.AlertDialog;
import com.live.dialog.PolicyDialog;
import com.live.event.ApiMessage;
import com.live.kit.ShardKit;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;
import com.live.request.Api;
import com.live.request.ApiRequestGet;
import com.live.service.BluetoothService;
import com.live.stub.api.ApiServer;
import com.live.view.TemperatureCircle3;

import java.lang.reflect.Type;
import java.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/**
 * The screens that need no server or device, reached from the launcher as a user reaches them:
 * language (then the rules of its saved value), FAQ, contact us, the about, terms and privacy
 * pages; then the parts nothing calls yet. Native graphics: real text layout and drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void languageLineSwitchesTheAppAndTheChoiceHoldsAfterRestart() {
        // A fresh launcher each time main() is called.
        ActivityController<MainActivity> main = main();
        // From the menu's language line: English starts marked and Chinese is picked. choose also
        // checks that the main screen is rebuilt.
        choose(main, R.id.language_line, R.id.language_english, R.id.language_zhcn);
        assertEquals("智能摇篮", productName(main));
        // The API pages carry the saved choice as lang=zh_CN.
        assertTrue(Api.getAboutUrl().endsWith("/about.html?lang=zh_CN"));

        // A restart begins in the system's language (English here); the saved choice is applied again.
        RuntimeEnvironment.setQualifiers("en-rUS");
        ActivityController<MainActivity> restarted = main();
        // The product name is still Chinese, although the qualifiers now say English.
        assertEquals("智能摇篮", productName(restarted));
        // Now Chinese is marked, and English is picked.
        choose(restarted, R.id.language_line, R.id.language_zhcn, R.id.language_english);
        assertEquals("Smart Cradle", productName(restarted));
        assertTrue(Api.getPrivacyPolicyUrl().endsWith("/privacyPolicy.html?lang=en"));
    }

    /** The channel that is not BuildConfig.FLAVOR's: a language button, no feedback entry. */
    @Test
    public void otherChannelHasTheLanguageButtonAndNoFeedbackEntry() {
        // Set before main() builds the launcher, so the launcher is made for this channel.
        setChannel(ChannelManager.CHANNEL_OTHER);
        ActivityController<MainActivity> main = main();
        // The menu button is gone. The language is reached through R.id.language, which choose
        // clicks without opening a menu.
        assertEquals(View.GONE, main.get().findViewById(R.id.menu).getVisibility());
        choose(main, R.id.language, R.id.language_english, R.id.language_zhcn);
        main.get().findViewById(R.id.mb_faq).performClick();
        FAQActivity faq = open(main.get(), FAQActivity.class);
        assertEquals(View.GONE, faq.findViewById(R.id.feedback_line).getVisibility());
        faq.findViewById(R.id.faq_line14).performClick();
        // The answer screen hides the feedback line too.
        assertEquals(View.GONE, open(faq, FAQDetailActivity.class).findViewById(R.id.feedback_line).getVisibility());
    }

    /** The saved value is a Locale.toString(); with none saved, the system's language decides. */
    @Test
    public void savedLanguageMapsToItsLocaleAndTheDefaultFollowsTheSystem() {
        // Nothing is saved, and the default qualifiers are English, so the value is en.
        assertEquals("en", ShardKit.getLanguage());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        // A Chinese locale with another region still maps to zh_CN, and a language that is neither
        // choice falls back to en.
        assertEquals("zh_CN", ShardKit.getLanguage());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("en", ShardKit.getLanguage());
        // A value that is neither choice still applies, and the language screen then marks English.
        ShardKit.setLanguage("zh");
        MainActivity main = main().get();
        // The saved zh is applied to the configuration as it stands.
        assertEquals(new Locale("zh"), com.live.lcb.Application.getConfigLocale(main));
        main.findViewById(R.id.language_line).performClick();
        // zh is not zh_CN, so English is the one marked.
        assertMarked(open(main, LanguageActivity.class), R.id.language_english, R.id.language_zhcn);
    }

    @Test
    public void faqLineAndButtonOpenFourteenQuestionsEachWithItsAnswer() {
        MainActivity main = main().get();
        // The faq entry sits in the menu, so the menu is opened first. started only checks the
        // intent and builds no screen.
        main.findViewById(R.id.menu).performClick();
        main.findViewById(R.id.faq).performClick();
        started(main, FAQActivity.class);
        main.findViewById(R.id.mb_faq).performClick();
        FAQActivity faq = open(main, FAQActivity.class);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.feedback_line).getVisibility());

        Set<String> titles = new HashSet<>();
        FAQDetailActivity detail = null;
        for (int i = 1; i <= 14; i++) {
            // The questions' views are looked up by name, faq_line1 to faq_line14.
            faq.findViewById(faq.getResources().getIdentifier("faq_line" + i, "id", faq.getPackageName())).performClick();
            // Peeks, leaving the intent queued for open to take, so the extras can be compared
            // with what the screen shows.
            Intent answer = shadowOf(faq).peekNextStartedActivity();
            detail = open(faq, FAQDetailActivity.class);
            assertEquals(answer.getStringExtra(FAQDetailActivity.INTENT_DATA_TITLE), text(detail, R.id.title));
            assertEquals(answer.getStringExtra(FAQDetailActivity.INTENT_DATA_DESCRIPTION), text(detail, R.id.detail));
            assertFalse(text(detail, R.id.detail).isEmpty());
            titles.add(text(detail, R.id.title));
        }
        // A set of titles, so any two questions sharing a title would lower the count.
        assertEquals("fourteen different questions", 14, titles.size());
        // The feedback button is checked on the last answer screen and on the list screen.
        detail.findViewById(R.id.feedback).performClick();
        started(detail, FeedbackActivity.class);
        faq.findViewById(R.id.feedback).performClick();
        started(faq, FeedbackActivity.class);
    }

    @Test
    public void contactImagesAndCaptionsCopyIdsAndNumbersOpenTheDialer() {
        MainActivity main = main().get();
        main.findViewById(R.id.menu).performClick();
        main.findViewById(R.id.contact_line).performClick();
        ContactUsActivity contact = open(main, ContactUsActivity.class);
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] views = {R.id.service_qr1, R.id.service_qr1_text, R.id.service_qr2, R.id.service_qr2_text,
                R.id.service_qr3, R.id.service_qr3_text};
        // Each image and its caption copy the same value, hence i / 2 for the expected text and
        // toast.
        String[] copied = {"service_wechat_1", "service_wechat_2", "示例公众号"};
        String[] toasts = {"客服微信号复制成功", "客服微信号复制成功", "公众号名称复制成功"};
        for (int i = 0; i < views.length; i++) {
            // The clipboard is reset first, so a click that copied nothing would fail the check.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            contact.findViewById(views[i]).performClick();
            assertEquals(copied[i / 2], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(toasts[i / 2], ShadowToast.getTextOfLatestToast());
        }
        contact.findViewById(R.id.phone_number1).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000001", dial.getDataString());
        contact.findViewById(R.id.phone_number2).performClick();
        assertEquals("tel:10000000002", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutTermsAndPrivacyOpenTheirPagesAndMoreInformationTheBrowser() {
        MainActivity main = main().get();
        main.findViewById(R.id.menu).performClick();
        main.findViewById(R.id.about_line).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        // The about page loads exactly the URL Api builds for the current language.
        assertEquals(Api.getAboutUrl(), shadowOf((WebView) about.findViewById(R.id.content)).getLastLoadedUrl());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());

        // More information leaves the app with a VIEW intent.
        main.findViewById(R.id.mb_more_info).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.vendor.example", browse.getDataString());

        // The register screen, as a user reaches it: log out, then register.
        main.findViewById(R.id.exit_line).performClick();
        // Confirms the logout dialog, which leads to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        // No phrases are given, so the terms and privacy titles themselves are tapped in the
        // agreement text.
        followLinks(register, register.findViewById(R.id.user_agreement));
    }

    /** Nothing shows PolicyDialog yet; its links and both buttons work when something does. */
    @Test
    public void policyDialogLinksOpenThePagesAndButtonsReachTheListener() {
        MainActivity main = main().get();
        PolicyDialog policy = new PolicyDialog(main);
        List<Integer> clicked = new ArrayList<>();
        // Records the id of each button that reaches the listener.
        policy.alert((dialog, which) -> clicked.add(which));
        // Lets the dialog lay out, so the message has a text layout for tapPhrase.
        Ui.idle();
        // The phrases inside the policy message start their pages from main.
        followLinks(main, policy.findViewById(R.id.msg), "服务协议", "隐私政策");
        policy.findViewById(R.id.enter).performClick();
        policy.findViewById(R.id.cancel).performClick();
        // Enter, then cancel, each passed to the listener in order.
        assertEquals(List.of(R.id.enter, R.id.cancel), clicked);
        assertTrue("closing is left to the listener", policy.isShowing());
    }

    /** Taps terms, then privacy (the phrases, or else the titles): each opens its page, which back closes. */
    private static void followLinks(Activity from, TextView text, String... phrases) {
        String[] titles = {from.getString(R.string.terms_of_service), from.getString(R.string.privacy_policy)};
        // Without phrases, the titles the pages show are tapped.
        phrases = phrases.length > 0 ? phrases : titles;
        String[] urls = {Api.getUserAgreementUrl(), Api.getPrivacyPolicyUrl()};
        // Two passes: terms, then privacy, matching titles and urls by index.
        for (int i = 0; i < 2; i++) {
            tapPhrase(text, phrases[i]);
            // The page is started from the activity that holds the text.
            WebViewActivity page = open(from, WebViewActivity.class);
            assertEquals(titles[i], text(page, R.id.title));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    // ---- the parts that nothing in the app calls yet, called as a screen would call them ----

    @Test
    public void forgotPasswordSteps2And3OpenWithTheirLayouts() {
        Activity host = host();
        // Each step is started through its static starter from a bare host.
        ForgotPasswordActivity2.startActivity(host);
        assertShows(open(host, ForgotPasswordActivity2.class), R.layout.activity_forgot_password2);
        ForgotPasswordActivity3.startActivity(host);
        assertShows(open(host, ForgotPasswordActivity3.class), R.layout.activity_forgot_password3);
    }

    /**
     * Compares the screen's top view with a fresh inflation of the layout by class and child
     * count, which needs no ids.
     */
    private static void assertShows(Activity screen, int layout) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        View expected = LayoutInflater.from(screen).inflate(layout, content, false);
        assertEquals(expected.getClass(), content.getChildAt(0).getClass());
        assertEquals(((ViewGroup) expected).getChildCount(), ((ViewGroup) content.getChildAt(0)).getChildCount());
    }

    @Test
    public void listsShowTheirItems() {
        Activity host = host();
        ListView list = new ListView(host);
        // convert casts the row itself to TextView, as texts() does for every child below.
        CommonAdapter<String> common = new CommonAdapter<String>(host, R.layout.item_empty_data, new String[]{"a", "b", "c"}) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ((TextView) helper.getConvertView()).setText(item);
            }
        };
        list.setAdapter(common);
        host.setContentView(list);
        // Runs the pending layout, so the list has built its rows.
        Ui.idle();
        assertEquals(List.of("a", "b", "c"), texts(list));

        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        // Top, right, bottom and left margins of 4, 3, 2 and 1, with the first item's top raised
        // to 9.
        RecyMarginDecoration margins = new RecyMarginDecoration(4, 3, 2, 1);
        margins.setFirstMarginTop(9);
        recycler.addItemDecoration(margins);
        // A mutable list, because addItem changes it.
        RecyNoEmptyAdapter<String> adapter = new RecyNoEmptyAdapter<String>(host, R.layout.item_empty_data, new ArrayList<>(List.of("x", "y"))) {
            @Override
            public void convert(RecyHolder holder, String s) {
                holder.setText(R.id.text_no_data_tip, s);
            }
        };
        recycler.setAdapter(adapter);
        host.setContentView(recycler);
        Ui.idle();
        adapter.addItem("w");
        Ui.idle();
        // addItem puts the new item first, so w comes before x and y.
        assertEquals(List.of("w", "x", "y"), texts(recycler));
        RecyclerView.LayoutManager manager = recycler.getLayoutManager();
        View second = recycler.getChildAt(1);
        // The first row takes the special top margin of 9.
        assertEquals(9, manager.getTopDecorationHeight(recycler.getChildAt(0)));
        // The second row takes the regular margins, read in top, right, bottom, left order.
        assertEquals(List.of(4, 3, 2, 1), List.of(manager.getTopDecorationHeight(second),
                manager.getRightDecorationWidth(second), manager.getBottomDecorationHeight(second), manager.getLeftDecorationWidth(second)));
    }

    @Test
    public void gridPlaceholderMadeTwiceLeavesTheSpansToTheItems() {
        Activity host = host();
        RecyclerView grid = new RecyclerView(host);
        GridLayoutManager manager = new GridLayoutManager(host, 2);
        grid.setLayoutManager(manager);
        RecyAdapter<String> adapter = emptyAdapter(host);
        // The same view type 1 is created twice before any item exists.
        adapter.onCreateViewHolder(grid, 1);
        adapter.onCreateViewHolder(grid, 1);
        adapter.addItem("a");
        // After an item arrives, position 0 must take one of the two spans.
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(0));
    }

    /** The placeholder row stays one row: the first item added and the last removed change it. */
    @Test
    public void recyAdapterAnnouncesAsManyRowsAsItCounts() {
        RecyAdapter<String> adapter = emptyAdapter(host());
        // A one-element array, so the anonymous observer can change the count.
        int[] announced = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }
        });
        adapter.addItem("a");
        // The announced inserts must match the count after the first item replaces the placeholder
        // row.
        assertEquals(adapter.getItemCount(), announced[0]);
        adapter.removeItem(0);
        // The same holds after the last item is removed.
        assertEquals(adapter.getItemCount(), announced[0]);
    }

    private static RecyAdapter<String> emptyAdapter(Activity host) {
        return new RecyAdapter<String>(host, R.layout.item_empty_data, new ArrayList<>()) {
            @Override
            public void convert(RecyHolder holder, String s) {
            }
        };
    }

    /** Nothing calls confirm(msg) yet: its buttons close it, and an earlier alert's listener is gone. */
    @Test
    public void confirmWithOnlyAMessageClosesOnEnter() {
        AlertDialog dialog = new AlertDialog(host());
        List<Integer> clicked = new ArrayList<>();
        // The listener given to alert must not survive the confirm that follows.
        dialog.alert("a", (d, which) -> clicked.add(which));
        dialog.confirm("b");
        dialog.findViewById(R.id.enter).performClick();
        // Enter closes the dialog, and the empty list shows the earlier listener was not called.
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), clicked);
    }

    private static List<String> texts(ViewGroup parent) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Every child is cast to TextView, so the rows must be text views themselves.
            texts.add(((TextView) parent.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void temperatureCircle3DrawsBothRingsToTheirTemperatures() {
        Activity host = host();
        TemperatureCircle3 circle = new TemperatureCircle3(host);
        // Laid out at 300 × 300 directly, with no parent, so draw has a size to work with.
        circle.layout(0, 0, 300, 300);
        // 25 °C ambient sweeps 202.5° of the outer ring from 12 o'clock, 36.5 °C body 254° of the inner.
        circle.updateTemperature(36.5f, 25f);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        int grey = Color.parseColor("#4D4F59");
        // y 150 is the middle line. x 280 and 20 lie on the outer ring at 3 and 9 o'clock (90° and
        // 270° clockwise), and x 240 and 60 on the inner ring. 202.5° and 254° both pass 90° but
        // stop short of 270°, so those pixels keep the grey track.
        assertNotEquals(grey, bitmap.getPixel(280, 150));
        assertEquals(grey, bitmap.getPixel(20, 150));
        assertNotEquals(grey, bitmap.getPixel(240, 150));
        assertEquals(grey, bitmap.getPixel(60, 150));
    }

    @Test
    public void markerViewShowsTheDayAndValue() {
        Activity host = host();
        MyMarkerView marker = new MyMarkerView(host);
        // With x 28, the marker shows the date two days before today; y 12.4 is shown as 12.
        marker.refreshContent(new Entry(28f, 12.4f), null);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(String.format("%02d月%02d日\n12辆", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                ((TextView) marker.findViewById(R.id.text_no_data_tip)).getText().toString());
    }

    /** The API stand-in serves its pages to GET only. */
    @Test
    public void apiRequestGetSendsAGetAndPostsTheReply() throws Exception {
        // Stopped in finally, so a failing assertion does not leave the server running.
        ApiServer server = ApiServer.start();
        try {
            ApiRequestGet request = new ApiRequestGet() {
                @Override
                public Type getJsonType() {
                    return String.class;
                }

                @Override
                public String getPath() {
                    return "/about.html?lang=zh_CN";
                }
            }.enqueue();
            // Waits for a sticky message that belongs to this request, since a sticky event from
            // earlier work could already be there.
            Ui.waitFor(() -> EventBus.getDefault().getStickyEvent(ApiMessage.class) != null
                    && EventBus.getDefault().getStickyEvent(ApiMessage.class).getApiRequest() == request);
            ApiMessage reply = EventBus.getDefault().getStickyEvent(ApiMessage.class);
            assertTrue(reply.isSuccess());
            // The reply body holds the about page's heading.
            assertTrue(reply.getResponseString().contains("关于我们"));
        } finally {
            server.stop();
        }
    }

    // ---- shared steps ----

    private static Activity host() {
        // A bare activity for building views and dialogs outside any app screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }


    private static void assertMarked(LanguageActivity language, int marked, int other) {
        // The current language is marked with the blue text colour, and the other is not.
        int blue = language.getResources().getColor(R.color.blue);
        assertEquals(blue, ((Button) language.findViewById(marked)).getCurrentTextColor());
        assertNotEquals(blue, ((Button) language.findViewById(other)).getCurrentTextColor());
    }

    /** Opens the language screen from the main screen, checks the mark, picks, and returns. */
    private static void choose(ActivityController<MainActivity> main, int entry, int marked, int pick) {
        MainActivity before = main.get();
        // Only the menu's language line needs the menu opened first.
        if (entry == R.id.language_line) {
            before.findViewById(R.id.menu).performClick();
        }
        before.findViewById(entry).performClick();
        // The language screen is started for a result.
        ShadowActivity.IntentForResult started = shadowOf(before).getNextStartedActivityForResult();
        assertEquals(LanguageActivity.class.getName(), started.intent.getComponent().getClassName());
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, started.intent).setup().get();
        assertMarked(language, marked, pick);
        language.findViewById(pick).performClick();
        assertTrue(language.isFinishing());
        // Passes the language screen's result code back to main by hand, which leads main to
        // rebuild itself.
        shadowOf(before).receiveResult(started.intent, shadowOf(language).getResultCode(), null);
        Ui.idle();
        // The controller now holds a new instance, so later reads see the new language.
        assertNotSame("the main screen is rebuilt", before, main.get());
    }

    private static String productName(ActivityController<MainActivity> main) {
        RecyclerView products = main.get().findViewById(R.id.product_list);
        // The name on the first product row of the list.
        return ((TextView) products.getLayoutManager().findViewByPosition(0).findViewById(R.id.product_name)).getText().toString();
    }

    /** The launcher, as the system starts it. */
    static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The intent that the last click started, checked to open the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        // Consumes the next started intent, so each call checks a new one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Builds the screen from the very intent the click started, keeping its extras.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value ChannelManager reads, as another build's manifest would give it. */
    static void setChannel(String channel) {
        // Written into the package's own metadata, which ChannelManager reads by the CHANNEL key.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString(ChannelManager.CHANNEL, channel);
    }

    /** Taps the middle of the phrase inside the text (down, then up), as a finger would. */
    static void tapPhrase(TextView view, String phrase) {
        // The character in the middle of the phrase.
        int offset = view.getText().toString().indexOf(phrase) + phrase.length() / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // That character's position in the layout, moved by the padding to view coordinates; y is
        // the middle of its line.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap queued, such as a started activity.
        Ui.idle();
    }
}
