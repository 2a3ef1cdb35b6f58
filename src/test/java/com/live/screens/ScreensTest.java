package com.live.screens;

import static com.live.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.live.Ui;
import com.live.activity.*;
import com.live.dialog.PolicyDialog;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;
import com.live.request.Api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that need no server or device, reached from the launcher: FAQ, contact us, and the
 * about, terms and privacy pages (native graphics: real text layout, so a tap lands on its phrase).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void faqLineAndButtonOpenFourteenQuestionsEachWithItsAnswer() {
        MainActivity main = main().get();
        main.findViewById(R.id.menu).performClick();
        main.findViewById(R.id.faq).performClick();
        started(main, FAQActivity.class);
        main.findViewById(R.id.mb_faq).performClick();
        FAQActivity faq = open(main, FAQActivity.class);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.feedback_line).getVisibility());

        Set<String> titles = new HashSet<>();
        FAQDetailActivity detail = null;
        for (int i = 1; i <= 14; i++) {
            faq.findViewById(faq.getResources().getIdentifier("faq_line" + i, "id", faq.getPackageName())).performClick();
            Intent answer = shadowOf(faq).peekNextStartedActivity();
            detail = open(faq, FAQDetailActivity.class);
            assertEquals(answer.getStringExtra(FAQDetailActivity.INTENT_DATA_TITLE), text(detail, R.id.title));
            assertEquals(answer.getStringExtra(FAQDetailActivity.INTENT_DATA_DESCRIPTION), text(detail, R.id.detail));
            assertFalse(text(detail, R.id.detail).isEmpty());
            titles.add(text(detail, R.id.title));
        }
        assertEquals("fourteen different questions", 14, titles.size());
        detail.findViewById(R.id.feedback).performClick();
        started(detail, FeedbackActivity.class);
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        faq.findViewById(R.id.feedback).performClick();
        started(faq, FeedbackActivity.class);
    }

    @Test
    public void feedbackEntryIsOnlyForTheFlavorsChannel() {
        setChannel(ChannelManager.CHANNEL_OTHER);
        MainActivity main = main().get();
        main.findViewById(R.id.mb_faq).performClick();
        FAQActivity faq = open(main, FAQActivity.class);
        assertEquals(View.GONE, faq.findViewById(R.id.feedback_line).getVisibility());
        faq.findViewById(R.id.faq_line14).performClick();
        assertEquals(View.GONE, open(faq, FAQDetailActivity.class).findViewById(R.id.feedback_line).getVisibility());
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
        String[] copied = {"service_wechat_1", "service_wechat_2", "示例公众号"};
        String[] toasts = {"客服微信号复制成功", "客服微信号复制成功", "公众号名称复制成功"};
        for (int i = 0; i < views.length; i++) {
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
        assertEquals(Api.getAboutUrl(), shadowOf((WebView) about.findViewById(R.id.content)).getLastLoadedUrl());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());

        main.findViewById(R.id.mb_more_info).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.vendor.example", browse.getDataString());

        // The register screen, as a user reaches it: log out, then register.
        main.findViewById(R.id.exit_line).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        followLinks(register, register.findViewById(R.id.user_agreement),
                register.getString(R.string.terms_of_service), register.getString(R.string.privacy_policy));
    }

    /** Nothing shows PolicyDialog yet; its links and both buttons work when something does. */
    @Test
    public void policyDialogLinksOpenThePagesAndButtonsReachTheListener() {
        MainActivity main = main().get();
        PolicyDialog policy = new PolicyDialog(main);
        List<Integer> clicked = new ArrayList<>();
        policy.alert((dialog, which) -> clicked.add(which));
        Ui.idle();
        followLinks(main, policy.findViewById(R.id.msg), "服务协议", "隐私政策");
        policy.findViewById(R.id.enter).performClick();
        policy.findViewById(R.id.cancel).performClick();
        assertEquals(List.of(R.id.enter, R.id.cancel), clicked);
        assertTrue("closing is left to the listener", policy.isShowing());
    }

    /** Taps terms, then privacy: each opens its page with its title, and back closes it. */
    private static void followLinks(Activity from, TextView text, String terms, String privacy) {
        String[] phrases = {terms, privacy};
        String[] titles = {from.getString(R.string.terms_of_service), from.getString(R.string.privacy_policy)};
        String[] urls = {Api.getUserAgreementUrl(), Api.getPrivacyPolicyUrl()};
        for (int i = 0; i < 2; i++) {
            tapPhrase(text, phrases[i]);
            WebViewActivity page = open(from, WebViewActivity.class);
            assertEquals(titles[i], text(page, R.id.title));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
