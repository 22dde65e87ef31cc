/*
 * Shows text that collapses to three lines, with a toggle row below it when the text is longer.
 * setText marks a relayout as pending. The next measure pass measures the full text and hides the
 * toggle if the text fits in three lines; otherwise it limits the lines while collapsed, shows the
 * toggle and measures again. A click switches between collapsed and expanded by changing only the
 * toggle label and the line limit.
 */
package cc.zuv.android.wspace.widget.ui.extextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.android.widget.R;

/**
 * cc.zuv.android.wspace.widget.ui.extextview.ExpandableTextView<br>
 * 可展开的文本：超过 MAX_COLLAPSED_LINES 行时先只显示这几行，下方“展开/收起”切换全文。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener
{
	private static final int	MAX_COLLAPSED_LINES	= 3;

	private TextView			mTv;
	private TextView			mToggle;
	private boolean				mRelayout;
	private boolean				mCollapsed			= true;

	public ExpandableTextView(Context context)
	{
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		mTv = new TextView(context);
		addView(mTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mToggle = new TextView(context);
		mToggle.setText(R.string.zuv_expandable_text_expand);
		mToggle.setGravity(Gravity.RIGHT);
		mToggle.setVisibility(View.GONE);
		mToggle.setOnClickListener(this);
		addView(mToggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text)
	{
		mRelayout = true;
		mTv.setText(text);
		// Null or empty text hides the whole view, and onMeasure then skips the line count until a
		// later setText.
		setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		requestLayout();
	}

	@Override
	public void onClick(View view)
	{
		mCollapsed = !mCollapsed;
		mToggle.setText(mCollapsed ? R.string.zuv_expandable_text_expand : R.string.zuv_expandable_text_collapse);
		mTv.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The line count runs once per setText; toggling relies on setMaxLines alone.
		if (!mRelayout || getVisibility() == View.GONE)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;

		// 先按全文量出行数
		mToggle.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: five lines of text while collapsed end as three visible lines plus the expand
		// toggle. Three lines or fewer leave the toggle hidden and the full text shown.
		if (mTv.getLineCount() <= MAX_COLLAPSED_LINES)
		{
			return;
		}

		if (mCollapsed)
		{
			mTv.setMaxLines(MAX_COLLAPSED_LINES);
		}
		mToggle.setVisibility(View.VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
