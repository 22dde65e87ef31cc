/*
 * Shows one of the user's questions above a list of its answers. rend fills the three header views
 * with fixed sample text, then builds a ZuvAdapter over mlist that turns each ProfileQuestion into
 * an item_questioninfo row and attaches it to the XListView. loadData then fills that same mlist
 * with sample entries and refreshes the adapter, so the list has to exist before either the
 * adapter or loadData uses it.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.ProfileQuestion;
import com.valvifen.android.resource.utility.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileMyquestionInfoActivity extends UBaseActivity {

	private TextView mtv_questioninfo;
	private TextView mtv_answerdate;
	private TextView mtv_answercount;

	private XListView mlv_questioninfo;
	private ZuvAdapter<ProfileQuestion> madapter;
	private List<ProfileQuestion> mlist;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		// 加载布局
		this.init(R.layout.activity_profilemyquestioninfo);
		this.setCenterTitle(getString(R.string.setting_myquestion));
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);

	}

	@Override
	public void find() {

		// These lookups need the layout that init set in prev, and rend uses these fields without
		// null checks, so they must be assigned before rend runs.
		mtv_questioninfo = (TextView) findViewById(R.id.tv_questioninfo);
		mtv_answerdate = (TextView) findViewById(R.id.tv_questioninfo_date);
		mtv_answercount = (TextView) findViewById(R.id.tv_questioninfo_answercount);
		mlv_questioninfo = (XListView) findViewById(R.id.xlv_questioninfo);

	}

	@Override
	public void bind() {

	}

	@Override
	public void rend() {

		// 单个的数据要展示的数据

		mtv_questioninfo.setText("我的模拟提问，显示下效果？");
		mtv_answerdate.setText("2015-06-18 15:00:00");
		mtv_answercount.setText("10人回答");

		// 初始化数据
		this.mlist = new ArrayList<ProfileQuestion>();
		// 初始化适配器

		this.madapter = new ZuvAdapter<ProfileQuestion>(this, mlist,
				R.layout.item_questioninfo) {

			@Override
			public void convert(ZuvViewHolder helper, ProfileQuestion item,
					int position) {
				// The row label comes from the item's flag, so in the sample data only the first
				// row shows the best-answer text and every other row shows the reply text.
				helper.setText(R.id.tv_questioninfo_beastanswer, item.isBeastanswer() ? "最满意答案" : "回复");
				helper.setText(R.id.tv_questioninfo_username, item.getAnswername());
				helper.setText(R.id.tv_questioninfo_floor,item.getFloor()+"楼");
				helper.setText(R.id.tv_questioninfo_content, item.getAnswercontent());
				// The answer time is held as epoch milliseconds and is formatted by DateUtil with
				// this activity as the context.
				helper.setText(R.id.tv_questioninfo_date, DateUtil.getNormalDate(ProfileMyquestionInfoActivity.this, item.getAnswerdate()));
				helper.setText(R.id.tv_questioninfo_greatcount, String.valueOf(item.getGreatecount()));

			}
		};
		
		//设置适配器
		mlv_questioninfo.setAdapter(madapter);

		// 加载数据
		loadData();
	}

	private void loadData() {
		
		String pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		Date d = null;
		try {
			// The pattern matches the header's date format, and every sample answer shares this
			// one parsed timestamp.
			d = format.parse("2015-01-08 00:09:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 模拟数据，第一条为最满意答案
		for(int i = 0;i<10;i++){
			
			// Ten entries are added for i from 0 to 9, and the first argument is true only when i
			// is 0; i is also passed as the last constructor argument.
			mlist.add(new ProfileQuestion(i == 0,"小明","这个问题肯定是要查询幼师宝典",d.getTime(),10L,i));
			
		}
		
		// The adapter was built over this same list instance, so notifying it is enough to show
		// the added rows.
		madapter.notifyDataSetChanged();
		

	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	// 点击
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the title bar's left text is handled, and clicking it closes the screen.
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			}
		}
	};

}
