/*
 * Shows a centered dialog that cannot be cancelled and whose layout message has two marker phrases
 * colored and made tappable. Tapping a phrase opens WebViewActivity with a title string and a URL
 * taken from Api. The enter and cancel buttons do not close the dialog themselves. alert() stores
 * a DialogInterface.OnClickListener, and each button tap forwards this dialog and the button's
 * view id to it, so the caller decides what happens and must dismiss the dialog.
 */
package com.live.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.live.activity.WebViewActivity;
import com.live.lcb.R;
import com.live.request.Api;

public class PolicyDialog extends CommonDialog implements View.OnClickListener {

    private TextView mMsg;
    private Button mEnterBtn;
    private Button mCancelBtn;
    /**
     * Set only by alert(); while it is null, button taps do nothing and the dialog stays open.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * These are the values the listener receives as its second argument, so callers compare
     * against them to tell which button was tapped.
     */
    public static final int ENTER_ID = R.id.enter;
    public static final int CANCEL_ID = R.id.cancel;

    public PolicyDialog(Context context) {
        super(context, GRAVITY_CENTER);

        setContentView(R.layout.dialog_policy);

        setDialogWidth(0.8);

        mMsg = findViewById(R.id.msg);
        mEnterBtn = findViewById(R.id.enter);
        mCancelBtn = findViewById(R.id.cancel);

        // The builder starts from the text the layout already put in the view, so the spans below
        // decorate that exact text.
        SpannableStringBuilder style = new SpannableStringBuilder(mMsg.getText());

        String mMsgText = mMsg.getText().toString();
        // Precondition: the layout text must contain both phrases. indexOf returns -1 for a
        // missing phrase, and the span range would then be invalid.
        int termsStart = mMsgText.indexOf("服务协议"), privacyStart = mMsgText.indexOf("隐私政策");

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
        // Each searched phrase is four characters long, so every span covers start to start + 4.
        style.setSpan(foregroundColorSpan, termsStart, termsStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
        style.setSpan(foregroundColorSpan1, privacyStart, privacyStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Code 1 opens the terms page and 2 the privacy page; see TextClick.onClick.
        style.setSpan(new TextClick(1), termsStart, termsStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new TextClick(2), privacyStart, privacyStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan, and the
        // phrases would only be colored.
        mMsg.setMovementMethod(LinkMovementMethod.getInstance());
        mMsg.setText(style);

        // Back and outside taps do not close the dialog, so the two buttons, through the listener,
        // are the only way out.
        setCancelable(false);

        mEnterBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Stores the listener before showing, so a tap that comes right after display is already
     * forwarded.
     */
    public void alert(DialogInterface.OnClickListener listener) {
        this.listener = listener;

        super.show();
    }

    @Override
    public void onClick(View v) {
        if (null != this.listener) {
            this.listener.onClick(PolicyDialog.this, v.getId());
        }
    }

    private class TextClick extends ClickableSpan {
        private int what = 1;

        public TextClick(int what) {
            super();

            this.what = what;
        }

        /**
         * Replaces ClickableSpan's default drawing with only a color change, so the link text is
         * not underlined.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        @Override
        public void onClick(View widget) {
            // Any code other than 1 or 2 does nothing when tapped.
            switch (what) {
                case 1:
                    WebViewActivity.startActivity(mContext, mContext.getResources().getString(R.string.terms_of_service), Api.getUserAgreementUrl());
                    break;
                case 2:
                    WebViewActivity.startActivity(mContext, mContext.getResources().getString(R.string.privacy_policy), Api.getPrivacyPolicyUrl());
                    break;
            }
        }
    }

}
