/*
 * Shows image paths in a grid and lets the user pick up to a set number of them. The picks are
 * kept in a static list, so they are shared by every instance and stay after the adapter is gone.
 * Each bind resets the cell, loads the image, sets a click handler that toggles the path in that
 * list, and then redraws the selected state. A listener is told when the limit is reached and
 * after each change.
 */
package com.valvifen.android.resource.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.utility.ImgsViewHolder;

import java.util.LinkedList;
import java.util.List;

public class ImgsAdapter extends CommonAdapter<String> {
    /**
     * Shared by all instances and never cleared in this class, so whoever starts a new selection
     * must empty it.
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    /**
     * Default limit; the constructor always replaces it with maxNum.
     */
    private int mMaxNum = 5;
    private ImgsChooserListener mChooserListener;

    public ImgsAdapter(Context context, List<String> mDatas, int itemLayoutId, int maxNum, ImgsChooserListener listener) {
        super(context, mDatas, itemLayoutId);
        mChooserListener = listener;
        mMaxNum = maxNum;
    }

    @Override
    public void convert(final ImgsViewHolder helper, final String item) {
        // 设置no_pic
        helper.setImageResource(R.id.id_item_image, R.mipmap.pictures_no);
        // 设置no_selected
        helper.setImageResource(R.id.id_item_select, R.mipmap.icon_picture_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.id_item_image, item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // Clears any leftover tint; it is applied again at the end only if this path is selected.
        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (mSelectedImage.contains(item)) {
                    mSelectedImage.remove(item);
                    mSelect.setImageResource(R.mipmap.icon_picture_unselected);
                    mImageView.setColorFilter(null);
                } else
                // 未选择该图片
                {
                    // Example: with maxNum 3 and three paths already chosen, tapping a fourth
                    // sends "最多只能选择3张" and returns early, so refreshSelectedCount is not called.
                    if (mSelectedImage.size() >= mMaxNum) {
                        if (mChooserListener != null) {
                            mChooserListener.toastMax("最多只能选择" + mMaxNum + "张");
                        }
                        return;
                    }
                    mSelectedImage.add(item);
                    mSelect.setImageResource(R.mipmap.icon_picture_selected);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }
                if (mChooserListener != null) {
                    mChooserListener.refreshSelectedCount();
                }
            }
        });

        if (mSelectedImage.contains(item)) {
            mSelect.setImageResource(R.mipmap.icon_picture_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Passes the call to the superclass only for a non-null observer; a null one is ignored.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public interface ImgsChooserListener {
        void toastMax(String msg);

        /**
         * Called after each successful select or deselect, but not when the limit blocks a pick.
         */
        void refreshSelectedCount();
    }
}
