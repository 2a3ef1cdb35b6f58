/*
 * Runs the app under Robolectric, starting from the launcher activity that the manifest resolves
 * to. It checks that the start screen shows two slider pages, the first three product names in
 * order, and the drawer menu in place of the language button. It then taps the second product and
 * picks the detail activity out of the started intents. Last, it starts that activity from the
 * same intent and checks that it shows the product's name.
 */
package com.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.live.activity.ProductDetailActivity;
import com.live.lcb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher that the manifest names, as the system would open it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsProductsAndOpensDetailOfUnconnectedProduct() throws Exception {
        // Limiting the intent to the app's own package means only its launcher activity can
        // resolve.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull("the manifest names a launcher", info);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup takes the activity through create, start and resume before the views are read.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        Ui.idle();
        ViewPager slider = main.findViewById(R.id.slider_page);
        assertEquals(2, slider.getAdapter().getCount());
        RecyclerView products = main.findViewById(R.id.product_list);
        int[] titles = {R.string.blue_product1, R.string.blue_product2, R.string.blue_product3};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]),
                    ((TextView) Ui.row(products, i).findViewById(R.id.product_name)).getText().toString());
        }
        // BuildConfig.FLAVOR's channel shows the drawer menu, not the language button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.language).getVisibility());

        // Index 1 is the second row, matching blue_product2 checked on the detail screen.
        Ui.tapItem(products, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Started intents are taken one at a time in order, skipping the others until the detail
        // activity turns up or the queue is empty.
        while (next != null && !ProductDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("tapping a product opens its detail screen", next);
        // Built from the captured intent, so whatever extras the tap sent reach the detail screen.
        Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.blue_product2),
                ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
    }
}
