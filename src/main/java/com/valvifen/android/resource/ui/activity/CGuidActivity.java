/*
 * Shows a two-image guide in a ConvenientBanner that neither loops nor turns on its own, with a
 * centred page indicator. Only the last page shows a start button, which opens the container at
 * the position taken from the intent and closes the guide. post clears the app's first-run flag
 * once the guide has been set up.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.valvifen.android.resource.R;

import java.util.ArrayList;
import java.util.List;

public class CGuidActivity extends CBaseCommonActivity {

	/**
	 * Position read from the "position" extra, 0 when absent, and passed through each holder to
	 * ContainerShow.
	 */
	private int secposition;

	private ConvenientBanner<Integer> cb_guid;// 引导页轮播+自定义指示器

	private List<Integer> localImages;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		secposition = getIntent().getIntExtra("position", 0);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_guid;
	}

	@Override
	public void find() {
		cb_guid = (ConvenientBanner<Integer>) getView(R.id.cb_guid);
	}

	@Override
	public void bind() {
	}

	@Override
	public void rend() {

		// 本地引导图片
		localImages = new ArrayList<>();
		localImages.add(R.mipmap.image_guid1);
		localImages.add(R.mipmap.image_guid2);

		CBViewHolderCreator pagesAdapter = new CBViewHolderCreator<LocalImageHolderView>() {
			@Override
			public LocalImageHolderView createHolder() {
				return new LocalImageHolderView(secposition);
			}
		};

		// Turns looping and automatic paging off, so the guide moves only by swiping and ends on
		// its last page.
		cb_guid.setCanLoop(false);
		cb_guid.stopTurning();

		// 设置指示器的图片和位置
		cb_guid.setPageIndicator(new int[] { R.mipmap.ic_page_indicator,
				R.mipmap.ic_page_indicator_focused });
		cb_guid.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
		cb_guid.setPages(pagesAdapter, localImages);
	}

	@Override
	public void post() {
		mapp.setFirstRun(false);
	}

	/**
	 * Builds one guide page; createView inflates the item layout once, and UpdateUI fills it for
	 * each position it is bound to.
	 */
	public class LocalImageHolderView implements Holder<Integer> {

		private int secp;

		public LocalImageHolderView(int secp) {
			this.secp = secp;
		}

		private View view;
		private ImageView iv_guid;
		private ImageView iv_guid_start;
		
		@Override
		public View createView(Context context) {
			view = getLayoutInflater().inflate(R.layout.item_guid, null, false);
			iv_guid = (ImageView) CGuidActivity.this.getView(view,
					R.id.iv_guid);
			iv_guid_start = (ImageView) CGuidActivity.this.getView(view,
					R.id.iv_guid_start);
			return view;
		}

		@Override
		public void UpdateUI(Context context, final int position, Integer data) {
			iv_guid.setImageResource(data);
			// Visible only at position localImages.size() - 1; with the two images here that is
			// position 1.
			iv_guid_start
					.setVisibility(position == localImages.size() - 1 ? View.VISIBLE
							: View.GONE);
			iv_guid_start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the container at the saved position and finishes this activity.
					ContainerShow(secp,false);
					finish();
				}
			});
		}
	}
}
