/*
 * Screen where a logged-in user views and changes a role type, plus either a work-years or a grade
 * preference. post starts lstn_getroleitem, which loads option lists from
 * "/um/users/readprefvaluelist", fills the three display arrays, preselects the user's current
 * entries and attaches row clicks that open single-choice dialogs. The dialog listeners record the
 * chosen list position and value, and the role item's option decides which of the work-year and
 * grade rows is visible. Saving goes through proc_submit to lstn_chgrole, which posts to
 * "/um/users/readpref" and, on success, writes the values into the stored User and closes the
 * screen. The values read in rend are the baseline for preselection, for fallbacks on submit and
 * for the unsaved-changes check on back.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserRoleValueData;
import com.valvifen.android.resource.ui.result.UserRoleValueResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserRoleSecActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(CUserRoleSecActivity.class);
	
	private TitleBar _titlebar_;
	private TextView tv_user_roletype;
	private TextView tv_user_workyear;
	private TextView tv_user_edugrade;
	private TextView sp_user_roletype;
	private TextView sp_user_workyear;
	private TextView sp_user_edugrade;
	private RelativeLayout rl_roletype;
	private RelativeLayout rl_workyear;
	private RelativeLayout rl_edugrade;
	
	/**
	 * The m_ fields hold the values read from the stored user in rend and are never changed
	 * afterwards; they stay 0 when no user is logged in.
	 */
	private int m_roletype_value;
	private int m_workyear_value;
	private int m_edugrade_value;
	/**
	 * These hold the current selection and start as copies of the m_ baselines. The dialog
	 * listeners overwrite them.
	 */
	private int roletype_value;
	private int workyear_value;
	private int edugrade_value;
	/**
	 * These are positions in the loaded lists, passed as the checked item when a dialog is
	 * reopened. The work-year and grade positions are set to -1 when no entry matches the
	 * baseline, so the dialog opens with nothing checked.
	 */
	private int roletype_index;
	private int workyear_index;
	private int edugrade_index;
	/**
	 * Comes from the selected role item. proc_submit requires a grade when it is 1 and work years
	 * when it is 2; any other value requires neither.
	 */
	private int roletype_option;
	
	/**角色值数组*/
	private List<UserRoleValueData.RoleData> workyear_items;
	private List<UserRoleValueData.RoleData> edugrade_items;
	/**角色类型数组*/
	private List<UserRoleValueData.RoleItem> roletype_items;
	/**角色类型*/
	private String[] array_roletype;
	/**工作年限*/
	private String []array_workyear;
	/**学位年级*/
	private String []array_edugrade;
	
	/**
	 * The dialogs are kept in fields so that both the item listeners and the cancel buttons can
	 * dismiss the one currently shown.
	 */
	Dialog roletypedialog;
	Dialog workyeardialog;
	Dialog edugradedialog;
	
	private View.OnClickListener clicklistener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left_btn:
				proc_back();
				break;
			case R.id.title_right_btn:
				proc_submit();
				break;
			}
		}
		
	};
	
	/**角色类型点击事件*/
	DialogInterface.OnClickListener roletypelistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The lists stay null until lstn_getroleitem renders, and a position past the end is
			// ignored, so a stray click cannot index out of range.
			if(roletype_items == null || roletype_items.size() == 0){
				return;
			}
			if(which >roletype_items.size()-1){
				return;
			}
			roletype_index = which;
			// Stores the item's roletype code, not its list position; that code is what gets
			// submitted and compared with the baseline.
			roletype_value = roletype_items.get(which).roletype;
			roletype_option = roletype_items.get(which).option;
			sp_user_roletype.setText(roletype_items.get(which).dispname);
			// Option 1 shows only the grade row, and any other option shows only the work-year
			// row. The hidden row's value is kept and is still sent by proc_submit.
			if(roletype_option == 1){
				rl_workyear.setVisibility(View.GONE);
				rl_edugrade.setVisibility(View.VISIBLE);
			}
			else{
				rl_workyear.setVisibility(View.VISIBLE);
				rl_edugrade.setVisibility(View.GONE);
			}
			
			if (roletypedialog != null){
				roletypedialog.dismiss();
				roletypedialog = null;	
			}	
		}
	};
	
	/**工作年限点击事件*/
	DialogInterface.OnClickListener workyearlistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(workyear_items == null || workyear_items.size() == 0){
				return;
			}
			if(which >workyear_items.size()-1){
				return;
			}
			workyear_index = which;
			// The item's index field, not the list position, is what is compared with
			// m_workyear_value and posted as workyearsIndex.
			workyear_value = workyear_items.get(which).index;
			sp_user_workyear.setText(workyear_items.get(which).dispname);
			
			if (workyeardialog != null){
				workyeardialog.dismiss();
				workyeardialog = null;	
			}	
		}
	};
	
	/**学年级别点击事件*/
	DialogInterface.OnClickListener edugradelistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(edugrade_items == null || edugrade_items.size() == 0){
				return;
			}
			if(which >edugrade_items.size()-1){
				return;
			}
			edugrade_index = which;
			edugrade_value = edugrade_items.get(which).index;
			sp_user_edugrade.setText(edugrade_items.get(which).dispname);
			
			if (edugradedialog != null){
				edugradedialog.dismiss();
				edugradedialog = null;	
			}	
		}
	};
	
	 /**
	  * The three fields are captured in preload from the execute arguments. loading posts them and
	  * render writes them back into the user.
	  */
	 private Listener <Result> lstn_chgrole = new Listener<Result>() {
		 private int roletype;
		 private int workyear;
		 private int edugrade;
			
			@Override
			public void preload(Object... params) throws cc.zuv.ZuvException {
				// Refuses to run without a logged-in user or unless exactly three parameters are
				// given; execute_chgrole always passes three ints.
				if(mapp.getUser_2() == null){
					throw new cc.zuv.ZuvException("用户尚未登录.", 20737);
				}
				if(params == null || params.length != 3){
					throw new cc.zuv.ZuvException("参数错误.", 16);
				}
				roletype	= (Integer)params[0];
				workyear 	= (Integer)params[1];
				edugrade 	= (Integer)params[2];
			}
			
			@Override
			public Result loading() throws cc.zuv.ZuvException {
				String _url = mapp.getAuthURL("/um/users/readpref");
				
				Map<String, Object> _params = new TreeMap<String, Object>();
				_params.put("roletype", roletype);
				// Values of 0 or below are left out of the request, but roletype is always sent.
				// For example, roletype 2, workyear 0, edugrade 3 gives {gradeIndex=3,
				// roletype=2}.
				if(workyear > 0) _params.put("workyearsIndex", workyear);
				if(edugrade > 0) _params.put("gradeIndex", edugrade);

				ProviderCaller<Result> caller = mapp.getCaller();
				return caller.post_json(_url, _params, Result.class);
			}
			
			@Override
			public void render(Result result) {
				// The loading indicator is hidden before the result is checked, and a null result
				// does nothing further.
				loading_hide();
				if(null != result){
					if (isTokenInvalid(result)){
						postEvent(new UserLogoffedEvent());						
					}
					else if (result.isSuccess()){
						User user = mapp.getUser_2();
						
						// Only positive values overwrite the user, so a field not sent in the
						// request keeps its stored value before setUser saves it.
						if(roletype > 0) user.setRoletype(roletype);
						if(workyear > 0) user.setWorkyear(workyear);
						if(edugrade > 0) user.setEdugrade(edugrade);
						
						mapp.setUser(user);
						
						toast("修改成功");
						finish();
					}
					else{
						toast(result.getDescription());
					}
				}
			}
		};
		
	/**
	 * Takes no parameters; loading fetches the option lists with a GET and render builds the
	 * selectors from them.
	 */
	private Listener<UserRoleValueResult> lstn_getroleitem= new Listener<UserRoleValueResult>() {
		@Override
		public void preload(Object... params) throws cc.zuv.ZuvException {		
		}
		
		@Override
		public UserRoleValueResult loading() throws cc.zuv.ZuvException {
			String _url = mapp.getAuthURL("/um/users/readprefvaluelist");
			ProviderCaller<UserRoleValueResult> caller = mapp.getCaller();
			return caller.get(_url, null, UserRoleValueResult.class);
		}
		
		@Override
		public void render(UserRoleValueResult result) {
			loading_hide();
			if(null != result){
				if (isTokenInvalid(result)){
					postEvent(new UserLogoffedEvent());						
				}
				else if (result.isSuccess()){
					if (result.getData() == null) toast("请求数据失败");
					else{
						// If the role list is missing or empty, render returns before any arrays
						// are built or row clicks are attached, so all three rows stay inert.
						roletype_items = ((UserRoleValueData) result.getData()).roleItems;
						workyear_items = ((UserRoleValueData) result.getData()).workYearItems;
						edugrade_items = ((UserRoleValueData) result.getData()).gradeItems;
						
						if(roletype_items == null || roletype_items.size() == 0){
							return;
						}
						
						roletype_index = 0;
						int roletype_cnt = roletype_items.size();
						array_roletype = new String [roletype_cnt];
						String name; 
						// roletype_value is replaced by the first item's code only when position 0
						// ends up selected. With the baseline at 5 and codes [2,5], position 1 is
						// selected and 5 is kept; with the baseline at 9 there is no match, so
						// position 0 is used and roletype_value becomes 2.
						int first_value=1;
						for(int i=0;i<roletype_cnt;i++){
							UserRoleValueData.RoleItem roleData = roletype_items.get(i); 
							name = roleData.dispname;
							array_roletype[i] = name;
							if(m_roletype_value==roleData.roletype){
								roletype_index = i;
							}
							if(i == 0){
								first_value = roleData.roletype;
							}
						}
						
						//设置开始显示为用户当前的角色类型
						sp_user_roletype.setText(array_roletype[roletype_index]);
						if(roletype_index == 0) roletype_value = first_value;
						
						//更新角色类型的option配置
						roletype_option = roletype_items.get(roletype_index).option;
						if(roletype_option == 1){
							rl_workyear.setVisibility(View.GONE);
							rl_edugrade.setVisibility(View.VISIBLE);
						}
						else{
							rl_workyear.setVisibility(View.VISIBLE);
							rl_edugrade.setVisibility(View.GONE);
						}
						
						//初始化点击事件
						rl_roletype.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// A new dialog is built on each click with the current position
								// checked, so reopening shows the last pick.
								roletypedialog = new AlertDialog.Builder(_container_).setTitle("请选择")
						                 .setSingleChoiceItems(array_roletype, roletype_index, roletypelistener)
						                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						                     public void onClick(DialogInterface dialog, int which) {
						                    	 // Cancel only closes the dialog; the previous
						                    	 // selection and values stay as they were.
						                    	 roletypedialog.dismiss();
						                    	 roletypedialog = null;
						                     }
						                 })
						                 .create();
								roletypedialog.show();
							}
						});
						// The work-year row is wired only when its list has entries. When nothing
						// matches the baseline, the row text is left unchanged.
						if(workyear_items != null && workyear_items.size() > 0){
							workyear_index = -1;
							int workyear_cnt = workyear_items.size();
							array_workyear = new String [workyear_cnt];
							for(int i=0;i<workyear_cnt;i++){
								UserRoleValueData.RoleData roleData = workyear_items.get(i); 
								name = roleData.dispname;
								array_workyear[i] = name;
								if(m_workyear_value==roleData.index){
									workyear_index = i;
								}
							}	
							if(workyear_index >= 0){
								//设置开始显示为用户当前的工作年限
								sp_user_workyear.setText(array_workyear[workyear_index]);
							}
							//初始化点击事件
							rl_workyear.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									workyeardialog = new AlertDialog.Builder(_container_).setTitle("请选择")
							                 .setSingleChoiceItems(array_workyear, workyear_index, workyearlistener)
							                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							                     public void onClick(DialogInterface dialog, int which) {
							                    	 workyeardialog.dismiss();
							                    	 workyeardialog = null;
							                     }
							                 })
							                 .create();
									workyeardialog.show();
								}
							});
						}
						
						// This mirrors the work-year setup, matching m_edugrade_value against each
						// item's index field.
						if(edugrade_items != null && edugrade_items.size() > 0){
							edugrade_index = -1;
							int edugrade_cnt = edugrade_items.size();
							array_edugrade = new String [edugrade_cnt];
							for(int i=0;i<edugrade_cnt;i++){
								UserRoleValueData.RoleData roleData = edugrade_items.get(i); 
								name = roleData.dispname;
								array_edugrade[i] = name;
								if(m_edugrade_value==roleData.index){
									edugrade_index = i;
								}
							}	
							if(edugrade_index >= 0){						
								//设置开始显示为用户当前的在读年级
								sp_user_edugrade.setText(array_edugrade[edugrade_index]);
							}
							//初始化点击事件
							rl_edugrade.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									edugradedialog = new AlertDialog.Builder(_container_).setTitle("请选择")
							                 .setSingleChoiceItems(array_edugrade, edugrade_index, edugradelistener)
							                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							                     public void onClick(DialogInterface dialog, int which) {
							                    	 edugradedialog.dismiss();
							                    	 edugradedialog = null;
							                     }
							                 })
							                 .create();
									edugradedialog.show();
								}
							});
						}
					}
				}
				else{
					// A failed response is shown with message rather than toast.
					message(result.getDescription());
				}
			}
		}
	};
	
	/**
	 * The task handles are kept so that destroy_chgrole and destroy_getroleitem can cancel
	 * requests that are still running.
	 */
	AsyncTask<Object, Void, Result> task_chgrole;
	AsyncTask<Object, Void, UserRoleValueResult> task_getroleitem;

	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
	}
	
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_rolesec;
	}
	
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		tv_user_roletype = (TextView) getView(R.id.tv_user_roletypes);
		tv_user_workyear = (TextView) getView(R.id.tv_user_workyears);
		tv_user_edugrade = (TextView) getView(R.id.tv_user_edugrades);
		sp_user_roletype = (TextView) getView(R.id.sp_user_roletypes);
		sp_user_workyear = (TextView) getView(R.id.sp_user_workyears);
		sp_user_edugrade = (TextView) getView(R.id.sp_user_edugrades);
		rl_roletype = (RelativeLayout) getView(R.id.rl_user_roletypes);
		rl_workyear = (RelativeLayout) getView(R.id.rl_user_workyears);
		rl_edugrade = (RelativeLayout) getView(R.id.rl_user_edugrades);
	}

	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clicklistener);
		_titlebar_.setBtnRightOnclickListener(clicklistener);
	}

	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setTitleText(R.string.title_rolesec);
		_titlebar_.setBtnRight(R.string._save_);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
		// Without a logged-in user all baselines stay 0, and lstn_chgrole's preload will refuse to
		// save.
		User user = mapp.getUser_2();
		if(user != null){
			m_roletype_value = user.getRoletype();
			m_workyear_value = user.getWorkyear();
			m_edugrade_value = user.getEdugrade();
			roletype_value = m_roletype_value;
			workyear_value = m_workyear_value;
			edugrade_value = m_edugrade_value;
		}
	}

	/**
	 * Starts loading the option lists. The preselection in render compares against the baselines
	 * set in rend.
	 */
	public void post() {
		execute_getroleitem();
	}

	/**
	 * Cancels both requests so that their render callbacks do not touch views after teardown;
	 * cancel_loaddata does the same without the base teardown.
	 */
	public void _destroy() {
		super._destroy();
		destroy_getroleitem();
		destroy_chgrole();
	}

	public void cancel_loaddata() {
		destroy_getroleitem();
		destroy_chgrole();
	}
	
	/**
	 * A selection of 0 or below falls back to the baseline. With option 1 and both edugrade_value
	 * and m_edugrade_value at 0, a toast is shown and no request is made. Both workyear and
	 * edugrade are passed whichever row is visible.
	 */
	private void proc_submit(){
		int edugrade = 0;
		if(edugrade_value > 0) edugrade = edugrade_value;
		else edugrade = m_edugrade_value;
		int workyear = 0;
		if(workyear_value > 0) workyear = workyear_value;
		else workyear = m_workyear_value;
		if(roletype_option == 1 && edugrade == 0){
			toast("请选择在读年级");
		}
		else if(roletype_option == 2 && workyear == 0){
			toast("请选择工作年限");
		}
		else{
			execute_chgrole(roletype_value > 0 ? roletype_value : m_roletype_value, workyear, edugrade);
		}
	}
	
	/**
	 * A baseline of 0 never counts as a change, so picks made for a user with no prior value leave
	 * without a prompt. With m_roletype_value 3 and roletype_value 4, the confirm dialog appears.
	 */
	private void proc_back(){
		if((m_roletype_value > 0 && m_roletype_value != roletype_value)
			|| (m_workyear_value > 0 && m_workyear_value != workyear_value)
			|| (m_edugrade_value > 0 && m_edugrade_value != edugrade_value)){
			new AlertDialog.Builder(_container_).setTitle("还未保存信息，确定取消吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
		else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Only the first back press is handled, so holding the key does not open repeated prompts;
		// returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			proc_back();
			bool = true;
		}
		else{
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	protected void execute_chgrole(int roletype, int workyear, int edugrade) {
		// The three ints are boxed into the Object varargs that lstn_chgrole's preload unpacks in
		// this order.
		task_chgrole = new ProviderConnector<Result>(_context_, lstn_chgrole).execute(roletype, workyear, edugrade);
	}

	/**
	 * Cancels with interruption allowed. The handle is not cleared, so repeated calls just cancel
	 * the same task again.
	 */
	protected void destroy_chgrole() {
		if (task_chgrole != null) {
			task_chgrole.cancel(true);
		}
	}
	
	protected void execute_getroleitem() {
		task_getroleitem = new ProviderConnector<UserRoleValueResult>(_context_,lstn_getroleitem).execute();
	}

	protected void destroy_getroleitem() {
		if (task_getroleitem != null) {
			task_getroleitem.cancel(true);
		}
	}
}
