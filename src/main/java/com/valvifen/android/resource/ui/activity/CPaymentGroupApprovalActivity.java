/*
 * Shows a static confirmation screen for a submitted group-purchase join. It displays the title,
 * author and cover that CPaymentGroupActivity passes as extras, does no network work, and the
 * title bar's left button closes it.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.EllipsizeTextView;
import com.valvifen.android.resource.ui.view.TitleBar;

public class CPaymentGroupApprovalActivity extends CBaseCommonActivity {

	private TitleBar tb_approval;

	private ImageView iv_approval;
	private EllipsizeTextView tv_approval_title;
	private TextView tv_approval_author;
	
	private String image;
	private String title;
	private String author;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// The keys must match the ones CPaymentGroupActivity puts on its Intent. A missing extra
		// is null here, and rend falls back to a default.
		image = this.getIntent().getStringExtra("image");
		title = this.getIntent().getStringExtra("title");
		author = this.getIntent().getStringExtra("author");
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_grouppayment_approval;
	}

	@Override
	public void find() {
		tb_approval = (TitleBar) getView(R.id.title_bar);
		
		iv_approval = (ImageView) getView(R.id.iv_approval);
		tv_approval_title = (EllipsizeTextView) getView(R.id.tv_approval_title);
		tv_approval_author = (TextView) getView(R.id.tv_approval_author);
	}

	@Override
	public void bind() {
		tb_approval.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void rend() {
		tb_approval.setTitleText("宝典云课堂团购");
		
		// The same fallbacks as the join screen apply: "未知" for a missing title and the app name
		// for a missing author.
		if (StringUtils.IsEmpty(title)) {
			title = "未知";
		}
		if (StringUtils.IsEmpty(author)) {
			author = getString(R.string.app_name);
		}
		tv_approval_title.setText(title);
		tv_approval_author.setText(author);
		
		// Without an image key, the view keeps whatever the layout shows. Otherwise a square image
		// of payment_image_width_height pixels is loaded, with the default icon as placeholder and
		// on error.
		if (StringUtils.NotEmpty(image)) {
			int width_height = getResources().getDimensionPixelSize(R.dimen.payment_image_width_height);
			String url = mapp.getImageURL(image, 1, width_height, width_height);
			Glide.with(_container_).load(url)//
					.placeholder(R.mipmap.icon_res_default)//
					.error(R.mipmap.icon_res_default)//
					.into(iv_approval);
		}
	}

	/**
	 * Nothing to load; every value shown comes from the Intent.
	 */
	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
	}
	
}
