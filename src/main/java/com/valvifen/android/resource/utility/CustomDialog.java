/*
 * A plain Dialog built with a theme resource chosen by the caller; the caller sets its content
 * view.
 */
package com.valvifen.android.resource.utility;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式对话框 : 由调用方设置内容布局
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
