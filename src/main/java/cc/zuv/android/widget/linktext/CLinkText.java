/*
 * A LinearLayout that inflates a layout holding one TextView and shows underlined text in it.
 * Clicks go to that same TextView.
 */
package cc.zuv.android.widget.linktext;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.android.widget.R;

public class CLinkText extends LinearLayout {

	private TextView url;
	private Context _context;
	
	public CLinkText(Context context) {
		super(context);
		this.initialView(context);
	}
	
	public CLinkText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialView(context);
	}
	
	private void initialView(Context context){
		_context = context;
		// Inflating into this view makes the inflated layout a child of this LinearLayout. Both
		// constructors go through here.
		LayoutInflater.from(_context).inflate(R.layout.common_linktext, this);
        // The inflated layout must contain a TextView with this id, or later calls fail on a null
        // field.
        url = (TextView) findViewById(R.id.tv_url_view);
	}
	
	public void setText(int txtRes) {
		// setFlags replaces the paint's whole flag set with the underline flag rather than adding
		// it.
		url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        url.setText(txtRes);
	}
	
	/**
	 * The listener goes on the inner TextView only, so clicks elsewhere in this layout do not
	 * trigger it.
	 */
	public void setOnClckListener(View.OnClickListener listener) {
		url.setOnClickListener(listener);
	}

}
