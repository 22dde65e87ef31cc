/*
 * Popup with a tick seek bar for choosing a web text size. It takes the full display width and
 * wrap-content height, and appears below an anchor view; show toggles it. setIndicator places the
 * thumb and then installs the change listener, so seek bar changes reach setTextSize only after
 * setIndicator has been called. setTextSize maps index 0 to 3 onto WebSettings.TextSize and
 * reports the result to the Listener.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valvifen.android.resource.R;
import com.valvifen.android.widget.seekbar.CSeekbar;

public class FontPopWindow extends PopupWindow {

    private Listener _listener;
    private CSeekbar _seekbar;

    public FontPopWindow(Activity context) {
        super(context);
        // Inflated against a throwaway LinearLayout with attach false, so the layout's root params
        // apply without attaching it.
        View _convertview = LayoutInflater.from(context).inflate(R.layout.widget_font_size, new LinearLayout(context), false);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;

        this.setContentView(_convertview);
        this.setWidth(w);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
        this.setHeight(-2);
        this.setFocusable(true);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // touch outside close the popup.
        this.setOutsideTouchable(true);
        this.update();

        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.font_setting_bg_color));
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(android.R.style.Animation_Dialog);

        _seekbar = (CSeekbar) _convertview.findViewById(R.id.csb_textsize);

        _seekbar.setThumbImageNormal(R.mipmap.thumb_textsize_normal);
        _seekbar.setThumbImagePressed(R.mipmap.thumb_textsize_normal);

        _seekbar.setBarColor(R.color.black);
        _seekbar.setTickHeight(10);
    }

    public void setListener(Listener listener) {
        this._listener = listener;
    }

    /**
     * Maps index 0 to 3 onto SMALLER, NORMAL, LARGER and LARGEST; for example, 2 gives LARGER. Any
     * other index is still saved through save_text_size, but no web size is set. Without a
     * listener nothing happens.
     */
    public void setTextSize(int index) {
        WebSettings.TextSize textSize = null;
        switch (index) {
            case 0:
                textSize = WebSettings.TextSize.SMALLER;
                break;
            case 1:
                textSize = WebSettings.TextSize.NORMAL;
                break;
            case 2:
                textSize = WebSettings.TextSize.LARGER;
                break;
            case 3:
                textSize = WebSettings.TextSize.LARGEST;
                break;
            default:
                break;
        }

        if (_listener != null) {
            _listener.save_text_size(index);
            if (textSize != null) {
                _listener.set_web_font_size(textSize);
            }
        }
    }

    /**
     * Positions the thumb at the given index, then routes later index changes to setTextSize.
     */
    public void setIndicator(int index) {
        _seekbar.setThumbIndices(index);
        _seekbar.setOnRangeBarChangeListener(new CSeekbar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(CSeekbar seekbar, int index) {
                setTextSize(index);
            }
        });
    }

    /**
     * Acts as a toggle: a call while the popup is showing dismisses it. Otherwise the popup
     * appears directly below parent with no offset.
     */
    public void show(View parent) {
        if (!this.isShowing()) {
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public interface Listener {
        void save_text_size(int index);

        void set_web_font_size(WebSettings.TextSize textSize);
    }
}
