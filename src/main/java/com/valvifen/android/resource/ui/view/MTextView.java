/*
 * A TextView that renders HTML in which custom tags take colors, sizes and click actions from a
 * list of LTagHandler objects. setMTextView parses the HTML with LTagParser. The parser drops a
 * zero-length mark at each opening tag. At the matching closing tag, it turns the text since that
 * mark into color and size spans, plus a click span when the handler has a listener. onTouchEvent
 * then finds a click span under the touch and calls it, leaving all other touches to the normal
 * TextView handling.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.persist.LTagHandler;

import org.xml.sax.XMLReader;

import java.util.List;

/**
 * 显示带自定义标签的 HTML 文本：&lt;tagStr&gt;...&lt;/tagStr&gt; 包住的文字按 LTagHandler
 * 给出的颜色（R.color）、字号（R.dimen）显示，点击时回调其 OnLClickListener（为 null 时不可点）。
 */
public class MTextView extends TextView
{
	/** 标签文字点击 */
	public interface OnLClickListener
	{
		void setOnLClickListener();
	}

	public MTextView(Context context)
	{
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setMTextView(Context context, String html, List<? extends LTagHandler> tags)
	{
		// Html.fromHtml hands each tag it does not know to the given TagHandler, which is how the
		// custom tags reach LTagParser.
		setText(Html.fromHtml(html, null, new LTagParser(context, tags)));
	}

	/** 点在可点标签上时回调，其余触摸照常（列表行的点击不受影响） */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && getText() instanceof Spanned && getLayout() != null)
		{
			// Touch coordinates are turned into text layout coordinates by removing the total
			// padding and adding the scroll, and the character offset is found from them.
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			Layout layout = getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = ((Spanned) getText()).getSpans(off, off, ClickableSpan.class);
			// The line-bounds check stops a touch in the blank space past a line's end from
			// matching the span at the nearest offset.
			if (links.length > 0 && x >= layout.getLineLeft(line) && x <= layout.getLineRight(line))
			{
				if (action == MotionEvent.ACTION_UP)
				{
					// Only the first span at the offset is called, and only on UP; DOWN is
					// consumed too, so that the UP reaches this view.
					links[0].onClick(this);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** 标签起点标记 */
	private static class TagMark
	{
		final LTagHandler	handler;

		TagMark(LTagHandler handler)
		{
			this.handler = handler;
		}
	}

	private static class LTagParser implements Html.TagHandler
	{
		private final Context						context;
		private final List<? extends LTagHandler>	tags;

		LTagParser(Context context, List<? extends LTagHandler> tags)
		{
			this.context = context;
			this.tags = tags;
		}

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
		{
			for (LTagHandler handler : tags)
			{
				// Tag names are matched without regard to case, and the first handler with a
				// matching name wins; a tag that matches no handler adds nothing here.
				if (!tag.equalsIgnoreCase(handler.getTagStr()))
				{
					continue;
				}
				if (opening)
				{
					int len = output.length();
					// SPAN_MARK_MARK keeps the zero-length mark at the start position as text is
					// appended after it, so it records where the tag's content begins.
					output.setSpan(new TagMark(handler), len, len, Spanned.SPAN_MARK_MARK);
				}
				else
				{
					close(output, handler);
				}
				return;
			}
		}

		private void close(Editable output, LTagHandler handler)
		{
			TagMark[] marks = output.getSpans(0, output.length(), TagMark.class);
			TagMark mark = null;
			// The marks are scanned from the end of the returned array, taking the first one whose
			// handler is the same object.
			for (int i = marks.length - 1; i >= 0; i--)
			{
				if (marks[i].handler == handler)
				{
					mark = marks[i];
					break;
				}
			}
			if (mark == null)
			{
				// A closing tag with no open mark for its handler is ignored.
				return;
			}
			int start = output.getSpanStart(mark);
			int end = output.length();
			output.removeSpan(mark);
			// Empty tag content gets no spans; the mark is already removed before this check, so
			// it never lingers.
			if (start >= end)
			{
				return;
			}
			// getColor and getSize return resource ids, which are resolved against the context
			// here.
			final int color = ContextCompat.getColor(context, handler.getColor());
			int size = context.getResources().getDimensionPixelSize(handler.getSize());
			output.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			output.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			final OnLClickListener listener = handler.getOnLClickListener();
			if (listener != null)
			{
				output.setSpan(new ClickableSpan()
				{
					@Override
					public void onClick(View widget)
					{
						listener.setOnLClickListener();
					}

					@Override
					public void updateDrawState(TextPaint ds)
					{
						// The click span draws in the same color without an underline, so
						// clickable text looks like the other tagged text.
						ds.setColor(color);
						ds.setUnderlineText(false);
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
