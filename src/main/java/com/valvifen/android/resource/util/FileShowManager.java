/*
 * Background task that lists the visible subdirectories of one path and shows them in a ListView.
 * Calling execute(path) runs doInBackground off the UI thread, which builds one map per directory,
 * sorts the maps and puts a parent-directory row first. onPostExecute then binds that list to the
 * view on the UI thread. The context and ListView passed to the constructor are kept for that last
 * step.
 */
package com.valvifen.android.resource.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valvifen.android.resource.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 目录浏览 : 列出某一路径下的子目录(上一级在首行), 按名称排序后显示在列表中
 */
public class FileShowManager extends AsyncTask<String, Void, List<HashMap<String, Object>>> {

	/** 排序方式 */
	public enum SORTTYPE {
		LETTER, DATE, CHILDNUMS
	}

	private Context context;
	private ListView listView;

	public FileShowManager(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	@Override
	protected List<HashMap<String, Object>> doInBackground(String... params) {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// A missing or null path yields an empty list, which still reaches onPostExecute and shows
		// a list with no rows.
		if (params == null || params.length == 0 || params[0] == null) {
			return items;
		}
		File dir = new File(params[0]);
		// listFiles returns null when the path is not a readable directory; in that case only the
		// parent row can be added.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && !file.isHidden()) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					File[] children = file.listFiles();
					item.put("name", file.getName());
					item.put("path", file.getAbsolutePath());
					item.put("date", file.lastModified());
					// A subdirectory that cannot be listed gets a child count of 0.
					item.put("childnums", children == null ? 0 : children.length);
					items.add(item);
				}
			}
		}
		Collections.sort(items, new SortComparator(SORTTYPE.LETTER));
		File parent = dir.getParentFile();
		if (parent != null) {
			HashMap<String, Object> up = new HashMap<String, Object>();
			up.put("name", "..");
			up.put("path", parent.getAbsolutePath());
			// The '..' row is inserted after sorting so it stays at index 0. It holds only name
			// and path. The filesystem root has no parent, so it gets no such row.
			items.add(0, up);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<HashMap<String, Object>> items) {
		// The adapter maps the name and path keys to the two text views of each row layout.
		SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.item_filemanager,
				new String[] { "name", "path" },
				new int[] { R.id.filemanager_item_fileName, R.id.filemanager_item_filePath });
		listView.setAdapter(adapter);
	}
}
