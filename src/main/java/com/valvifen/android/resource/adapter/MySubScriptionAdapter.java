/*
 * Shows one row per subscribed author, with the author's portrait, name and school text above a
 * nested list of that author's documents. getView reuses rows through a ViewHolder tag and turns
 * each DocItem into a ResourceItem. It then gives those items to a new ResourceAdapter on the
 * row's MultipleLinesListView. Document clicks go to ResourceClickHandler, and clicks on the
 * author strip open ProfileAuthorActivity. The backing list is the caller's own list, kept without
 * copying, so the add, clear and remove methods change it in place.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.CircleImageView;
import cc.zuv.android.wspace.widget.multiplelineslistview.MultipleLinesListView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.MySubScription;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.ui.activity.ProfileAuthorActivity;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MySubScriptionAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<MySubScription> subscriptions;
	private MyKidApplication m_application;
	private ImageLoader imageLoader;
	/**
	 * Image settings for the document icons, handed to every nested ResourceAdapter. options_head
	 * below does the same job for author portraits. Both cache in memory and on disk and decode to
	 * RGB_565 at the exact view size.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options_head;

	/**
	 * The list is stored by reference and may be null. getCount then reports zero rows, but
	 * addSubscriptions, clearSubscriptions and removeSubScrbe need a non-null list.
	 */
	public MySubScriptionAdapter(Context context,ArrayList<MySubScription> subscriptions,MyKidApplication m_application) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.subscriptions = subscriptions;
		this.m_application = m_application;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_favorite_null)
		.showImageForEmptyUri(R.drawable.icon_favorite_null)
		.showImageOnFail(R.drawable.icon_favorite_null)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		options_head = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_logon_usernull)
		.showImageForEmptyUri(R.drawable.ic_logon_usernull)
		.showImageOnFail(R.drawable.ic_logon_usernull)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the ListView simply renders empty.
		return subscriptions!=null?subscriptions.size():0;
	}

	@Override
	public MySubScription getItem(int position) {
		// No null or range check: this relies on the ListView asking only for positions from 0 to
		// getCount()-1.
		return subscriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id shifts once an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_mysubscription, parent,
			    false);
			viewHolder.ll_author = (LinearLayout) convertView.findViewById(R.id.ll_author);
			viewHolder.ci_headportrait = (CircleImageView) convertView.findViewById(R.id.ci_headportrait);
			viewHolder.tv_authorname = (TextView) convertView.findViewById(R.id.tv_authorname);
			viewHolder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			viewHolder.lv_authorres = (MultipleLinesListView) convertView.findViewById(R.id.lv_authorres);
			viewHolder.null_authorres = (LinearLayout) convertView.findViewById(R.id.null_authorres);
			// The tag carries the holder, so a recycled row skips all six findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This local shadows the field for the rest of getView. The author click listener below
		// therefore captures this row's item, not the whole list.
		final MySubScription subscriptions = getItem(position);
		String imageurl = subscriptions.getIconfile();
		// A null or empty icon path falls back to the built-in default portrait. Otherwise the
		// path is resolved through m_application.getFileURL with a second argument of 1 before
		// loading.
		if(StringUtil.isNullOrEmpty(imageurl)){
			imageLoader.displayImage("drawable://2130837719", viewHolder.ci_headportrait, options_head);//默认头像
		}else{
			String m_imageurl = m_application.getFileURL(imageurl, 1);
			imageLoader.displayImage(m_imageurl, viewHolder.ci_headportrait, options_head);
		}
		viewHolder.tv_authorname.setText(subscriptions.getAuthorname());
		viewHolder.tv_description.setText(subscriptions.getSchoolname());
		
		ArrayList<PSKBResourceList.DocItem> docs = subscriptions.getDocs();
		final ArrayList<ResourceItem> resitems = new ArrayList<ResourceItem>();
		if(docs!=null){
			for (Iterator<PSKBResourceList.DocItem> iterator = docs.iterator(); iterator.hasNext();) {
				PSKBResourceList.DocItem doc = iterator.next();
				
				// use the first classname as catname
				List<String> allcats = doc.getAllcats();
				// A document whose category list is null or empty gets an empty category instead
				// of failing on get(0).
				String category = "";
				if (allcats!=null && !allcats.isEmpty() ){
					category = allcats.get(0);
				}
				
				String iconUrl = doc.getIconfile();
				// The arguments are positional and must follow the ResourceItem constructor order.
				// The third is always an empty string, and the favourite flag comes from
				// myfavorid, so 0 gives false and 57 gives true.
				ResourceItem resourceItem = new ResourceItem(
						doc.getResid(),
						category,
						"", 
						iconUrl, 
						doc.getTitle(),
						doc.getUpdatetime(),
						doc.getReadcnt(),
						doc.getFavorcnt(),
						doc.getMyfavorid()!=0,
						doc.getWeburl(),
						doc.getFormat(),
						doc.getMyfavorid(),
						doc.getMyflowerid(),
						doc.getContent(),
						doc.getShareurl(),
						doc.getPictures(),
						doc.getShowstyle(),
						doc.getDoctype(),
						doc.getType(),
						doc.getRedirect(),
						doc.getAuthoruserid(),
						doc.getAuthorname(),
						doc.getAuthordescription(),
						doc.getAuthoriconfile(),
						doc.isIssubscribed(),
						doc.getAuthorschool());
				resitems.add(resourceItem);
			}
			// The empty-state layout appears only when docs exists but produced no items.
			viewHolder.null_authorres.setVisibility(resitems.size()==0? View.VISIBLE:View.GONE);
			// A fresh adapter is built on every bind, sharing the image loader and the document
			// options. The click listener closes over this instance, so setReadedColor marks the
			// adapter that is actually shown.
			final ResourceAdapter adapter = new ResourceAdapter(context, m_application, options, imageLoader, resitems, 4, false);
			viewHolder.lv_authorres.setAdapter(adapter);
			viewHolder.lv_authorres.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the clicked list itself, and a null item is ignored
					// rather than cast.
					Object obj = parent.getItemAtPosition(position);
					if (obj != null) {
						// Set item color to readed.
						ResourceClickHandler.setReadedColor(context, view, adapter, position);

						// Dispatch process to ResourceClickHandler.
						ResourceItem res = (ResourceItem) obj;
						ResourceClickHandler.proc_resource_subscribe_click(context, res);
					}
				}
			});
		}
		// The listener is replaced on every bind, so a recycled row opens the author of its
		// current item and not a previous one.
		viewHolder.ll_author.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProfileAuthorActivity.class);
				// The author id and name travel under fixed string keys. Renaming a key changes
				// what the started activity receives.
				intent.putExtra("WEBVIEW.AUTHOR_ID", subscriptions.getAuthoruserid());
				intent.putExtra("WEBVIEW.AUTHOR_NAME", subscriptions.getAuthorname());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * @return the subscriptions
	 */
	public ArrayList<MySubScription> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * @param subscriptions the subscriptions to set
	 */
	public void setSubscriptions(ArrayList<MySubScription> subscriptions) {
		// This only swaps the reference; the caller must call notifyDataSetChanged to redraw.
		this.subscriptions = subscriptions;
	}
	
	public void addSubscriptions(ArrayList<MySubScription> _subscriptions){
		// Items are appended to the existing list without a refresh, so the caller triggers the
		// redraw.
		this.subscriptions.addAll(_subscriptions);
	}
	
	public void clearSubscriptions(){
		this.subscriptions.clear();
	}

	/**
	 * Every subscription whose author id matches is removed, not just the first. Removing through
	 * the iterator avoids a ConcurrentModificationException during the loop, and the view is
	 * notified after each removal.
	 */
	public void removeSubScrbe(long l_authoruserid) {
		for (Iterator<MySubScription> iterator = subscriptions.iterator(); iterator.hasNext();) {
			MySubScription mySubScription = iterator.next();
			if(mySubScription.getAuthoruserid()==l_authoruserid){
				iterator.remove();
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Holds one row's child views, stored as the row's tag.
	 */
	class ViewHolder {
		private TextView tv_authorname;
		private TextView tv_description;
		private CircleImageView ci_headportrait;
		private MultipleLinesListView lv_authorres;
		private LinearLayout ll_author;
        private LinearLayout null_authorres;
	}

}
