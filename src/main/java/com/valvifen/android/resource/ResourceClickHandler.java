/*
 * Turns taps on banner posters and resource list items into the right screen launch, and greys out
 * titles of rows already read. Each proc_ method first records the resource as read in the
 * application. It then builds one Intent aimed at the default web viewer, carrying URL, title and
 * id extras. Branches on the link or show style and the resource or document type then retarget
 * the Intent and set three boolean display flags. The store branch needs a login token and points
 * the Intent at a URL built on the API server. The banner method uses a different number code for
 * its styles than the two resource methods.
 */
package com.valvifen.android.resource;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.ResourcePostersLasest;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ResourceSpecialActivity;
import com.valvifen.android.resource.ui.activity.ResourceWebViewerActivity;
import com.valvifen.android.resource.ui.activity.ResourceWebViewerActivity2;
import com.valvifen.android.resource.util.StringUtil;

public class ResourceClickHandler implements IConfig {

    /**
     * 轮播图片点击处理
     * 
     * @param item
     */
    public static void proc_banner_click(Context ctx, ResourcePostersLasest.Item item) {

        // The application object must be a MyKidApplication, or this cast throws
        // ClassCastException.
        MyKidApplication m_app = (MyKidApplication) ctx.getApplicationContext();

        // save read
        int resid = item.getResid();
        // The read mark is saved before any branch, so it stays saved even when the store branch
        // aborts for lack of a token.
        m_app.saveResRead(resid);

        String title = item.getTitle();
        String weburl = item.getWeburl();
        int linktype = item.getLinktype();
        int restype = item.getRestype();
        String redirect = item.getRedirect();

        // 跳转方式 ,1:外部链接，2:本站链接，3:跳转商城
        // 资源类型，1:图文，2:专题，3:外部链接
        Intent intent = new Intent(ctx, ResourceWebViewerActivity.class);
        // These extras stay on the Intent when a branch swaps the target with setClass, so the
        // special and store screens also receive them.
        intent.putExtra("WEBVIEW.URL", weburl);
        intent.putExtra("WEBVIEW.TITLE", title);
        intent.putExtra("WEBVIEW.RESID", resid);

        // Banner codes: linktype 1 is external and opens the second viewer with loading shown and
        // bottom bar and author hidden.
        if (linktype == 1) {
            // 跳转方式，外部链接
            intent.setClass(ctx, ResourceWebViewerActivity2.class);
            intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
            intent.putExtra("WEBVIEW.LOADING.SHOW", true);
            intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

            ctx.startActivity(intent);

        } else if (linktype == 2) {
            // 跳转方式，内部链接
            if (restype == 1) {
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", true);
                intent.putExtra("WEBVIEW.LOADING.SHOW", false);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", true);

            } else if (item.getRestype() == 2) {
                intent.setClass(ctx, ResourceSpecialActivity.class);

            } else {
                // Any restype other than 1 or 2, for example 3, gets all three flags false.
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
                intent.putExtra("WEBVIEW.LOADING.SHOW", false);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);
            }

            ctx.startActivity(intent);

        } else if (linktype == 3) {
            // 跳转方式，商城。
            if (StringUtil.isNullOrEmpty(m_app.getToken())) {
                // Without a token, a short toast is shown and nothing is launched.
                Toast.makeText(ctx, "\u8fd8\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                return;
            }
            
            String tmpStr = "";
            // Redirect is appended as given, and only when non-empty; for redirect "abc" the URL
            // ends "&timestamp=<millis>&redirect=abc".
            if (!StringUtil.isNullOrEmpty(redirect)) {
                tmpStr = "&redirect=" + redirect;
            }

            // The millisecond timestamp makes each generated URL differ.
            String url = m_app.getApisServerURL() + "/credits/storehome/index?accesstoken=" + m_app.getToken() + "&timestamp=" + System.currentTimeMillis() + tmpStr;

            intent.setClass(ctx, CreditActivity.class);
            intent.putExtra("navColor", "#0acbc1");
            intent.putExtra("titleColor", "#ffffff");
            intent.putExtra("url", url);

            ctx.startActivity(intent);

        } else {
            // A linktype outside 1 to 3, such as 0, opens the default viewer with all flags false.
            intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
            intent.putExtra("WEBVIEW.LOADING.SHOW", false);
            intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

            ctx.startActivity(intent);
        }
    }

