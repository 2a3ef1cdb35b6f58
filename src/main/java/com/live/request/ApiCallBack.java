/*
 * Turns the OkHttp outcome of one IApiRequest into an ApiMessage posted as a sticky EventBus
 * event, so a subscriber that registers later still gets it. On a network failure the message
 * carries the IOException. On a response it carries the body as a Bitmap or a string. Any status
 * other than 200 adds a ServerException with that status.
 */
package com.live.request;

import android.graphics.BitmapFactory;

import com.live.event.ApiMessage;
import com.live.exception.ServerException;
import com.live.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ApiCallBack implements Callback {
    public static final String TAG = "ApiCallBack";
    private IApiRequest apiRequest;

    public ApiCallBack(IApiRequest apiRequest){
        this.apiRequest = apiRequest;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        L.d(TAG, "异常："+e.getMessage());
        ApiMessage message = new ApiMessage(apiRequest, e);
        EventBus.getDefault().postSticky(message);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ApiMessage message = new ApiMessage(apiRequest, response);
        MediaType contentType = response.body().contentType();
        // Only an image content type is decoded to a Bitmap, and the response is closed after it.
        // In that branch the response string is never set.
        if(contentType!=null && "image".equals(contentType.type())){
            message.setResponseImage(
                    BitmapFactory.decodeStream(message.getResponse().body().byteStream()));
            response.close();
        }else{
            message.setResponseString(response.body().string());
        }
        // Both branches post the message, and the status decides only whether an exception is
        // attached: a 404 posts the message with ServerException(404).
        if (response.code() == 200) {
            L.d(TAG, "成功：" + message.getResponseString());
            EventBus.getDefault().postSticky(message);
        } else {
            L.d(TAG, "服务器异常：" + message.getResponseString());
            message.setException(new ServerException(response.code()));
            EventBus.getDefault().postSticky(message);
        }
    }
}
