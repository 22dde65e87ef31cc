/*
 * A title bar view that inflates the common_titlebar layout into itself and keeps references to
 * its left and right buttons, left text, centre title, centre twin-button group and centre search
 * box. Callers switch the centre between three modes (plain title, twin buttons, search box), then
 * set texts and icons, attach click listeners, and toggle a popup under the bar. Every constructor
 * goes through initialView, so all fields are set before any other method can run. destoryView
 * only blanks the texts and leaves visibility and listeners as they are.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.manager.WinMan;

import com.valvifen.android.resource.R;

public class TitleBar extends RelativeLayout {

	private Context _context; // 上下文
	private TextView _tvcenter; // 顶部标题
	private TextView _tvleft; // 顶部左侧标题
	private TextView _btnleft; // 左侧按钮
	private TextView _btnright; // 右侧按钮
	private LinearLayout _lltwincenter; // 置中按钮组
	private CEditText _searchcenter;// 置中搜索框
	private Button _llsubleft; // 左侧次级按钮
	private Button _llsubright; // 右侧次级按钮

	public TitleBar(Context context) {
		super(context);
		this.initialView(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialView(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialView(context);
	}

	/**
	 * Inflating with this as the root attaches the layout's views as children, which is why the
	 * findViewById calls on this below can find them; each cast assumes the layout's view type for
	 * that id.
	 */
	private void initialView(Context context) {
		_context = context;
		LayoutInflater.from(_context).inflate(R.layout.common_titlebar, this);

		// 左侧按钮
		_btnleft = (TextView) this.findViewById(R.id.title_left_btn);
		// 右侧按钮
		_btnright = (TextView) this.findViewById(R.id.title_right_btn);
		// 顶部标题
		_tvcenter = (TextView) this.findViewById(R.id.title_center_txt);
		// 顶部左侧标题
		_tvleft = (TextView) this.findViewById(R.id.title_left_txt);
		// 置中按钮组
		_lltwincenter = (LinearLayout) this.findViewById(R.id.title_center_twin_layout);
		// These two centre buttons are labelled through setTitleSubLeft/Right and handed out by
		// their getters, so callers can attach listeners.
		_llsubleft = (Button) this.findViewById(R.id.title_center_subleft);
		_llsubright = (Button) this.findViewById(R.id.title_center_subright);
		// 置中搜索框
		_searchcenter = (CEditText) this.findViewById(R.id.title_center_search_text);
	}

	/**
	 * Passing null to setText shows empty text, and the search box content is cleared too; icons
	 * and listeners stay in place.
	 */
	public void destoryView() {
		_btnleft.setText(null);
		_btnright.setText(null);
		_tvcenter.setText(null);
		_tvleft.setText(null);
		_llsubleft.setText(null);
		_llsubright.setText(null);
		_searchcenter.setText(null);
	}

	public void setVisibility(int btnleft_visible, int textleft_visible, int titletext_visible, int titletwin_visible, int titlesearch_visible, int btnright_visible) {
		// Sets all six parts independently, so unlike the mode setters below it can show several
		// centre parts at once.
		_btnleft.setVisibility(btnleft_visible);
		_btnright.setVisibility(btnright_visible);
		_tvcenter.setVisibility(titletext_visible);
		_tvleft.setVisibility(textleft_visible);
		_lltwincenter.setVisibility(titletwin_visible);
		_searchcenter.setVisibility(titlesearch_visible);
	}

	// 设置TitleBar视图模式
	public void setVisibility(int btnleft_visible, int btnright_visible) {
		// Plain-title mode shows the centre title and hides the twin group and search box; the
		// left text keeps whatever visibility it had.
		_btnleft.setVisibility(btnleft_visible);
		_btnright.setVisibility(btnright_visible);
		_tvcenter.setVisibility(View.VISIBLE);
		_lltwincenter.setVisibility(View.GONE);
		_searchcenter.setVisibility(View.GONE);
	}

	// 设置关闭按钮
	public void setCloseVisibility(int btnleft_visible) {
		// Only the left text changes, so this combines with any of the mode setters.
		_tvleft.setVisibility(btnleft_visible);
	}

	// 设置双按钮模式
	public void setTwinVisibility(int btnleft_visible, int btnright_visible) {
		// Twin mode hides the centre title and search box and shows the button group instead.
		_btnleft.setVisibility(btnleft_visible);
		_btnright.setVisibility(btnright_visible);
		_tvcenter.setVisibility(View.GONE);
		_lltwincenter.setVisibility(View.VISIBLE);
		_searchcenter.setVisibility(View.GONE);
	}

	// 设置Search按钮
	public void setSearchVisibility(int btnleft_visible, int btnright_visible) {
		// Search mode leaves only the search box visible in the centre.
		_btnleft.setVisibility(btnleft_visible);
		_btnright.setVisibility(btnright_visible);
		_tvcenter.setVisibility(View.GONE);
		_lltwincenter.setVisibility(View.GONE);
		_searchcenter.setVisibility(View.VISIBLE);
	}

	public void setTitleText(int resId) {
		_tvcenter.setText(resId);
	}

	public void setTitleText(String title) {
		_tvcenter.setText(title);
	}

	public void setTitleSubLeft(int resId) {
		_llsubleft.setText(resId);
	}

	public void setTitleSubLeft(String title) {
		_llsubleft.setText(title);
	}

	public void setTitleSubRight(int resId) {
		_llsubright.setText(resId);
	}

	public void setTitleSubRight(String title) {
		_llsubright.setText(title);
	}

	public Button getTitleSubLeft() {
		return _llsubleft;
	}

	public Button getTitleSubRight() {
		return _llsubright;
	}

	public CEditText getTitleSearch() {
		return _searchcenter;
	}

	public void setBtnLeft(int icon, int resId) {
		this.setBtnLeftImage(icon);
		this.setBtnLeft(resId);
	}

	public void setBtnLeft(int icon, String message) {
		this.setBtnLeftImage(icon);
		this.setBtnLeft(message);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		_btnleft.setOnClickListener(listener);
	}

	public void setTextLeftOnclickListener(OnClickListener listener) {
		_tvleft.setOnClickListener(listener);
	}

	public void setBtnLeft(String message) {
		_btnleft.setText(message);
	}

	public void setBtnLeft(int resId) {
		_btnleft.setText(resId);
	}

	public void setBtnLeftImage(int resId) {
		// The icon gets a fixed height of WinMan.dip2px(20) pixels and a width that keeps its
		// aspect ratio, and it is placed before the text.
		Drawable icon = _context.getResources().getDrawable(resId);
		int iconwh = new WinMan(_context).dip2px(20);
		// Multiplying before dividing keeps integer precision: with a height of 40 px and an
		// intrinsic size of 48x24, the width is 40*48/24 = 80.
		int iconW = iconwh * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
		icon.setBounds(0, 0, iconW, iconwh);
		// setCompoundDrawables draws with the bounds already on the drawable, so the setBounds
		// call above is what sizes the icon.
		_btnleft.setCompoundDrawables(icon, null, null, null);
	}

	public void setBtnRight(int icon, int resId) {
		this.setBtnRightImage(icon);
		this.setBtnRight(resId);
	}

	public void setBtnRight(int icon, String message) {
		this.setBtnRightImage(icon);
		this.setBtnRight(message);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		_btnright.setOnClickListener(listener);
	}

	public void setBtnRight(String message) {
		_btnright.setText(message);
	}

	public void setBtnRight(int resId) {
		_btnright.setText(resId);
	}

	public void setBtnRightImage(int resId) {
		this.setBtnRightImage(resId, false);
	}

	// 设置右侧按钮图标，左or右，-1去除图标
	public void setBtnRightImage(int resId, boolean lr) {
		// Any other id is sized like the left icon but from a 15 dip base; lr true puts it after
		// the text, false before it.
		if (!(resId == -1)) {
			Drawable icon = _context.getResources().getDrawable(resId);
			int iconwh = new WinMan(_context).dip2px(15);
			int iconW = iconwh * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
			icon.setBounds(0, 0, iconW, iconwh);
			if (lr) {
				_btnright.setCompoundDrawables(null, null, icon, null);
			} else {
				_btnright.setCompoundDrawables(icon, null, null, null);
			}
		} else {
			// Clearing all four slots also drops an icon set earlier on either side.
			_btnright.setCompoundDrawables(null, null, null, null);
		}
	}

	// 设置右侧按钮图标，左or右
	public void setBtnRightImage(int resId, int iconW, int iconH, boolean lr) {
		// Unlike the overload above, the caller's width and height are used as given, with no
		// aspect-ratio scaling.
		if (!(resId == -1)) {
			Drawable icon = _context.getResources().getDrawable(resId);
			icon.setBounds(0, 0, iconW, iconH);
			if (lr) {
				_btnright.setCompoundDrawables(null, null, icon, null);
			} else {
				_btnright.setCompoundDrawables(icon, null, null, null);
			}
		} else {
			_btnright.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 弹出popWindow窗口
	 * 
	 * @param mPopWindow
	 * @param titleBarView
	 */
	public void setPopWindow(PopupWindow mPopWindow, TitleBar titleBarView) {
		// 设置pop悬浮框背景颜色
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
		// 设置popwin的动画
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 设置可获得焦点
		mPopWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		mPopWindow.setOutsideTouchable(true);
		// 刷新状态
		mPopWindow.update();
		// Each call reapplies the popup settings and then toggles it: a hidden popup opens below
		// titleBarView with no offset, and a showing one is dismissed.
		if (!mPopWindow.isShowing()) {
			mPopWindow.showAsDropDown(titleBarView, 0, 0);// 默认位置是在titleBarView的左下角
		} else {
			mPopWindow.dismiss();
		}
	}
}
