/*
 * Multi-line text field paired with a counter label that shows the typed length against a maximum,
 * such as "12/200". initialView inflates the layout into this view, reads the custom lv attributes
 * by index and applies them to the two children. It also installs an inner TextWatcher that
 * rewrites the counter on every change. The remaining public methods forward to the inner
 * EditText.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;

public class MEditText extends LinearLayout {

	private EditText et_edittext;
	private TextView tv_edittext;

	public MEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialView(context, attrs);
	}

	public MEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialView(context, attrs);
	}

	private void initialView(Context context, AttributeSet attrs) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_medittext, this);

		et_edittext = (EditText) view.findViewById(R.id.et_edittext);
		tv_edittext = (TextView) view.findViewById(R.id.tv_edittext);

		// Attributes are read by position in the lv styleable, so the indices must match the
		// attribute order declared there. Defaults are 2 lines, no length limit, black text, and
		// gray counter and hint colors.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.lv);
		String lv_hint = typedArray.getString(1);
		int lv_lines = typedArray.getInteger(0, 2);
		int lv_maxlength = typedArray.getInteger(2, -1);

		int lv_ettextcolor = typedArray.getColor(3, Color.BLACK);
		float lv_ettextsize = typedArray.getDimension(4, 2.1312973E9f);
		int lv_tvtextcolor = typedArray.getColor(5, Color.GRAY);
		float lv_tvtextsize = typedArray.getDimension(6, 2.1312973E9f);

		int lv_hintcolor = typedArray.getColor(7, Color.GRAY);

		// recycle must come after all reads, because the TypedArray cannot be used afterwards.
		typedArray.recycle();

		// Multi-line input with top-left gravity and no horizontal scrolling, so long text wraps
		// downward.
		et_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		et_edittext.setGravity(Gravity.TOP | Gravity.LEFT);
		et_edittext.setSingleLine(false);
		et_edittext.setHorizontallyScrolling(false);

		// -1 means no length limit
		if (lv_maxlength != -1) {
			InputFilter[] filters = { new InputFilter.LengthFilter(lv_maxlength) };
			et_edittext.setFilters(filters);
		}
		// The watcher is added even when there is no limit; it then leaves the counter untouched.
		et_edittext.addTextChangedListener(new MTetxWatcher(lv_maxlength));

		if (StringUtils.NotEmpty(lv_hint)) {
			et_edittext.setHint(lv_hint);
		}
		// A lines value of -1 in XML leaves the line count unset.
		if (lv_lines != -1) {
			et_edittext.setLines(lv_lines);
		}

		// getDimension already returns pixels, so the sizes are applied as PX to avoid scaling
		// them twice.
		et_edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, lv_ettextsize);
		et_edittext.setTextColor(lv_ettextcolor);
		tv_edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, lv_tvtextsize);
		tv_edittext.setTextColor(lv_tvtextcolor);

		// Sets the initial counter, for example "0/200", before any typing; without a limit the
		// label keeps its layout text.
		if (lv_maxlength != -1) {
			tv_edittext.setText("0/" + lv_maxlength);
		}

		et_edittext.setHintTextColor(lv_hintcolor);
	}

	/**
	 * Setting text fires the watcher, so the counter updates to the new length.
	 */
	public void setText(CharSequence text) {
		et_edittext.setText(text);
	}

	@Override
	public void clearFocus() {
		et_edittext.clearFocus();
	}

	public void et_setFocusable(boolean facusable) {
		et_edittext.setFocusable(facusable);
	}

	public void et_setFocusableInTouchMode(boolean facusable) {
		et_edittext.setFocusableInTouchMode(facusable);
	}

	public void et_requestFocusFromTouch() {
		et_edittext.requestFocusFromTouch();
	}

	public boolean et_requestFocus() {
		return et_edittext.requestFocus();
	}

	public void setHint(CharSequence hint) {
		et_edittext.setHint(hint);
	}

	public void setHint(int resid) {
		et_edittext.setHint(resid);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		et_edittext.addTextChangedListener(watcher);
	}

	public Editable getText() {
		return et_edittext.getText();
	}

	/**
	 * Keeps the counter in step with the text: with a limit of 200, typing a fifth character sets
	 * "5/200". The length filter keeps s.length() at or below the limit.
	 */
	class MTetxWatcher implements TextWatcher {

		private int _maxlength;

		public MTetxWatcher(int maxlength) {
			this._maxlength = maxlength;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (_maxlength != -1) {
				tv_edittext.setText(s.length() + "/" + _maxlength);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
