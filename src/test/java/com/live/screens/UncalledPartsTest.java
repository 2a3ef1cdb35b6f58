package com.live.screens;

import static com.live.screens.Screens.open;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.live.Ui;
import com.live.activity.ForgotPasswordActivity2;
import com.live.activity.ForgotPasswordActivity3;
import com.live.adapter.*;
import com.live.chart.MyMarkerView;
import com.live.event.ApiMessage;
import com.live.lcb.R;
import com.live.request.ApiRequestGet;
import com.live.stub.api.ApiServer;
import com.live.view.TemperatureCircle3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The parts that nothing in the app calls yet, called as a screen would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class UncalledPartsTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void forgotPasswordSteps2And3OpenWithTheirLayouts() {
        ForgotPasswordActivity2.startActivity(host);
        assertShows(open(host, ForgotPasswordActivity2.class), R.layout.activity_forgot_password2);
        ForgotPasswordActivity3.startActivity(host);
        assertShows(open(host, ForgotPasswordActivity3.class), R.layout.activity_forgot_password3);
    }

    private static void assertShows(Activity screen, int layout) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        ViewGroup expected = (ViewGroup) LayoutInflater.from(screen).inflate(layout, content, false);
        ViewGroup shown = (ViewGroup) content.getChildAt(0);
        assertEquals(expected.getChildCount(), shown.getChildCount());
        assertEquals(((TextView) expected.getChildAt(0)).getText(), ((TextView) shown.getChildAt(0)).getText());
    }

    @Test
    public void listsShowTheirItems() {
        ListView list = new ListView(host);
        CommonAdapter<String> common = new CommonAdapter<String>(host, R.layout.item_empty_data, new String[]{"a", "b", "c"}) {
            @Override
            public void convert(ViewHolder helper, String item) {
                ((TextView) helper.getConvertView()).setText(item);
            }
        };
        list.setAdapter(common);
        host.setContentView(list);
        Ui.idle();
        assertEquals(Arrays.asList("a", "b", "c"), texts(list));
        View row = common.getView(0, null, list);
        assertSame("a recycled row is filled again", row, common.getView(2, row, list));
        assertEquals("c", ((TextView) row).getText().toString());

        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        RecyMarginDecoration margins = new RecyMarginDecoration(4, 3, 2, 1);
        margins.setFirstMarginTop(9);
        recycler.addItemDecoration(margins);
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
        assertEquals(Arrays.asList("w", "x", "y"), texts(recycler));
        RecyclerView.LayoutManager manager = recycler.getLayoutManager();
        View second = recycler.getChildAt(1);
        assertEquals(9, manager.getTopDecorationHeight(recycler.getChildAt(0)));
        assertEquals(Arrays.asList(4, 3, 2, 1), Arrays.asList(manager.getTopDecorationHeight(second),
                manager.getRightDecorationWidth(second), manager.getBottomDecorationHeight(second), manager.getLeftDecorationWidth(second)));
    }

    private static List<String> texts(ViewGroup parent) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            texts.add(((TextView) parent.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void temperatureCircle3DrawsBothRingsToTheirTemperatures() {
        TemperatureCircle3 circle = new TemperatureCircle3(host);
        circle.layout(0, 0, 300, 300);
        // 25 °C ambient sweeps 202.5° of the outer ring from 12 o'clock, 36.5 °C body 254° of the inner.
        circle.updateTemperature(36.5f, 25f);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        int grey = Color.parseColor("#4D4F59");
        assertNotEquals(grey, bitmap.getPixel(280, 150));
        assertEquals(grey, bitmap.getPixel(20, 150));
        assertNotEquals(grey, bitmap.getPixel(240, 150));
        assertEquals(grey, bitmap.getPixel(60, 150));
    }

    @Test
    public void markerViewShowsTheDayAndValue() {
        MyMarkerView marker = new MyMarkerView(host);
        marker.refreshContent(new Entry(28f, 12.4f), null);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(String.format("%02d月%02d日\n12辆", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                ((TextView) marker.findViewById(R.id.text_no_data_tip)).getText().toString());
        assertEquals(-marker.getHeight(), marker.getOffset().y, 0f);
    }

    /** A GET to the request's path (the API stand-in serves its pages to GET only), posted as ApiRequest's replies are. */
    @Test
    public void apiRequestGetSendsAGetAndPostsTheReply() throws Exception {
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
            Ui.waitFor(() -> EventBus.getDefault().getStickyEvent(ApiMessage.class) != null
                    && EventBus.getDefault().getStickyEvent(ApiMessage.class).getApiRequest() == request);
            ApiMessage reply = EventBus.getDefault().getStickyEvent(ApiMessage.class);
            assertTrue(reply.isSuccess());
            assertTrue(reply.getResponseString().contains("关于我们"));
        } finally {
            server.stop();
        }
    }
}
