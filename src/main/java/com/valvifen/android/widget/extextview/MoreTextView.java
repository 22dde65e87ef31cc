/*
 * Builds the text shown in a TextView from the caller's full text, the caller's width and an
 * expand state. buildText lays the text out with a StaticLayout at that width. If the text takes
 * more than three lines, it either cuts the third line and adds an ellipsis and a clickable expand
 * label, or shows the full text followed by a collapse label. Tapping the label sets mState and
 * runs buildText again, so mOrigText and mFutureWidth must already be set by
 * updateForRecyclerView.
 */
package com.valvifen.android.widget.extextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * 超过 3 行时收起，末尾显示“…展开”，点开后显示全文和“收起”。
 * 文字按调用方给出的宽度排版（View 还没有测量时也能算出行数）。
 */
public class MoreTextView extends TextView
{
	/** 收起 */
	public static final int		STATE_SHRINK		= 0;
	/** 展开 */
	public static final int		STATE_EXPAND		= 1;

	private static final int	MAX_LINES_ON_SHRINK	= 3;
	private static final String	ELLIPSIS			= "\u2026";

	private CharSequence		mOrigText;
	/**
	 * Width given by the caller and used instead of getWidth(), so lines can be counted before the
	 * view is measured. Padding is subtracted in buildText.
	 */
	private int					mFutureWidth;
	/**
	 * Only matters when the text exceeds three lines. The clickable label sets it to the opposite
	 * state.
	 */
	private int					mState				= STATE_SHRINK;

	public MoreTextView(Context context)
	{
		super(context);
		init();
	}

	public MoreTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		// ClickableSpan only gets taps through LinkMovementMethod. The transparent highlight hides
		// the background drawn behind the tapped label.
		setMovementMethod(LinkMovementMethod.getInstance());
		setHighlightColor(Color.TRANSPARENT);
	}

	/**
	 * @param text 文字
	 * @param futureTextViewWidth 本 View 的宽度（像素）
	 * @param expandState STATE_SHRINK / STATE_EXPAND
	 */
	public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int expandState)
	{
		mOrigText = text;
		mFutureWidth = futureTextViewWidth;
		mState = expandState;
		// All three values are stored before buildText reads them, so a recycled view shows the
		// new item's text and state.
		setText(buildText());
	}

	private CharSequence buildText()
	{
		int width = mFutureWidth - getPaddingLeft() - getPaddingRight();
		// A null text, or a width of zero or less after padding, is shown unchanged with no label.
		if (mOrigText == null || width <= 0)
		{
			return mOrigText;
		}
		TextPaint paint = getPaint();
		// Uses the view's own paint and line spacing so the line breaks match what the TextView
		// will draw.
		Layout layout = new StaticLayout(mOrigText, paint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
		// Three lines or fewer get no label in either state.
		if (layout.getLineCount() <= MAX_LINES_ON_SHRINK)
		{
			return mOrigText;
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (mState == STATE_EXPAND)
		{
			sb.append(mOrigText);
			appendToggle(sb, getContext().getString(R.string.moretextview_shrink), STATE_SHRINK);
			return sb;
		}
		String label = getContext().getString(R.string.moretextview_expand);
		// Line indexes start at 0, so index 2 is the third line. end is the offset just past that
		// line.
		int lineStart = layout.getLineStart(MAX_LINES_ON_SHRINK - 1);
		int end = layout.getLineEnd(MAX_LINES_ON_SHRINK - 1);
		float suffixWidth = paint.measureText(ELLIPSIS + " " + label);
		// Drops characters from the end of the third line until it fits with the suffix and no
		// longer ends in a newline. For example, with width 560, a line measuring 540 and a suffix
		// of 60, characters go until the line measures at most 500. If end reaches lineStart, the
		// line is left empty.
		while (end > lineStart && (paint.measureText(mOrigText, lineStart, end) + suffixWidth > width || mOrigText.charAt(end - 1) == '\n'))
		{
			end--;
		}
		// Ellipsis, then a space and the label, match the suffix measured above.
		sb.append(mOrigText.subSequence(0, end)).append(ELLIPSIS);
		appendToggle(sb, label, STATE_EXPAND);
		return sb;
	}

	private void appendToggle(SpannableStringBuilder sb, String label, final int toState)
	{
		// The space is added before start, so it lies outside the span and only the label is
		// clickable.
		sb.append(" ");
		int start = sb.length();
		sb.append(label);
		sb.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// Rebuilds from mOrigText and the stored width, so collapsing again cuts the text
				// the same way.
				mState = toState;
				setText(buildText());
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				// Draws the label in the paint's link color without the usual link underline.
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		}, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
