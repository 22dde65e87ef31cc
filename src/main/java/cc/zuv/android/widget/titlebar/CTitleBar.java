/*
 * Builds a title bar with left and right text buttons and a center area that holds either a single
 * title or a pair of sub-title buttons. The constructor inflates a layout into this RelativeLayout
 * and caches its children. The visibility methods switch between the two center modes, and the
 * setters fill in text and icons. Icons are scaled to a fixed height before being attached as
 * compound drawables. setPopWindow configures a PopupWindow and toggles it below a given title
 * bar.
 */
package cc.zuv.android.widget.titlebar;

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
import cc.zuv.android.widget.R;

/**
 * CTitleBar: <br>
 * <pre>
 *  title_left_btn  title_center_txt   title_right_btn
 * title_center_twin_layout-[title_center_subleft  title_center_subright]
 * </pre>
 */
public class CTitleBar extends RelativeLayout {
	private Context		_context;
	private TextView	_btnleft;
	private TextView	_btnright;
	private TextView	_tvcenter;
	private LinearLayout _lltwincenter;
	private Button			_llsubleft;
	private Button			_llsubright;

	public CTitleBar(Context context) {
		super(context);
		initialView(context);
	}

	public CTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public CTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView(context);
	}

	private void initialView(Context context) {
		_context = context;

		LayoutInflater.from(_context).inflate(R.layout.common_titlebar, this);

		_btnleft = (TextView) findViewById(R.id.title_left_btn);
		_btnright = (TextView) findViewById(R.id.title_right_btn);
		_tvcenter = (TextView) findViewById(R.id.title_center_txt);
		_lltwincenter = (LinearLayout) findViewById(R.id.title_center_twin_layout);
		_llsubleft = (Button) findViewById(R.id.title_center_subleft);
		_llsubright = (Button) findViewById(R.id.title_center_subright);
	}

	public void destoryView() {
		// Clears the text of every text child but keeps their listeners and drawables.
		_btnleft.setText(null);
		_btnright.setText(null);
		_tvcenter.setText(null);
		_llsubleft.setText(null);
		_llsubright.setText(null);
	}

	/**
	 * Arguments are View visibility constants such as VISIBLE or GONE. This overload sets the twin
	 * container as a whole, not each sub-title button.
	 */
	public void setVisibility(int leftbtn, int centertext, int centertwinlayout, int rightbtn) {
		_btnleft.setVisibility(leftbtn);
		_btnright.setVisibility(rightbtn);
		_tvcenter.setVisibility(centertext);
		_lltwincenter.setVisibility(centertwinlayout);
	}

	public void setVisibility(int leftbtn, int rightbtn) {
		_btnleft.setVisibility(leftbtn);
		_btnright.setVisibility(rightbtn);
		// Forces single-title mode: the title text shows and the twin container is removed from
		// layout, whatever their state was before.
		_tvcenter.setVisibility(View.VISIBLE);
		_lltwincenter.setVisibility(View.GONE);
	}

	/**
	 * 切换程双卡标题
	 * 
	 * @param leftbtn
	 * @param rightbtn
	 */
	public void setTwinVisibility(int leftbtn, int rightbtn) {
		_btnleft.setVisibility(leftbtn);
		_btnright.setVisibility(rightbtn);
		// Mirror of the two-argument setVisibility: the single title is hidden so the twin buttons
		// take the center.
		_tvcenter.setVisibility(View.GONE);
		_lltwincenter.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param resid
	 */
	public void setTitleText(int resid) {
		_tvcenter.setText(resid);
	}

	public void setTitleText(String text) {
		_tvcenter.setText(text);
	}

	/**
	 * 设置左侧标题内容
	 * 
	 * @param resid
	 */
	public void setTitleSubLeft(int resid) {
		_llsubleft.setText(resid);
	}

	public void setTitleSubLeft(String text) {
		_llsubleft.setText(text);
	}

	/**
	 * 设置右侧标题内容
	 * 
	 * @param resid
	 */
	public void setTitleSubRight(int resid) {
		_llsubright.setText(resid);
	}

	public void setTitleSubRight(String text) {
		_llsubright.setText(text);
	}

	/**
	 * Returns the live button so callers can add listeners or styling that the bar does not
	 * expose.
	 */
	public Button getTitleSubLeft() {
		return _llsubleft;
	}

	public Button getTitleSubRight() {
		return _llsubright;
	}

	/**
	 * 设置左侧按钮
	 * 
	 * @param iconResId
	 * @param textResId
	 */
	public void setBtnLeft(int iconResId, int textResId) {
		// The image is set first, then the text; the two steps touch separate properties, so their
		// order does not change the result.
		setBtnLeftImage(iconResId);
		setBtnLeft(textResId);
	}

	public void setBtnLeft(int iconResId, String text) {
		setBtnLeftImage(iconResId);
		setBtnLeft(text);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		_btnleft.setOnClickListener(listener);
	}

	public void setBtnLeft(String text) {
		_btnleft.setText(text);
	}

	public void setBtnLeft(int resid) {
		_btnleft.setText(resid);
	}

	public void setBtnLeftImage(int resid) {
		Drawable img = _context.getResources().getDrawable(resid);
		// Icon height comes from dip2px(20), and width keeps the image's aspect ratio: a 48x32
		// icon at 40 px height gets 48*40/32 = 60 px.
		int height = new WinMan(_context).dip2px(20);
		int width = img.getIntrinsicWidth() * height / img.getIntrinsicHeight();
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// before attaching.
		img.setBounds(0, 0, width, height);
		// Any drawable on the other three sides is replaced with none.
		_btnleft.setCompoundDrawables(img, null, null, null);
	}

	/**
	 * 设置右侧按钮
	 * 
	 * @param iconResId
	 * @param textResId
	 */
	public void setBtnRight(int iconResId, int textResId) {
		setBtnRightImage(iconResId);
		setBtnRight(textResId);
	}

	public void setBtnRight(int iconResId, String text) {
		setBtnRightImage(iconResId);
		setBtnRight(text);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		_btnright.setOnClickListener(listener);
	}

	public void setBtnRight(String text) {
		_btnright.setText(text);
	}

	public void setBtnRight(int resid) {
		_btnright.setText(resid);
	}

	public void setBtnRightImage(int resid) {
		setBtnRightImage(resid, false);
	}

	public void setBtnRightImage(int resid, boolean right) {
		// -1 acts as a sentinel that removes all compound drawables from the right button.
		if (resid != -1) {
			Drawable img = _context.getResources().getDrawable(resid);
			int height = new WinMan(_context).dip2px(20);
			int width = img.getIntrinsicWidth() * height / img.getIntrinsicHeight();
			img.setBounds(0, 0, width, height);
			// right chooses the icon's side: true puts it after the text, false before it.
			if (right) {
				_btnright.setCompoundDrawables(null, null, img, null);
			} else {
				_btnright.setCompoundDrawables(img, null, null, null);
			}
		} else {
			_btnright.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Same as the scaling overload, but width and height are used as pixel bounds as given, with
	 * no aspect correction.
	 */
	public void setBtnRightImage(int resid, int width, int height, boolean right) {
		if (resid != -1) {
			Drawable img = _context.getResources().getDrawable(resid);
			img.setBounds(0, 0, width, height);
			if (right) {
				_btnright.setCompoundDrawables(null, null, img, null);
			} else {
				_btnright.setCompoundDrawables(img, null, null, null);
			}
		} else {
			_btnright.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 用于实现点击ZuvTitleView的pop窗口
	 */
	public void setPopWindow(PopupWindow mPopWindow, CTitleBar titleBarView) {
		// 控制popupWindow点击屏幕其他地方消失要现有一个背景
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
		mPopWindow.setAnimationStyle(R.style.zuv_anim_pop_enterexit);
		mPopWindow.setFocusable(true);
		// 这里如果不设置,PopupWindow的背景,就无法点击 外部区域或按Back键使其消失
		mPopWindow.setOutsideTouchable(true);
		// 设置好参数之后再show
		mPopWindow.update();
		// Acts as a toggle: a call while the window is open closes it instead of showing it again.
		if (!mPopWindow.isShowing()) {
			// 直接显示在view的下方
			mPopWindow.showAsDropDown(titleBarView, 0, 0);
		} else {
			mPopWindow.dismiss();
		}
	}
}