    /**
     * 资源点击处理 webUrl doctype showstyle
     * 
     * @param item
     */
    public static void proc_resource_click(Context ctx, ResourceItem item) {

        // Same flow as the banner handler, but it reads showstyle and doctype from a persisted
        // ResourceItem, and most branches share the one launch at the end.
        MyKidApplication m_app = (MyKidApplication) ctx.getApplicationContext();

        // save read
        int resid = item.getId();
        m_app.saveResRead(resid);

        // 跳转链接
        String title = item.getTitle();
        String weburl = item.getWebUrl();
        int showstyle = item.getShowstyle();
        int doctype = item.getDoctype();
        String redirect = item.getRedirect();

        Intent intent = new Intent(ctx, ResourceWebViewerActivity.class);
        intent.putExtra("WEBVIEW.URL", weburl);
        intent.putExtra("WEBVIEW.TITLE", title);
        intent.putExtra("WEBVIEW.RESID", resid);

        // 展示方式，1:外部链接 0:本站链接 2:跳转商城
        if (showstyle == 1) { // 展现方式，外部链接
            intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
            intent.putExtra("WEBVIEW.LOADING.SHOW", true);
            intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

        } else if (showstyle == 0) { // 展现方式，内部链接
            if (doctype == 0) { // 类型为 图文
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", true);
                intent.putExtra("WEBVIEW.LOADING.SHOW", false);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", true);

            } else if (doctype == 1) {// 类型为 图集，不附加显示参数
            } else if (doctype == 2) {// 类型为 专题
                intent.setClass(ctx, ResourceSpecialActivity.class);
            } else if (doctype == 3) { // 类型为外链
                intent.setClass(ctx, ResourceWebViewerActivity2.class);
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
                intent.putExtra("WEBVIEW.LOADING.SHOW", true);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

                // This branch launches the second viewer itself and returns, so the shared launch
                // below is not reached.
                ctx.startActivity(intent);
                return;
            } else {
                // Doctype values outside 0 to 3 fall back to all flags false.
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
                intent.putExtra("WEBVIEW.LOADING.SHOW", false);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);
            }
        } else if (showstyle == 2) {// 展现方式，跳转商城
            // The store branch returns before the shared launch when there is no token.
            if (StringUtil.isNullOrEmpty(m_app.getToken())) {
                Toast.makeText(ctx, "\u8fd8\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                return;
            }

            String tmpStr = "";
            if (!StringUtil.isNullOrEmpty(redirect)) {
                tmpStr = "&redirect=" + redirect;
            }

            String url = m_app.getApisServerURL() + "/credits/storehome/index?accesstoken=" + m_app.getToken() + "&timestamp=" + System.currentTimeMillis() + tmpStr;

            intent.setClass(ctx, CreditActivity.class);
            intent.putExtra("navColor", "#0acbc1");
            intent.putExtra("titleColor", "#ffffff");
            intent.putExtra("url", url);

        } else {
            intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
            intent.putExtra("WEBVIEW.LOADING.SHOW", false);
            intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);
        }

