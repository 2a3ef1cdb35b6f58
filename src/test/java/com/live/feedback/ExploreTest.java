package com.live.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.live.Ui;
import com.live.activity.FeedbackActivity;
import com.live.activity.MainActivity;
import com.live.dialog.SelectFeedbackCategoryDialog;
import com.live.lcb.R;

import org.junit.Test;

public class ExploreTest extends FeedbackBase {
    @Test
    public void main() throws Exception {
        MainActivity m = open(MainActivity.class);
        settle();
        RecyclerView list = m.findViewById(R.id.product_list);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount() + " h " + list.getHeight());
        scrollToEnd(list);
        System.out.println("count " + list.getAdapter().getItemCount());
        scrollToEnd(list);
        System.out.println("count " + list.getAdapter().getItemCount());
        scrollToEnd(list);
        System.out.println("count " + list.getAdapter().getItemCount());
        Ui.tapItem(list, 4);
        Intent i = shadowOf(m).getNextStartedActivity();
        System.out.println(i);
    }

    @Test
    public void send() throws Exception {
        loggedIn();
        MainActivity m = open(MainActivity.class);
        click(m, R.id.feedback_line);
        FeedbackActivity f = next(FeedbackActivity.class);
        settle();
        System.out.println("cat " + text(f, R.id.category));
        click(f, R.id.category);
        SelectFeedbackCategoryDialog d = shown(SelectFeedbackCategoryDialog.class);
        RecyclerView list = d.findViewById(R.id.list);
        System.out.println("rows " + list.getChildCount());
        Ui.tapItem(list, 2);
        System.out.println("cat " + text(f, R.id.category) + " showing " + d.isShowing());
        click(f, R.id.submit);
        System.out.println(alert());
    }
}
