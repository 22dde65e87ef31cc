/*
 * Stand-in for ConvenientBanner 2.0.x's com.bigkoo.convenientbanner.holder.Holder (not served by
 * any registry): builds one page's view and fills it with its item.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
