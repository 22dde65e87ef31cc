/*
 * Full-screen start advertisement. It reads the ad and its link fields from intent extras, loads
 * the ad image with Glide, and builds a ResourceItemInfo describing what a tap should open. The
 * screen closes on an image tap (event 1, also passed to adClick), on the skip button (event 2),
 * or after a 3000 ms timer (event 2). The isoperation flag lets only the first of these act. Each
 * close path sets result -1 and calls adOperation, which resolves a device code and posts the
 * event asynchronously through lstn_postADOperation.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.utility.DeviceUtils;
import com.valvifen.android.resource.utility.PlayerTimeUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CAdvertisementActivity extends CBaseCommonActivity
{

	private final static Logger	logger			= LoggerFactory.getLogger(CAdvertisementActivity.class);
	private ImageView			iv_ad_bg;
	private Button				bt_ad_skip;
	private long				adid;
	private String				filepath;
	private String				title;
	private String				weburl;
	private int					linktype;
	private int					restype;
	private int					moduletype;
	private long				resid;
	private boolean				isoperation		= false;

	private String				atitle;
	private int					alinktype;
	private long				aresid;
	private int					arestype;

	private ResourceItemInfo	resourceItemInfo;

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		// Missing extras default to 0 or null. The fields prefixed with a describe the outer
		// resource set on resourceItemInfo itself; the others describe the ad and its link.
		aresid = (long) getIntent().getLongExtra("aresid", 0);
		arestype = getIntent().getIntExtra("arestype", 0);
		atitle = getIntent().getStringExtra("atitle");
		alinktype = getIntent().getIntExtra("alinktype", 0);

		adid = (long) getIntent().getLongExtra("adid", 0);
		filepath = (String) getIntent().getStringExtra("filepath");
		title = (String) getIntent().getStringExtra("title");
		weburl = (String) getIntent().getStringExtra("weburl");
		linktype = (int) getIntent().getIntExtra("linktype", 0);
		restype = (int) getIntent().getIntExtra("restype", 0);
		resid = (long) getIntent().getLongExtra("resid", 0);
		moduletype = (int) getIntent().getIntExtra("moduletype", 0);

		logger.info(adid + "");

		logger.info(filepath + "");
		logger.info(title + "");
		logger.info(weburl + "");
		logger.info(linktype + "");
		logger.info(restype + "");
		logger.info(resid + "");
		logger.info(moduletype + "");
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_advertisement;
	}

	@Override
	public void find()
	{
		iv_ad_bg = (ImageView) getView(R.id.iv_ad_bg);
		bt_ad_skip = (Button) getView(R.id.bt_ad_skip);
	}

	@Override
	public void bind()
	{
		iv_ad_bg.setOnClickListener(onClickListener);
		bt_ad_skip.setOnClickListener(onClickListener);
	}

	@Override
	public void rend()
	{
		// 处理子层资源
		resourceItemInfo = new ResourceItemInfo();
		ResourceItemInfo.ResSpecStartAdInfo resSpecStartAdInfo = new ResourceItemInfo.ResSpecStartAdInfo();
		resSpecStartAdInfo.id = adid;
		resSpecStartAdInfo.photofile = filepath;
		resSpecStartAdInfo.title = title;

		ResourceItemInfo.ResSpecAdInfo ad = new ResourceItemInfo.ResSpecAdInfo();
		// A link is attached only if at least one link field is set. For example, resid 0, empty
		// weburl and all three types 0 gives reslink null, while a non-empty weburl alone produces
		// a ResLinkInfo.
		if (resid == 0 && StringUtils.IsEmpty(weburl) && linktype == 0 && moduletype == 0 && restype == 0)
		{
			ad.reslink = null;
		}
		else
		{
			ResourceItemInfo.ResLinkInfo resLinkInfo = new ResourceItemInfo.ResLinkInfo();
			resLinkInfo.resid = resid;
			resLinkInfo.weburl = weburl;
			resLinkInfo.linktype = linktype;
			resLinkInfo.moduletype = moduletype;
			resLinkInfo.restype = restype;
			ad.reslink = resLinkInfo;
		}

		ad.startad = resSpecStartAdInfo;

		resourceItemInfo.ad = ad;
		resourceItemInfo.resid = aresid;
		resourceItemInfo.restype = arestype;
		resourceItemInfo.title = atitle;
		resourceItemInfo.linktype = alinktype;

		// new Handler() posts to the calling thread's looper. After 3000 ms the Runnable counts as
		// a skip, sends event 2, and closes with a zoom transition.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// This check stops the timer from reporting or finishing again after a tap or skip
				// has already closed the screen.
				if (!isoperation)
				{
					isoperation = true;
					adOperation(2);
					// -1 is the value of Activity.RESULT_OK, and every close path in this class
					// returns it.
					setResult(-1);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.zoom_center_out);
				}
			}

		}, 3000);
	}

	@Override
	public void post()
	{
		// The image is requested only when a file path was supplied; otherwise the image view
		// keeps its layout content.
		if (StringUtils.NotEmpty(filepath))
		{
			Log.i("startadxx", "[filepath]" + mapp.getImageURL(filepath, 1));
			Glide.with(_container_).load(mapp.getImageURL(filepath, 1)).dontAnimate().into(iv_ad_bg);
		}
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		// Only the ad event task is cancelled here, and only when no event was reported before
		// finishing. The delayed Runnable is not removed and still checks isoperation when it runs.
		if (!isoperation) destroy_postADOperation();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Taps that PlayerTimeUtils.isFastDoubleClick rejects are dropped before any handling.
			if (!PlayerTimeUtils.isFastDoubleClick(v))
			{
				switch (v.getId())
				{
					case R.id.iv_ad_bg:
						if (!isoperation)
						{
							isoperation = true;
							// adClick receives the ResourceItemInfo built in rend, so rend must
							// run before a tap is handled.
							adClick(resourceItemInfo);
							adOperation(1);
							setResult(-1);
							finish();
						}
						break;
					case R.id.bt_ad_skip:
						if (!isoperation)
						{
							isoperation = true;
							adOperation(2);
							setResult(-1);
							finish();
						}
						break;
				}
			}

		}
	};

	private void adOperation(int opid)
	{
		// 判断当前设备码
		String deviceCode = mapp.getDeviceCode();
		// An empty cached code is replaced by DeviceUtils.getResultDevCode and stored back in
		// mapp. If that is also empty, no event is sent.
		if (StringUtils.IsEmpty(mapp.getDeviceCode()))
		{
			deviceCode = DeviceUtils.getResultDevCode(_context_);
			mapp.setDeviceCode(deviceCode);
		}
		if (StringUtils.NotEmpty(deviceCode))
		{
			// The last argument fixes adtype at 2 for every event posted from this screen.
			execute_postADOperation(adid, deviceCode, opid, 2);
		}
	}

	private Listener<Result>	lstn_postADOperation	= new Listener<Result>()
														{
															private long	_adId;
															private String	_deviceId;
															private int		_operation;
															private int		_adtype;

															@Override
															public void preload(Object... params) throws ZuvException
															{
																// preload rejects the call when no user is logged in
																// or when there are not exactly four params. The
																// casts rely on the order adId, deviceId, operation,
																// adtype used by execute_postADOperation.
																if (null == mapp.getUser_2()) throw new ZuvException("用户尚未登录.", 20737);
																if (null == params || params.length != 4) throw new ZuvException("参数错误.", 16);
																_adId = (long) params[0];
																_deviceId = (String) params[1];
																_operation = (int) params[2];
																_adtype = (int) params[3];
															}

															@Override
															public Result loading() throws ZuvException
															{
																String _url = mapp.getAuthURL("/ad/event");
																// TreeMap keeps the JSON keys in sorted order.
																Map<String, Object> _params = new TreeMap<String, Object>();
																_params.put("adid", _adId);
																_params.put("devid", _deviceId);
																_params.put("event", _operation);
																_params.put("adtype", _adtype);
																ProviderCaller<Result> caller = mapp.getCaller();
																return caller.post_json(_url, _params, Result.class);
															}

															@Override
															public void render(Result result)
															{
																if (null != result)
																{
																	// Results flagged by isTokenInvalid are left to that
																	// method; other failures show their description as a
																	// toast.
																	if (!isTokenInvalid(result))
																	{
																		if (!result.isSuccess()) toast(result.getDescription());
																	}
																}
															}

														};

	/**
	 * post广告操作
	 */
	AsyncTask<Object, Void, Result>	task_postADOperation;

	protected void execute_postADOperation(long adId, String deviceId, int operation, int adtype)
	{
		// The primitive arguments are boxed into the varargs that preload unpacks.
		task_postADOperation = new ProviderConnector<Result>(_context_, lstn_postADOperation).execute(adId, deviceId, operation, adtype);
	}

	protected void destroy_postADOperation()
	{
		if (null != task_postADOperation)
		{
			// Clearing the reference after cancel makes a repeated call do nothing.
			task_postADOperation.cancel(true);
			task_postADOperation = null;
		}
	}

	@Override
	public void onPause()
	{
		// The transition is set before super.onPause, so leaving this screen by any route uses the
		// advert zoom animation.
		overridePendingTransition( R.anim.advert_zoomin, R.anim.advert_zoomout );
		super.onPause();
	}

}