        // Single launch for every branch that did not return early.
        ctx.startActivity(intent);
    }

    /**
     * Same routing as proc_resource_click. The one difference is that doctype 0 hides the author.
     */
    public static void proc_resource_subscribe_click(Context ctx, com.valvifen.android.resource.persist.ResourceItem item) {
        MyKidApplication m_app = (MyKidApplication) ctx.getApplicationContext();

        // save read
        int resid = item.getId();
        m_app.saveResRead(resid);

        String title = item.getTitle();
        String weburl = item.getWebUrl();
        int showstyle = item.getShowstyle();
        int doctype = item.getDoctype();
        String redirect = item.getRedirect();

        // 跳转方式 ,0:内部链接；1:外部链接； 2:跳转商城
        // 资源类型，0:图文，1:图集，2:专题，3:外部链接
        Intent intent = new Intent(ctx, ResourceWebViewerActivity.class);
        intent.putExtra("WEBVIEW.URL", weburl);
        intent.putExtra("WEBVIEW.TITLE", title);
        intent.putExtra("WEBVIEW.RESID", resid);

        if (showstyle == 1) { // 跳转方式，外部链接
            intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
            intent.putExtra("WEBVIEW.LOADING.SHOW", true);
            intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

        } else if (showstyle == 0) {// 跳转方式，内部链接
            if (doctype == 0) { // 图文
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", true);
                intent.putExtra("WEBVIEW.LOADING.SHOW", false);
                // Author stays hidden here, while proc_resource_click shows it for the same
                // doctype.
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

            } else if (doctype == 1) {// 图集，不附加显示参数

            } else if (doctype == 2) {// 类型为 专题
                intent.setClass(ctx, ResourceSpecialActivity.class);

            } else if (doctype == 3) { // 类型为外链
                intent.setClass(ctx, ResourceWebViewerActivity2.class);
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
                intent.putExtra("WEBVIEW.LOADING.SHOW", true);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);

                ctx.startActivity(intent);
                return;

            } else {
                intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
                intent.putExtra("WEBVIEW.LOADING.SHOW", false);
                intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);
            }

        } else if (showstyle == 2) {
            // Same token check as the other store branches: toast and return, with the read mark
            // already saved.
            if (StringUtil.isNullOrEmpty(m_app.getToken())) {
                Toast.makeText(ctx, "\u8fd8\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                return;
            }

            String tmpStr = "";
            if (!StringUtil.isNullOrEmpty(redirect)) {
                tmpStr = "&redirect=" + redirect;
            }

            String url = m_app.getApisServerURL() + "/credits/storehome/index?accesstoken=" + m_app.getToken() + "&timestamp=" + System.currentTimeMillis() + tmpStr;

            intent.setClass(ctx, CreditActivity.class);
            intent.putExtra("navColor", "#0acbc1");
            intent.putExtra("titleColor", "#ffffff");
            intent.putExtra("url", url);

        } else {
            intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
            intent.putExtra("WEBVIEW.LOADING.SHOW", false);
            intent.putExtra("WEBVIEW.AUTHOR.SHOW", false);
        }

        // Reached by every branch except the doctype 3 early return and the missing-token return.
        ctx.startActivity(intent);
    }

    /**
     * Picks the title view from the adapter's view type at this position and recolours it with the
     * user_info_sep_line colour. mConvertView must be the row inflated for that type, or
     * findViewById can return null.
     */
    public static void setReadedColor(Context ctx, View mConvertView, ResourceAdapter adp, int position) {
        int type = adp.getItemViewType(position);

        TextView tv_txt_title;
        TextView tv_pic_title;
        TextView tv_spec_title;

        switch (type) {

        // Types 1 and 2 share the item_bottom_title id, so their code is identical.
        case 1: // 文字
            tv_txt_title = (TextView) mConvertView.findViewById(R.id.item_bottom_title);
            tv_txt_title.setTextColor(ctx.getResources().getColor(R.color.user_info_sep_line));
            break;

        case 2: // 图片
            tv_pic_title = (TextView) mConvertView.findViewById(R.id.item_bottom_title);
            tv_pic_title.setTextColor(ctx.getResources().getColor(R.color.user_info_sep_line));
            break;

        case 3: // 专题
            // Special rows keep their title under a separate id.
            tv_spec_title = (TextView) mConvertView.findViewById(R.id.item_special_title);
            tv_spec_title.setTextColor(ctx.getResources().getColor(R.color.user_info_sep_line));
            break;

        // Any other view type, for example 0, leaves the row unchanged.
        default:
            break;

        }

    }

}
