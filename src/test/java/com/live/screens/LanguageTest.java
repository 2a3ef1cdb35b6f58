package com.live.screens;

import static com.live.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.live.Ui;
import com.live.activity.LanguageActivity;
import com.live.activity.MainActivity;
import com.live.kit.ShardKit;
import com.live.lcb.Application;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;
import com.live.request.Api;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Language: the drawer's line (the other channel: the top button) opens LanguageActivity with the
 * current language marked; a choice rebuilds the main screen in it, holds after a restart and
 * goes to the server pages as lang. Then the rules of the saved value.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void drawerLineSwitchesTheAppAndTheChoiceHoldsAfterRestart() {
        ActivityController<MainActivity> main = main();
        choose(main, R.id.language_line, R.id.language_english, R.id.language_zhcn);
        assertEquals(Locale.SIMPLIFIED_CHINESE, Application.getConfigLocale(main.get()));
        assertEquals("智能摇篮", productName(main));
        assertTrue(Api.getAboutUrl().endsWith("/about.html?lang=zh_CN"));

        // A restart begins in the system's language (English here); the saved choice is applied again.
        RuntimeEnvironment.setQualifiers("en-rUS");
        ActivityController<MainActivity> restarted = main();
        assertEquals("智能摇篮", productName(restarted));
        choose(restarted, R.id.language_line, R.id.language_zhcn, R.id.language_english);
        assertEquals("Smart Cradle", productName(restarted));
        assertTrue(Api.getPrivacyPolicyUrl().endsWith("/privacyPolicy.html?lang=en"));
    }

    @Test
    public void otherChannelOpensItFromTheTopButton() {
        setChannel(ChannelManager.CHANNEL_OTHER);
        ActivityController<MainActivity> main = main();
        assertEquals(View.GONE, main.get().findViewById(R.id.menu).getVisibility());
        choose(main, R.id.language, R.id.language_english, R.id.language_zhcn);
        assertEquals("智能摇篮", productName(main));
    }

    /** The saved value is a Locale.toString(); with none saved, the system's language decides. */
    @Test
    public void savedValueMapsToItsLocaleAndTheDefaultFollowsTheSystem() {
        assertEquals("en", ShardKit.getLanguage());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("zh_CN", ShardKit.getLanguage());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("en", ShardKit.getLanguage());
        // A value that is neither choice still applies, and the language screen then marks English.
        ShardKit.setLanguage("zh");
        MainActivity main = main().get();
        assertEquals(new Locale("zh"), Application.getConfigLocale(main));
        main.findViewById(R.id.language_line).performClick();
        assertMarked(open(main, LanguageActivity.class), R.id.language_english, R.id.language_zhcn);
    }

    private static void assertMarked(LanguageActivity language, int marked, int other) {
        int blue = language.getResources().getColor(R.color.blue);
        assertEquals(blue, ((Button) language.findViewById(marked)).getCurrentTextColor());
        assertNotEquals(blue, ((Button) language.findViewById(other)).getCurrentTextColor());
    }

    /** Opens the language screen from the main screen, checks the mark, picks, and returns. */
    private static void choose(ActivityController<MainActivity> main, int entry, int marked, int pick) {
        MainActivity before = main.get();
        if (entry == R.id.language_line) {
            before.findViewById(R.id.menu).performClick();
        }
        before.findViewById(entry).performClick();
        ShadowActivity.IntentForResult started = shadowOf(before).getNextStartedActivityForResult();
        assertEquals(LanguageActivity.class.getName(), started.intent.getComponent().getClassName());
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, started.intent).setup().get();
        assertMarked(language, marked, pick);
        language.findViewById(pick).performClick();
        assertTrue(language.isFinishing());
        shadowOf(before).receiveResult(started.intent, shadowOf(language).getResultCode(), null);
        Ui.idle();
        assertNotSame("the main screen is rebuilt", before, main.get());
    }

    private static String productName(ActivityController<MainActivity> main) {
        RecyclerView products = main.get().findViewById(R.id.product_list);
        return products.getLayoutManager().findViewByPosition(0).<android.widget.TextView>findViewById(R.id.product_name).getText().toString();
    }
}
