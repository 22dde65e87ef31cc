package cc.zuv.android.ui.adapter;

/**
 * Per-row view types must lie in 0 to getViewTypeCount() minus 1.
 */
public interface ZuvMultiAdapterSupport<T> {
	
	int getViewTypeCount(); 
	
	// Remember that the array id is 0-based
	int getItemViewType(int position, T t); 
	
	int getLayoutId(int position,T t); 

}
