package com.live.feedback;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.live.Ui;
import com.live.activity.FeedbackListActivity;
import com.live.lcb.R;
import com.live.model.Feedback;

import org.junit.Test;

public class FeedbackListTest extends FeedbackBase {
    @Test
    public void explore() throws Exception {
        String token = loggedIn();
        for (int i = 1; i <= 23; i++) {
            Feedback f = new Feedback();
            f.setTitle("t" + i);
            f.setDescription("d" + i);
            f.setCategoryId(1 + i % 4);
            post("/api/feedback/create", f, token);
        }
        FeedbackListActivity a = open(FeedbackListActivity.class);
        settle();
        RecyclerView list = a.findViewById(R.id.list);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        System.out.println(((TextView) Ui.row(list, 0).findViewById(R.id.feedback_title)).getText());
        scrollToEnd(list);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        System.out.println(((TextView) Ui.row(list, 0).findViewById(R.id.feedback_title)).getText());
        scrollToEnd(list);
        System.out.println("count " + list.getAdapter().getItemCount());
        scrollToEnd(list);
        System.out.println("count " + list.getAdapter().getItemCount());
        Feedback f = new Feedback();
        f.setTitle("t24");
        post("/api/feedback/create", f, token);
        Ui.row(list, 0);
        pullDown(a.findViewById(R.id.refresh_layout));
        System.out.println("refreshing " + ((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.refresh_layout)).isRefreshing() + " canUp " + list.canScrollVertically(-1));
        System.out.println("count " + list.getAdapter().getItemCount());
        System.out.println(((TextView) Ui.row(list, 0).findViewById(R.id.feedback_title)).getText());
    }
}
