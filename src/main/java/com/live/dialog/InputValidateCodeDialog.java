/*
 * Bottom dialog that asks for an image verification code. show stores the phone number, loads a
 * fresh code image for it from Api.getImageCodeUrl, clears the input and stores the listener.
 * Tapping the image reloads it, and submit passes the typed text unchanged to
 * InputValidateCodeListener.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.live.lcb.R;
import com.live.request.Api;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InputValidateCodeDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "InputValidateCodeDialog";
    private ImageView mValidateCodeImage;
    private EditText mValidateCode;
    private Button mSubmit;
    private InputValidateCodeListener listener;

    private String mPhone;
    private Handler mHandler = new Handler();


    public InputValidateCodeDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_validate_code);
        // Full width is set first, then setPadding with bottom gravity narrows it to the screen
        // width minus twice dp_5, so the second call decides the final width.
        setDialogWidth(1.0);
        setPadding((int) mContext.getResources().getDimension(R.dimen.dp_5));

        mValidateCodeImage = findViewById(R.id.validate_code_image);
        mValidateCode = findViewById(R.id.validate_code);
        mSubmit = findViewById(R.id.submit);
        mValidateCodeImage.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validate_code_image:
                refreshValidateCodeImage();
                break;
            case R.id.submit:
                if (listener != null) {
                    listener.onSubmit(this, mValidateCode.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public void refreshValidateCodeImage() {
        // Clearing the bitmap first keeps the previous code image from staying visible while the
        // new one loads.
        mValidateCodeImage.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(Api.getImageCodeUrl(mPhone), mValidateCodeImage);
    }

    public void show(InputValidateCodeListener listener, String phone) {
        // mPhone must be set before the refresh, because the image URL is built from it.
        this.mPhone = phone;
        refreshValidateCodeImage();
        // The input is emptied on each showing, so a code typed for an earlier image is not
        // submitted again.
        mValidateCode.setText("");
        this.listener = listener;
        super.show();
    }

    public interface InputValidateCodeListener {
        void onSubmit(Dialog dialog, String code);
    }
}
