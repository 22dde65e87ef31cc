/*
 * Builds a full-screen popup that offers up to four upload choices: pick picture, take picture,
 * voice and video. Bits of a permission mask decide which choices appear; they are shown in a
 * grid, and a tap is forwarded to the matching FileChoosePopListener callback. The constructor
 * does all the work: it fills the item list in fixed bit order, inflates the layout and binds the
 * list to a grid adapter. It then wires three ways to close: the cancel button, any grid tap after
 * its callback, and a touch released above the sub-layout.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;

import com.valvifen.android.resource.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileChooserPopWindow extends PopupWindow {

    private static final Logger logger = LoggerFactory.getLogger(FileChooserPopWindow.class);

    /**
     * Flag bits for permission_mask, where each set bit adds one option. For example, a mask of 5
     * (1 | 4) shows only the picture and voice options, in that order.
     */
    private static final int TYPE_PIC = 1;
    private static final int TYPE_TAKE_PIC = 2;
    private static final int TYPE_VOICE = 4;
    private static final int TYPE_VIDEO = 8;

    private Context m_context;
    private View m_v_root;
    private View m_v_sub_root;
    private Button m_btn_cancle;
    private GridView m_gv;
    private ZuvAdapter<FileChooserItem> m_adapter;

    /**
     * Filled only in the constructor and handed to the adapter, so the order of the adds decides
     * the grid order.
     */
    private List<FileChooserItem> m_list;

    private FileChoosePopListener m_listener;

    /**
     * A mask with none of the four bits set gives an empty grid, leaving only cancel and the
     * outside touch to close the popup.
     */
    public FileChooserPopWindow(Context context, FileChoosePopListener listener, String sessionid, int permission_mask) {
        super(context);
        m_context = context;
        m_listener = listener;

        m_list = new ArrayList<>();
        if ((permission_mask & TYPE_PIC) != 0) {
            m_list.add(new FileChooserItem(R.mipmap.icon_pic, R.string.file_chooser_pic));
        }
        if ((permission_mask & TYPE_TAKE_PIC) != 0) {
            m_list.add(new FileChooserItem(R.mipmap.icon_camera, R.string.file_chooser_take_pic));
        }
        if ((permission_mask & TYPE_VOICE) != 0) {
            m_list.add(new FileChooserItem(R.mipmap.icon_voice, R.string.file_chooser_voice));
        }
        if ((permission_mask & TYPE_VIDEO) != 0) {
            m_list.add(new FileChooserItem(R.mipmap.icon_video, R.string.file_chooser_video));
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // A throwaway RelativeLayout is passed as parent with attachToRoot false, so the root's
        // layout params are resolved without attaching it.
        m_v_root = inflater.inflate(R.layout.layout_pop_file_chooser, new RelativeLayout(context), false);
        // The sub-layout's top edge is the boundary for the outside-touch dismissal in the touch
        // listener below.
        m_v_sub_root = m_v_root.findViewById(R.id.ll_sub_root);

        m_btn_cancle = (Button) m_v_root.findViewById(R.id.btn_cancle);
        m_btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        m_gv = (GridView) m_v_root.findViewById(R.id.gv_options);
        // Each item supplies an icon resource and a string resource; convert resolves the string
        // through the context to get the label.
        m_adapter = new ZuvAdapter<FileChooserItem>(context, m_list, R.layout.layout_pop_file_chooser_item) {
            @Override
            public void convert(ZuvViewHolder holder, FileChooserItem item) {
                holder.setImageResource(R.id.iv_opt, item.getChooser_img());
                holder.setText(R.id.tv_opt, context.getString(item.getChooser_name()));
            }
        };
        m_gv.setAdapter(m_adapter);
        m_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    FileChooserItem item = (FileChooserItem) obj;
                    // Dispatch keys on the item's string resource id, the same id that labels it,
                    // so each label maps to exactly one listener callback; an unmatched id calls
                    // nothing.
                    switch (item.chooser_name) {
                        case R.string.file_chooser_pic:
                            m_listener.proc_pic();
                            break;
                        case R.string.file_chooser_take_pic:
                            m_listener.proc_take_pic();
                            break;
                        case R.string.file_chooser_voice:
                            m_listener.proc_voice();
                            break;
                        case R.string.file_chooser_video:
                            m_listener.proc_video();
                            break;
                    }
                }

                // Dismisses after every grid tap, including when the item was null or matched no
                // case.
                dismiss();
            }
        });


        // 设置弹窗布局
        this.setContentView(m_v_root);
        // 设置弹窗宽、高（这里选用全屏）
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen size lets the root view receive touches above the options panel, which the
        // touch listener uses to close the popup.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置可触
        this.setFocusable(true);
        // 点击外部消失
        this.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.color.fileupload_popuwindow_bg_color));

        // Compares the event's y with the sub-layout's top and dismisses only on ACTION_UP. For
        // example, with top 900, a release at y 400 dismisses, while a release at y 1000, inside
        // the panel, does not. Returning true consumes every event on the root.
        m_v_root.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // performClick is called so the custom touch handling still reports a click for
                // accessibility.
                v.performClick();

                int top = m_v_sub_root.getTop();
                int y = (int) event.getY();
                logger.info(top + "," + y);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Pairs an icon resource id with a string resource id; the string id also serves as the
     * option's identity in the click switch.
     */
    private class FileChooserItem {
        private int chooser_img;
        private int chooser_name;

        public FileChooserItem(int chooser_img, int chooser_name) {
            this.chooser_img = chooser_img;
            this.chooser_name = chooser_name;
        }

        public int getChooser_img() {
            return chooser_img;
        }

        public int getChooser_name() {
            return chooser_name;
        }
    }

    /**
     * One callback per option; which of them can be reached depends on the mask bits.
     */
    public interface FileChoosePopListener {
        void proc_pic();

        void proc_take_pic();

        void proc_video();

        void proc_voice();
    }
}
