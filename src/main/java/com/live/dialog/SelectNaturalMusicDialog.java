/*
 * Bottom-aligned, full-width sheet showing five nature-sound tracks, each with an image, in a
 * horizontal RecyclerView, where the current one can show a different status icon. show() stores
 * the listener, the current id and a display flag, and an OnShowListener rebinds the rows on every
 * display so the icon matches them. Tapping a row reports that track's id, and only the close
 * button dismisses.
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
import android.widget.TextView;

import com.live.adapter.RecyAdapter;
import com.live.adapter.RecyHolder;
import com.live.adapter.RecyOnTouchListener;
import com.live.lcb.R;
import com.live.model.Music;

import java.util.ArrayList;

public class SelectNaturalMusicDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = SelectNaturalMusicDialog.class.getSimpleName();
    private ArrayList<Music> mListData = new ArrayList<>();
    /**
     * The default -1 equals no row's id after the byte cast (those are -128 to -124), so nothing
     * is marked until show() is called.
     */
    private int currentMusic = -1;
    private TextView mTitle;
    private ImageButton mClose;
    private RecyclerView mList;
    private RecyAdapter<Music> mListAdapter;

    private boolean isDisplay = false;

    private SelectNatualMusicListener listener;

    /**
     * Assigned before initView runs, because initView reads string resources through it.
     */
    private Context mContext;

    public SelectNaturalMusicDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        this.mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_music_natural);
        setDialogWidth(1.0);

        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mList = findViewById(R.id.list);

        // Ids run from 128 to 132. They are outside the byte range, which decides how currentMusic
        // must be given; see convert.
        mListData.add(new Music(128, mContext.getResources().getString(R.string.natural_music1), 120, R.mipmap.music_natural6));
        mListData.add(new Music(129, mContext.getResources().getString(R.string.natural_music2), 120, R.mipmap.music_natural7));
        mListData.add(new Music(130, mContext.getResources().getString(R.string.natural_music3), 120, R.mipmap.music_natural8));
        mListData.add(new Music(131, mContext.getResources().getString(R.string.natural_music4), 120, R.mipmap.music_natural9));
        mListData.add(new Music(132, mContext.getResources().getString(R.string.natural_music5), 120, R.mipmap.music_natural10));

        mList.addOnItemTouchListener(new RecyOnTouchListener(mContext, new RecyAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Music music = mListData.get(position);
                // Reports the track id, not the row position, so the value can be passed back to
                // show() unchanged.
                if (null != listener) listener.onSelect(SelectNaturalMusicDialog.this, music.getId());
            }
        }));

        mListAdapter = new RecyAdapter<Music>(mContext, R.layout.item_music_natural, mListData) {
            @Override
            public void convert(RecyHolder holder, Music music) {
                ImageView musicImage = holder.getView(R.id.music_image);
                TextView musicName = holder.getView(R.id.music_name);
                ImageView musicStatus = holder.getView(R.id.music_status);

                // Each row's picture comes from the image id given to its Music entry.
                musicImage.setImageResource(music.getImageId());
                musicName.setText(music.getName());

                // the current music id is held as a byte value
                if (isDisplay && (byte) music.getId() == currentMusic) {
                    // Taken only when isDisplay is true and the byte-cast id matches. Id 128 casts
                    // to -128, so show(l, -128, true) marks the first row, while show(l, 128,
                    // true) marks none, because int 128 never equals byte -128.
                    musicStatus.setImageResource(R.mipmap.music_play_white);
                } else {
                    // Each unmarked row is reset to the small play icon, because recycled holders
                    // may still hold the marked icon.
                    musicStatus.setImageResource(R.mipmap.icon_play_small);
                }

            }
        };

        LinearLayoutManager mManager = new LinearLayoutManager(mContext);

        // Rows scroll sideways, and unlike the local list, no divider decoration is added.
        mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mList.setLayoutManager(mManager);
        mList.setAdapter(mListAdapter);

        mClose.setOnClickListener(this);

        // Rebinding on each display applies the currentMusic and isDisplay values that show() set
        // just before super.show().
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                dismiss();
                break;
            }
        }
    }

    /**
     * musicId must use the byte form of the track id, for example -127 for track 129.
     */
    public void show(SelectNatualMusicListener listener, int musicId, boolean isDisplay) {
        this.listener = listener;
        this.currentMusic = musicId;
        this.isDisplay = isDisplay;

        super.show();
    }

    public interface SelectNatualMusicListener {
        void onSelect(Dialog dialog, int musicId);
    }
}
