/*
 * Bottom-aligned, full-width sheet that lists feedback categories in a vertical RecyclerView with
 * one-unit dividers and marks one row as current. show() replaces the list contents, records the
 * listener and the current row index, and refreshes the adapter before display. Tapping a row
 * reports its adapter position to SelectCategoryListener, and only the close button dismisses.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.adapter.RecyAdapter;
import com.live.adapter.RecyHolder;
import com.live.adapter.RecyOnTouchListener;
import com.live.adapter.RecyViewDivider;
import com.live.lcb.R;
import com.live.model.FeedbackCategory;

import java.util.ArrayList;
import java.util.List;

public class SelectFeedbackCategoryDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = SelectFeedbackCategoryDialog.class.getSimpleName();
    /**
     * The adapter holds this same list, so show() changes its contents in place rather than
     * replacing the reference.
     */
    private ArrayList<FeedbackCategory> mListData = new ArrayList<>();
    /**
     * A row index, not a category id. The default 0 highlights the first row.
     */
    private int currentCategory = 0;
    private TextView mTitle;
    private ImageButton mClose;
    private RecyclerView mList;
    private RecyAdapter<FeedbackCategory> mListAdapter;

    /**
     * Resolved once in initView so each bind only sets a ready color.
     */
    private int colorSelect, colorUnselect;

    private SelectCategoryListener listener;

    public SelectFeedbackCategoryDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_feedback_category);
        setDialogWidth(1.0);

        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mList = findViewById(R.id.list);

        colorSelect = mContext.getResources().getColor(R.color.blue);
        colorUnselect = mContext.getResources().getColor(R.color.text);

        mListAdapter = new RecyAdapter<FeedbackCategory>(mContext, R.layout.item_feedback_category, mListData) {
            @Override
            public void convert(RecyHolder holder, FeedbackCategory data) {
                TextView categoryName = holder.getView(R.id.category_name);

                categoryName.setText(data.getName());
                // Every row is given one of the two colors, because recycled holders would
                // otherwise keep the previous row's color.
                if (currentCategory == holder.getLayoutPosition())
                    categoryName.setTextColor(colorSelect);
                else
                    categoryName.setTextColor(colorUnselect);

            }
        };

        LinearLayoutManager mManager = new LinearLayoutManager(mContext);

        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(mManager);
        mList.setAdapter(mListAdapter);

        RecyViewDivider itemDecoration = new RecyViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL,
                (int) mContext.getResources().getDimension(R.dimen.dp_1),
                mContext.getResources().getColor(R.color.divider)
        );
        mList.addItemDecoration(itemDecoration);

        mList.addOnItemTouchListener(new RecyOnTouchListener(mContext, new RecyAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position follows the order of the list given to show(), since addAll
                // preserves order. The highlight does not move on tap, because only show() changes
                // currentCategory.
                if (null != listener) listener.onSelect(SelectFeedbackCategoryDialog.this, position);
            }
        }));

        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close: {
                dismiss();
                break;
            }
        }
    }

    /**
     * feedbackCategoryList must not be null, since addAll is called on it. currentCategory is
     * stored before notifyDataSetChanged so the rebind uses the new value. For example, show(list,
     * l, 2) colors the third row blue.
     */
    public void show(List<FeedbackCategory> feedbackCategoryList, SelectCategoryListener listener, int currentCategory) {
        this.listener = listener;
        this.currentCategory = currentCategory;

        // Clearing first keeps repeated show() calls from appending the categories twice.
        mListData.clear();
        mListData.addAll(feedbackCategoryList);
        mListAdapter.notifyDataSetChanged();

        super.show();
    }

    public interface SelectCategoryListener {
        void onSelect(Dialog dialog, int position);
    }
}
