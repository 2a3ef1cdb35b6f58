/*
 * Row holder that caches child views by id. getView looks a view up with findViewById on first use
 * and stores it in a SparseArray. Each setter goes through getView, does nothing if the id is not
 * found, and returns this so calls can chain.
 */
package com.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyHolder extends RecyclerView.ViewHolder {
    
	private SparseArray<View> mViews;
    
    /**
     * 视图
     */
    private View itemView;

    public RecyHolder(View view) {
        super(view);
        mViews = new SparseArray<View>();
        itemView = view;
    }
    
    /**
     * 返回视图
     * 
     * @return 返回视图
     */
    public View getItemView() {
    	return itemView;
    }

    /**
     * 根据ID获取视图控件
     * 
     * @param viewId id
     * @return 视图
     */
    @SuppressWarnings("unchecked")
    public <T> T getView(Integer viewId) {
        // A null viewId throws NullPointerException when unboxed. A null lookup result is stored
        // too, but SparseArray.get returns null for it, so a missing id is searched again on each
        // call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so assigning the result to the wrong view type throws
        // ClassCastException in the caller, not here.
        return (T) view;
    }

	/**
	 * 根据TextView 的id 设置显示的字符
	 *
	 * @param viewId id
	 * @param text   字符
	 */
	public RecyHolder setText(Integer viewId, String text) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(text);
		}
		return this;
	}

	/**
	 * 根据Imageview 的id 设置显示的图片
	 *
	 * @param viewId   id
	 * @param resource 图片资源文件id
	 */
	public RecyHolder setImageResource(Integer viewId, Integer resource) {
		ImageView view = getView(viewId);
		if (view != null) {
			view.setImageResource(resource);
		}
		return this;
	}

	public RecyHolder setChecked(Integer viewId, boolean checked) {
		CheckBox view = getView(viewId);
		if (view != null) {
			view.setChecked(checked);
		}
		return this;
	}

	public RecyHolder setEditText(Integer viewId, String text) {
		EditText view = getView(viewId);
		if (view != null) {
			view.setText(text);
		}
		return this;
	}

	public RecyHolder addEditTextChange(Integer viewId, TextWatcher watcher) {
		EditText view = getView(viewId);
		if (view != null) {
			// The EditText keeps every watcher added, so calling this on each bind of a reused
			// holder leaves the earlier watchers attached as well.
			view.addTextChangedListener(watcher);
		}
		return this;
	}

	public RecyHolder setOnClickListener(Integer viewId, View.OnClickListener onClickListener) {
		View view = getView(viewId);
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
		return this;
	}

	public RecyHolder showView(Integer viewId) {
		View view = getView(viewId);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public RecyHolder hideView(Integer viewId) {
		View view = getView(viewId);
		if (view != null) {
			// GONE removes the view from layout, while invisibleView keeps its space.
			view.setVisibility(View.GONE);
		}
		return this;
	}

	public RecyHolder invisibleView(Integer viewId) {
		View view = getView(viewId);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		return this;
	}
	
}
