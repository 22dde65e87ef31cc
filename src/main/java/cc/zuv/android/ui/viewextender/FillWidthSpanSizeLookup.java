/*
 * Gives header and footer rows of a grid the full row width and every other item one span. The
 * adapter decides which positions are headers or footers.
 */
package cc.zuv.android.ui.viewextender;

import android.support.v7.widget.GridLayoutManager;

import cc.zuv.android.ui.viewadapter.RecyclerAdapter;

public class FillWidthSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	/**
	 * Should equal the grid's span count for headers and footers to fill the row.
	 */
	private int spansize = 1;
	private RecyclerAdapter<?> adapter;
	
	public FillWidthSpanSizeLookup(RecyclerAdapter<?> adapter,int spansize){
		this.adapter = adapter;
		this.spansize = spansize;
	}
	/**
	 * Example: with spansize 3, a header position returns 3 and an ordinary item returns 1.
	 */
	@Override
	public int getSpanSize(int position) {
        // header and footer fill the whole row
        return (adapter.isHeader(position)||adapter.isFooter(position)) ? spansize : 1;
	}

}
