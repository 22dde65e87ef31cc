/*
 * Shows catalog categories from the showfield categories endpoint in a list and opens the reel
 * editor for the one the user taps. The load runs as an AsyncTask driven by lstn_catspager; post
 * attaches the message view to that listener before starting it, and the message view's refresh
 * action reruns the same load. Choosing a category starts CReelEditActivity as a new reel and
 * closes this screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CReelShowCatsActivity extends CBaseFragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(CReelShowCatsActivity.class);
	
	private TitleBar _titlebar_;
	
	private CMessageView _messageview_;
	
	private ListView m_lv_cats;
	
	/**
	 * 平台能秀栏目分类列表
	 */
	private ZuvAdapter<PskbCatalogData.Item> m_adapter;
	
	/**
	 * Latest category load, kept so destroy_postpager can cancel it.
	 */
	private AsyncTask<Object, Void, PskbCatalogResult> task_catspager;
	
	
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows holding no item are ignored; any other item is cast to a catalog entry.
			Object obj = parent.getItemAtPosition(position);
			if(obj != null){
				PskbCatalogData.Item catitem = (PskbCatalogData.Item) obj;
				// The editor gets the category name, its id and a flag marking the reel as new;
				// this screen then finishes, so going back skips it.
				Intent intent = new Intent(_context_,CReelEditActivity.class);
				intent.putExtra("reel_cat", catitem.getName());
				intent.putExtra("reel_cat_id", catitem.getCatid());
				intent.putExtra("reel_is_new", true);
				startActivity(intent);
				finish();
			}
		}
	};
	
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				// 关闭
				finish();
				break;
			}
		}
	};

	
	private Listener<PskbCatalogResult> lstn_catspager = new Listener<PskbCatalogResult>(){

		@Override
		public void preload(Object... params) throws ZuvException {
			
		}

		@Override
		public PskbCatalogResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/showfield/cats");
			ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();
			// Sends no query parameters.
			return caller.get(_url,null,PskbCatalogResult.class);
		}

		@Override
		public void render(PskbCatalogResult result) {
			if (result != null) {
				// A failed result shows the server's description in the message view, and a
				// success with no payload or a zero total shows a no-data message.
				if (!result.isSuccess()) {
					message(result.getDescription());
				}else{
					if(result.getData() == null || result.getData().getTotalcnt() == 0){
						message("暂无数据");
					}else{
						// 隐藏提示框
						_messageview_.hide();
						
						// Items are appended to whatever the adapter already holds; if the
						// category list is null or empty despite a nonzero total, nothing is added
						// and the message view stays hidden.
						List<PskbCatalogData.Item> list = result.getData().getCategorys();
						if (list != null && !list.isEmpty()) {
							for (PskbCatalogData.Item cat : list) {
								m_adapter.add(cat);
							}
							m_adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		
	};
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// 停止加载载入数据任务
		setStopLoadDataOnPause(true);
	}
	
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_reel_show_cats;
	}

	@Override
	public void find() {
		_titlebar_ = getView(R.id.title_bar);
		_messageview_ = getView(R.id.loading);
		m_lv_cats = getView(R.id.lv_reel_cats);
	 }

	@Override
	public void rend() {
		// Only the left button is shown, as a close icon, and clicklistener handles only that
		// button.
		_titlebar_.setVisibility(View.VISIBLE,View.GONE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_title_close);
		_titlebar_.setTitleText("选择作品类别");
		m_adapter = new ZuvAdapter<PskbCatalogData.Item>(this, null ,R.layout.activity_reel_show_cats_item) {
			@Override
			public void convert(ZuvViewHolder holder, PskbCatalogData.Item item) {
				holder.setText(R.id.tv_cat_name, item.getName());
			}
		};
		m_lv_cats.setAdapter(m_adapter);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clicklistener);
		m_lv_cats.setOnItemClickListener(itemclicklistener);
		// Lets the user retry from the message view, for example after a failed or empty load.
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute_postpager();
			}
		});
	}

	@Override
	public void post() {
		// 添加到加载数据监听器
		lstn_catspager.setMessageView(_messageview_);
		execute_postpager();
	}
	
	
	@Override
	public void _destroy() {
		super._destroy();
		destroy_postpager();
	}
	
	
	protected void execute_postpager(){
		task_catspager = new ProviderConnector<PskbCatalogResult>(_context_, lstn_catspager).execute();
	}
	
	/**
	 * Does nothing if no load has started; otherwise it logs whether the task is running, then
	 * asks it to stop and allows interrupting its thread.
	 */
	protected void destroy_postpager(){
		if(task_catspager != null){
			logger.debug("runing : " + (AsyncTask.Status.RUNNING == task_catspager.getStatus()));
			// 停止加载数据
			task_catspager.cancel(true);
		}
	}
	
	
}
