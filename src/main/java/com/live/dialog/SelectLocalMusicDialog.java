/*
 * Bottom-aligned, full-width sheet listing ten built-in tracks in a vertical RecyclerView with
 * dividers, where the current track can be marked with a play icon and a tinted background. show()
 * records the listener, the current music id and whether marking is on, and then displays the
 * dialog. An OnShowListener rebinds the rows each time the dialog appears so the marking matches
 * those values. Tapping a row reports that track's id, not its position, and only the close button
 * dismisses.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.adapter.RecyAdapter;
import com.live.adapter.RecyHolder;
import com.live.adapter.RecyOnTouchListener;
import com.live.adapter.RecyViewDivider;
import com.live.kit.StringKit;
import com.live.lcb.R;
import com.live.model.Music;

import java.util.ArrayList;

public class SelectLocalMusicDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = SelectLocalMusicDialog.class.getSimpleName();
    /**
     * Filled once in initView with ids 0 to 9 in list order, so each id here equals its row
     * position.
     */
    private ArrayList<Music> mListData = new ArrayList<>();
    /**
     * -1 matches none of the ids 0 to 9, so nothing is marked until show() passes a real id.
     */
    private int currentMusic = -1;
    private TextView mTitle;
    private ImageButton mClose;
    private RecyclerView mList;
    private RecyAdapter<Music> mListAdapter;

    /**
     * When false, no row is marked, whatever currentMusic holds.
     */
    private boolean isDisplay = false;

    private SelectLocalMusicListener listener;

    public SelectLocalMusicDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_music_local);
        setDialogWidth(1.0);

        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mList = findViewById(R.id.list);

        mListData.add(new Music(0, "蓝色天际(The blue sky)", 120));
        mListData.add(new Music(1, "卡农 八音盒(Canon)", 120));
        mListData.add(new Music(2, "今夜你能感受到爱吗(Can you feel the love to night)", 120));
        mListData.add(new Music(3, "神秘之声(Secret sound)", 120));
        mListData.add(new Music(4, "寂静之音(The sound of silence)", 120));
        mListData.add(new Music(5, "卡农贵族乐团(Pachelbel Canon)", 120));
        mListData.add(new Music(6, "快乐颂 贝多芬(Ode to joy)", 120));
        mListData.add(new Music(7, "睡眠曲(Rock baby)", 120));
        mListData.add(new Music(8, "小星星(Twinkle twinkle litter star)", 120));
        mListData.add(new Music(9, "人间天堂(Heaven on earth)", 120));

        // Looks the tapped position up in mListData and reports music.getId(), so callers receive
        // an id that can be passed back to show() as musicId.
        mList.addOnItemTouchListener(new RecyOnTouchListener(mContext, new RecyAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Music music = mListData.get(position);
                if (null != listener) listener.onSelect(SelectLocalMusicDialog.this, music.getId());
            }
        }));

        mListAdapter = new RecyAdapter<Music>(mContext, R.layout.item_music_local, mListData) {
            @Override
            public void convert(RecyHolder holder, Music music) {

                holder.setText(R.id.music_name, music.getName());
                holder.setText(R.id.music_duration, StringKit.formatTime(music.getDuration()));

                // A row is marked only when isDisplay is true and its id, cast to byte, equals
                // currentMusic. Ids 0 to 9 are unchanged by the cast, so show(l, 3, true) marks
                // the fourth row and show(l, 3, false) marks none.
                RelativeLayout musicItem = holder.getView(R.id.music_item);
                ImageView musicPlay = holder.getView(R.id.music_play);

                // the current music id is held as a byte value
                if (isDisplay && (byte) music.getId() == currentMusic) {
                    musicPlay.setVisibility(View.VISIBLE);
                    musicItem.setBackgroundResource(R.color.blue_play_music);
                } else {
                    // The unmarked branch resets the icon and background, because recycled rows
                    // may still carry the marked style.
                    musicPlay.setVisibility(View.GONE);
                    musicItem.setBackgroundResource(R.color.white);
                }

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


        mClose.setOnClickListener(this);

        // show() sets the fields before super.show(), and this callback then rebinds every row, so
        // a reopened dialog reflects the new musicId and isDisplay.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mListAdapter.notifyDataSetChanged();
            }
        });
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
     * musicId is compared against each row id cast to byte, as in convert above.
     */
    public void show(SelectLocalMusicListener listener, int musicId, boolean isDisplay) {
        this.listener = listener;
        this.currentMusic = musicId;
        this.isDisplay = isDisplay;

        super.show();
    }

    public interface SelectLocalMusicListener {
        void onSelect(Dialog dialog, int musicId);
    }
}
