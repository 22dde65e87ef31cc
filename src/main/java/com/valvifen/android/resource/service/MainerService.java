/*
 * Runs as a long-lived Android service that keeps the app's session, server addresses and cached
 * catalog data in step with the server, and moves files to and from it. The base-class lifecycle
 * hooks set up shared state (initial), subscribe to EventBus and a broadcast receiver (register),
 * then start scheduled executors for token keepalive, start-ad sync, and polling of the upload and
 * download pools held by the application object (startup). Network work lives in Runnables that
 * check connectivity, call an endpoint through the application's caller, and write results into
 * the application, its database or shared preferences. Resumable file caching uses OkHttp calls
 * stored in the application, and each state change travels as a broadcast that this same service
 * receives to update the cached file's record.
 */
package com.valvifen.android.resource.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cc.zuv.ZuvException;
import cc.zuv.android.ZuvERRCode;
import cc.zuv.android.ffmpeg.FFMpegKit;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.TeleMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.service.UDemonService;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileDownloadProduceEvent;
import cc.zuv.android.smartfile.event.FileDownloadResultEvent;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultBatchEvent;
import cc.zuv.android.smartfile.event.FileUploadResultEvent;
import cc.zuv.android.smartfile.event.FileUploadTimeoutEvent;
import cc.zuv.android.utility.ImageUtils;
import cc.zuv.collections.CollectionUtils;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.ios.support.provider.ProviderCallerBatch;
import cc.zuv.ios.support.provider.impl.ResultFile;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;
import cc.zuv.utility.RandomUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.CacheFileFireEvent;
import com.valvifen.android.resource.event.ShareScoreEvent;
import com.valvifen.android.resource.event.SrvCfgSyncEvent;
import com.valvifen.android.resource.event.SrvDataSyncEvent;
import com.valvifen.android.resource.event.SrvUserSyncEvent;
import com.valvifen.android.resource.event.StatDataEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.StatPageEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.event.UserNeedAuthEvent;
import com.valvifen.android.resource.persist.CachedFile;
import com.valvifen.android.resource.persist.Catalog;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.persist.StartAD;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.result.upload.ResultBatchUpload;
import com.valvifen.android.resource.result.upload.ResultUpload;
import com.valvifen.android.resource.ui.persist.NsmTagsData;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.result.AccountAnonySigninResult;
import com.valvifen.android.resource.ui.result.AccountLoginTokenResult;
import com.valvifen.android.resource.ui.result.AccountUserGetResult;
import com.valvifen.android.resource.ui.result.GslbServersResult;
import com.valvifen.android.resource.ui.result.NsmTagsResult;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.result.ResItemStartADListResult;
import com.valvifen.android.resource.ui.result.StatResult;
import com.valvifen.android.resource.utility.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ZuvERRCode and MainerConfig, whose constants such as COMMON_MARKS are used
 * unqualified. Fields mapp and connman are assigned in initial and read by the Runnables and
 * handlers below, so initial must run before startup, restart or any event delivery.
 */
@SuppressWarnings("all")
public class MainerService extends UDemonService implements ZuvERRCode,MainerConfig {
	/**
	 * Suffix added to a cached file's final path to name its partial download; the finish
	 * broadcast renames the suffixed file to the final path.
	 */
	private static final String CACHED_TMP_FILE_EXT=".cache";
	/**
	 * STAT_TYPE values are sent as the "type" parameter by CallerStat: 2 for "share" data events,
	 * 4 for "download" and 5 for "preshare".
	 */
	public static final int STAT_TYPE_SHARE=2;
	public static final int STAT_TYPE_DOWNLOAD=4;//下载
	public static final int STAT_TYPE_PRESHARE=5;//预分享
	private static final Logger logger=LoggerFactory.getLogger(MainerService.class);
	private MainerApplication mapp;
	private ConnMan connman;
	/**
	 * Each executor is created by its startup_ method and nulled by its shutdown_ method, so null
	 * means that loop is stopped; service_uploadfile also receives the one-off upload tasks from
	 * the upload produce handler.
	 */
	private ScheduledExecutorService service_keepalive;
	private ScheduledExecutorService service_synccfg;
	private ScheduledExecutorService service_uploadfile;
	private ScheduledExecutorService service_downloadfile;
	/**
	 * Used by execute_upload to shrink large videos before sending.
	 */
	private FFMpegKit ffmpegkit=new FFMpegKit();
	/**
	 * Calls super first so base setup happens, then promotes the service to the foreground with
	 * notification id 1.
	 */
	@Override
	public void onCreate(){
		super.onCreate();
		this.startForeground(1,new Notification());
	}
	/**
	 * Caches the application cast to MainerApplication and builds the connectivity manager used by
	 * every network guard below; the cast throws if the application class is any other type.
	 */
	@Override
	protected void initial() {
		super.initial();
		logger.info("initial");
		this.mapp=(MainerApplication)this.getApplication();
		this.connman=new ConnMan(this._context_);
	}
	/**
	 * Subscribing to EventBus is what activates the onEventBackgroundThread handlers; unregister
	 * undoes both this and the receiver, so the two methods must stay paired.
	 */
	@Override
	protected void register() {
		super.register();
		logger.info("register");
		EventBus.getDefault().register(this);
		this.cached_register();
	}
	@Override
	protected void unregister() {
		super.unregister();
		logger.info("unregister");
		EventBus.getDefault().unregister(this);
		this.cached_unregister();
	}
	/**
	 * Fetches user details only for an unexpired token with a user present, queues server
	 * discovery and the device report through submitSchdCaller with 20 and 100, then starts the
	 * four loops; each startup_ call does nothing when its executor is still live.
	 */
	@Override
	protected void startup() {
		super.startup();
		logger.info("startup");
		if(!this.mapp.isTokenEmpired() && this.mapp.getUser_2()!=null){
			submitFlowCaller(this.caller_getuserinfo);
		}
		this.submitSchdCaller(this.caller_gslb,20);
		this.submitSchdCaller(this.caller_rptdevinfo,100);
		this.startup_keepalive();
		this.startup_synccfg();
		this.startup_uploadfile();
		this.startup_downloadfile();
	}
	/**
	 * Stops all four loops with shutdownNow, which interrupts running tasks and discards queued
	 * ones, including staggered uploads not yet started.
	 */
	@Override
	protected void shutdown() {
		super.shutdown();
		logger.info("shutdown");
		this.shutdown_keepalive();
		this.shutdown_synccfg();
		this.shutdown_uploadfile();
		this.shutdown_downloadfile();
	}
	/**
	 * Starts an anonymous login when the token has expired, there is no user, or the user id is 0,
	 * then queues the catalog and tag refreshes with 30 and 40.
	 */
	@Override
	protected void restart() {
		super.restart();
		logger.info("restart");
		if(this.mapp.isTokenEmpired() || this.mapp.getUser_2()==null || this.mapp.getUser_2().getUserId()==0){
			submitFlowCaller(this.caller_anonylogin);
		}
		this.submitSchdCaller(this.caller_pskbcatalog,30);
		this.submitSchdCaller(this.caller_pskbtags,40);
	}
	/**
	 * Copies one server catalog item into a new Catalog row; the parent id from getUpid keeps the
	 * tree shape once caller_pskbcatalog flattens the levels into one list.
	 */
	public Catalog getCatalog(PskbCatalogData.Item item){
		Catalog catalog=new Catalog();
		catalog.setCatalogId(item.getCatid());
		catalog.setCatalogLevel(item.getLevel());
		catalog.setCatalogName(item.getName());
		catalog.setCatalogIconFile(item.getIconfile());
		catalog.setHasGrade(item.isHasgrade());
		catalog.setParentId(item.getUpid());
		return catalog;
	}
	/**
	 * First token refresh comes two hours after start, then every four hours at a fixed rate. The
	 * guard makes repeated calls harmless, and shutdown_keepalive first clears an executor that is
	 * shut down but not yet nulled.
	 */
	public void startup_keepalive(){
		if(this.service_keepalive==null || this.service_keepalive.isShutdown() || this.service_keepalive.isTerminated()){
			this.shutdown_keepalive();//预操作;
			this.service_keepalive=Executors.newSingleThreadScheduledExecutor();
			this.service_keepalive.scheduleAtFixedRate(this.caller_keepalive,2,4,TimeUnit.HOURS);
		}
	}
	public void shutdown_keepalive(){
		if(this.service_keepalive!=null){
			this.service_keepalive.shutdownNow();this.service_keepalive=null;					
		}
	}
	/**
	 * Two threads with fixed delay: first run after 30 s, then 120 s after each run finishes, so
	 * successive runs of caller_synccfg do not overlap.
	 */
	public void startup_synccfg(){
		if(this.service_synccfg==null || this.service_synccfg.isShutdown() || this.service_synccfg.isTerminated()){
			this.shutdown_synccfg();//预操作;
			this.service_synccfg=Executors.newScheduledThreadPool(2);
			this.service_synccfg.scheduleWithFixedDelay(this.caller_synccfg,30,120,TimeUnit.SECONDS);
		}
	}
	public void shutdown_synccfg(){
		if(this.service_synccfg!=null){
			this.service_synccfg.shutdownNow();this.service_synccfg=null;					
		}
	}
	/**
	 * Every return path posts one FileUploadResultEvent: code 16 for a null task, an empty URL or
	 * path, or a missing file; 20481 with no active network; otherwise 1 on success and 0 on any
	 * failure.
	 */
	private void execute_upload(SmartFile smartfile){		
		logger.trace("execute_upload");
		if(smartfile==null){
			this.postEvent(new FileUploadResultEvent(null,16,null));
			return;
		}
		if(StringUtils.IsEmpty(smartfile.getServerFileUrl())){
			this.postEvent(new FileUploadResultEvent(smartfile.getTaskId(),16,smartfile));return;
		}
		if(StringUtils.IsEmpty(smartfile.getFilePath())){
			this.postEvent(new FileUploadResultEvent(smartfile.getTaskId(),16,smartfile));return;
		}
		if(!new File(smartfile.getFilePath()).exists()){
			this.postEvent(new FileUploadResultEvent(smartfile.getTaskId(),16,smartfile));return;
		}
		if(!this.connman.isActiveAvailable()){
			logger.error("(20481) 无可用网络,请检查网络设置后再试.");
			this.postEvent(new FileUploadResultEvent(smartfile.getTaskId(),20481,smartfile));return;
		}
		// ret stays 0 unless the server returns a successful result that carries a payload.
		int ret=0;
		String taskid=smartfile.getTaskId();
		String serverurl=smartfile.getServerFileUrl();
		String filepath=smartfile.getFilePath();
		String fileext=smartfile.getFileExt();
		String filetype=smartfile.getFileType();
		boolean compress=smartfile.isNeedCompress();
		logger.info("filepath : "+filepath+", compress : "+compress);
		// Compression needs both a file type and the task's compress flag. The compressed copy
		// replaces filepath for this upload only; the SmartFile keeps its original path. Example:
		// an 1,200,000-byte image exceeds 983,040 (960×1024) and is re-encoded to a new file under
		// /cache/images, named by a timestamp plus four random digits plus the original extension;
		// if compressQuality returns false, the original is sent.
		if(StringUtils.NotEmpty(filetype) && compress){
			if("image".equals(filetype) && new File(filepath).length()>960*1024){//大于960KB
				String mfilepath=mapp.getStoragePath(_context_,"/cache/images")
						+"/"+DateUtils.curdate("yyyyMMddHHmmss")
						+RandomUtils.randomNumeric(4)
						+fileext;
				boolean compressed=ImageUtils.compressQuality(filepath,mfilepath,1280,90);
				if(compressed) filepath=mfilepath;
			}
			// Videos pass the threshold above 1,966,080 bytes (1920×1024). The length read here is
			// still the original file's, because one type string cannot match both "image" and
			// "video".
			if("video".equals(filetype) && new File(filepath).length()>1920*1024){//大于1920KB
				String mfilepath=mapp.getStoragePath(_context_,"/cache/videos")
						+"/"+DateUtils.curdate("yyyyMMddHHmmss")
						+RandomUtils.randomNumeric(4)
						+fileext;
				boolean compressed=ffmpegkit.compress(new File(filepath),new File(mfilepath));
				if(compressed) filepath=mfilepath;
			}
			logger.info("compress filepath : "+filepath);
		}
		try{
			File file=new File(filepath);
			// TreeMap keeps the form fields sorted by name. filelen is the size of the file
			// actually sent, so after compression it is the smaller copy's size; reserved1 and
			// reserved2 become filetype and moduletype only when non-null.
			Map<String, Object> params=new TreeMap<String, Object>();
			params.put("filelen",file.length());
			if(smartfile.getReserved1()!=null){
				params.put("filetype",smartfile.getReserved1());
			}
			if(smartfile.getReserved2()!=null){
				params.put("moduletype",smartfile.getReserved2());
			}
			@SuppressWarnings("unchecked")
			ProviderCaller<ResultUpload> caller=this.mapp.getCaller();
			ResultUpload result=caller.upload_post(serverurl,params,file,ResultUpload.class);			
			// On success the returned server filename becomes the file id, the task is marked
			// done, and it is removed from the upload pool so the 30-second poll will not pick it
			// again.
			if(result!=null && result.isSuccess() && result.get_result()!=null){
				String filename=result.get_result().filename;
				logger.info("filename : "+filename);
				smartfile.setServerFileId(filename);
				smartfile.setDone(true);
				ret=1;
				this.mapp.removeFileUpload(taskid);					
			}else if(result!=null){
				logger.error(result.getResult()+" : "+result.getDescription());
			}		
		}catch (ZuvException e) {
			logger.error(e.getCurrentMessage(),e);
		}
		// The retry count grows on success and failure alike, and before the event is posted, so
		// listeners see the updated count.
		smartfile.incRetry();
		this.postEvent(new FileUploadResultEvent(taskid,ret,smartfile));
	}
	/**
	 * Sends all files in one multipart request and posts one FileUploadResultBatchEvent carrying
	 * the whole array: 16 for an empty array, 20481 with no network, otherwise 1 once any returned
	 * item is processed, else 0. Per-file outcomes are read from each SmartFile's done flag.
	 */
	private void execute_upload_batch(String batchid,SmartFile ...smartfiles){		
		logger.trace("execute_upload_batch");
		if(smartfiles==null || smartfiles.length==0){
			this.postEvent(new FileUploadResultBatchEvent(batchid,16,smartfiles));return;
		}
		if(!this.connman.isActiveAvailable()){
			logger.error("(20481) 无可用网络,请检查网络设置后再试.");
			this.postEvent(new FileUploadResultBatchEvent(batchid,20481,smartfiles));return;
		}
		int ret=0;
		String serverurl=null;
		Object fileType=null;
		Object moduleType=null;
		ResultBatchUpload[] resultfiles=new ResultBatchUpload[smartfiles.length];
		// The loop overwrites serverurl, fileType and moduleType on every pass, so the final
		// element's values are used for the whole request.
		for(int i=0;i<smartfiles.length;i++){
			SmartFile smartfile=smartfiles[i];
			serverurl=smartfile.getServerFileUrl();
			fileType=smartfile.getReserved1();
			moduleType=smartfile.getReserved2();
			String filepath=smartfile.getFilePath();
			resultfiles[i]=new ResultBatchUpload();
			resultfiles[i].file(new File(filepath));
		}
		try{
			Map<String, Object> params=new TreeMap<String, Object>();
			if(fileType!=null){
				params.put("filetype",fileType);
			}
			if(moduleType!=null){
				params.put("moduletype",moduleType);
			}
			@SuppressWarnings("unchecked")
			ProviderCallerBatch<ResultBatchUpload> caller=this.mapp.getCallerBatch(true);
			List<ResultBatchUpload> list=caller.upload_post(serverurl,params,resultfiles,ResultBatchUpload.class);			
			// Returned items are matched to input files by absolute path, ignoring case; only
			// successful items set the server file id and done flag.
			if(CollectionUtils.NotEmpty(list)){
				for(ResultBatchUpload item:list){
					if(item.file()==null && !item.file().exists()) continue;
					String itempath=item.file().getAbsolutePath();
					boolean done=item.isSuccess();
					for(SmartFile smartfile:smartfiles){
						if(done && itempath.equalsIgnoreCase(smartfile.getFilePath())){
							smartfile.setServerFileId(item.getData().filename);
							smartfile.setDone(true);
						}
					}
					ret=1;
				}
			}
		}catch (ZuvException e) {
			logger.error(e.getCurrentMessage(),e);
		}
		this.postEvent(new FileUploadResultBatchEvent(batchid,ret,smartfiles));
	}
	/**
	 * Follows the same pattern as execute_upload: 16 for a missing task, URL or path, 20481 with
	 * no network, then 1 or 0. The SmartFile's marks go to download_get along with the target
	 * path; on success the task leaves the download pool, and the retry count is bumped either
	 * way.
	 */
	private void execute_download(SmartFile smartfile){
		logger.trace("execute_download");
		if(smartfile==null){
			this.postEvent(new FileDownloadResultEvent(null,16,null));
			return;
		}
		if(StringUtils.IsEmpty(smartfile.getServerFileUrl())){
			this.postEvent(new FileDownloadResultEvent(smartfile.getTaskId(),16,smartfile));return;
		}
		if(StringUtils.IsEmpty(smartfile.getFilePath())){
			this.postEvent(new FileDownloadResultEvent(smartfile.getTaskId(),16,smartfile));return;
		}
		if(!this.connman.isActiveAvailable()){
			logger.error("(20481) 无可用网络,请检查网络设置后再试.");
			this.postEvent(new FileDownloadResultEvent(smartfile.getTaskId(),20481,smartfile));return;
		}
		int ret=0;
		String taskid=smartfile.getTaskId();
		String serverurl=smartfile.getServerFileUrl();
		String filepath=smartfile.getFilePath();
		byte[] marks=smartfile.getMarks();
		logger.info("filepath : "+filepath);		
		try{
			ResultFile result=this.mapp.getCaller(false).download_get(serverurl,null,filepath,marks);
			if(result!=null && result.isSuccess()){
				File file=result.get_result();
				logger.info("fileexists : "+file.exists());
				smartfile.setDone(true);
				ret=1;
				this.mapp.removeFileDownload(taskid);
			}
		}catch (ZuvException e) {
			logger.error(e.getCurrentMessage(),e);
		}
		smartfile.incRetry();
		this.postEvent(new FileDownloadResultEvent(taskid,ret,smartfile));
	}
	/**
	 * Returns the first pending upload: not flagged down, with a URL and an existing local file,
	 * or null when none qualifies. Entries that are done, or whose retry count is zero or higher,
	 * are removed from the pool as the scan passes them.
	 */
	public SmartFile popFileUpload(){
		for(Iterator<SmartFile> iterator=this.mapp.getFileUploadPool().values().iterator();iterator.hasNext();){
			SmartFile file=iterator.next();
			String taskid=file.getTaskId();
			String serverurl=file.getServerFileUrl();
			String filepath=file.getFilePath();
			boolean isdown=file.isDown();
			boolean isdone=file.isDone();
			if(isdone || file.getRetry()>=0){
				this.mapp.removeFileUpload(taskid);continue;
			}
			if(!isdown && StringUtils.NotEmpty(serverurl) 
					&& StringUtils.NotEmpty(filepath) && new File(filepath).exists()){
				return file;
			}
		}
		return null;
	}
	/**
	 * Same scan over the download pool, but it picks entries flagged down and needs only a URL and
	 * a path, because the local file does not exist yet.
	 */
	public SmartFile popFileDownload(){
		for(Iterator<SmartFile> iterator=this.mapp.getFileDownloadPool().values().iterator();iterator.hasNext();){
			SmartFile file=iterator.next();
			String taskid=file.getTaskId();
			String serverurl=file.getServerFileUrl();
			String filepath=file.getFilePath();
			boolean isdown=file.isDown();
			boolean isdone=file.isDone();
			if(isdone || file.getRetry()>=0){
				this.mapp.removeFileDownload(taskid);continue;
			}
			if(isdown && StringUtils.NotEmpty(serverurl) 
					&& StringUtils.NotEmpty(filepath)){
				return file;
			}
		}
		return null;
	}
	/**
	 * EventBus runs onEventBackgroundThread methods off the main thread. Without batching, each
	 * existing file joins the upload pool and gets its own task, staggered 10 s apart by counting
	 * only files that exist: the first at 0 s, the second at 10 s, the third at 20 s. Missing
	 * files get an immediate code-16 result. With batching, one task uploads everything, and a
	 * Timer posts FileUploadTimeoutEvent after 600,000 ms (ten minutes) whether or not the batch
	 * has finished.
	 */
	public void onEventBackgroundThread(FileUploadProduceEvent event){
		logger.trace("file upload produce");
		if(event==null || event.getFiles()==null || event.getFiles().length==0) return;
		boolean needbatch=event.isNeedBatch();
		final String batchid=event.getBatchId();
		final SmartFile[] smartfiles=event.getFiles();
		if(!needbatch){
			int i=0;
			for(SmartFile smartfile:smartfiles){
				if(!new File(smartfile.getFilePath()).exists()){
					postEvent(new FileUploadResultEvent(smartfile.getTaskId(),16,smartfile));continue;
				}
				mapp.putFileUpload(smartfile);
				service_uploadfile.schedule(new CallerFileUpload(smartfile),(i++)*10,TimeUnit.SECONDS);
			}
		}else {
			service_uploadfile.execute(new CallerFileUploadBatch(batchid,smartfiles));
			new Timer().schedule(new TimerTask(){public void run(){
				postEvent(new FileUploadTimeoutEvent(batchid,smartfiles));
			}},10*60*1000);
		}
	}
	/**
	 * Every file enters the download pool and is queued at once on the download executor, which
	 * has one thread, so queued downloads run one after another in order.
	 */
	public void onEventBackgroundThread(FileDownloadProduceEvent event){
		logger.trace("file download produce");
		if(event==null || event.getFiles()==null || event.getFiles().length==0) return;
		SmartFile[] smartfiles=event.getFiles();
		for(SmartFile smartfile:smartfiles){
			mapp.putFileDownload(smartfile);
			service_downloadfile.execute(new CallerFileDownload(smartfile));
		}
	}
	/**
	 * Asks the dispatch endpoint for server addresses, sending the app type, the version code and,
	 * when a user exists, the user name. Only a successful reply listing at least one server
	 * replaces the auth, API and file URLs through setServerURL; anything else keeps the current
	 * ones.
	 */
	public Runnable caller_gslb=new Runnable(){
		public void run(){
			logger.trace("caller_gslb");
			// The network Runnables return at once, only logging, when no network is active;
			// nothing is retried until the next schedule or event.
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			String _url=mapp.getDispURL("/gslb/servers");
			Map<String, Object> _params=new TreeMap<String, Object>();
			if(mapp.getUser_2()!=null){
				_params.put("username",mapp.getUser_2().getUserName());
			}
			_params.put("apptype",mapp.PropertyLoad("router.apptype"));
			_params.put("appvercode",mapp.getAppVerCode());
			try {
				@SuppressWarnings("unchecked")
				ProviderCaller<GslbServersResult> caller = mapp.getCaller();
				GslbServersResult result=caller.get(_url,_params,GslbServersResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null
						&& result.getData().getServers()!=null 
						&& result.getData().getServers().size()>0){
					String auth=result.getData().getAuthURL();
					String apis=result.getData().getApisURL();
					String file=result.getData().getFileURL();
					mapp.setServerURL(auth,apis,file);
				}
			}catch (ZuvException e){
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};
	/**
	 * Posts a JSON device report. The stored device code is generated once with DeviceUtils,
	 * saved, and sent as netcardmac, while devicecode carries the telephony device id.
	 */
	public Runnable caller_rptdevinfo=new Runnable(){
		public void run(){
			logger.trace("caller_rptdeviceinfo");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			DevMan devman=new DevMan(_context_);
			TeleMan teleman=new TeleMan(_context_);
			WifiMan wifiman=new WifiMan(_context_);
			WinMan winman=new WinMan(_context_);
			String deviceCode=mapp.getDeviceCode();
			if(StringUtils.IsEmpty(deviceCode)){
				deviceCode=DeviceUtils.getResultDevCode(_context_);
				mapp.setDeviceCode(deviceCode);
			}
			String _url=mapp.getApisURL("/app/rpts/devinfos");
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("userid",mapp.getUserId_2());
			_params.put("apptype",mapp.PropertyLoad("router.apptype"));
			_params.put("appvercode",mapp.getAppVerCode());
			_params.put("appvername",mapp.getAppVerName());
			_params.put("devicecode",teleman.getDeviceID());
			_params.put("emulatecode",devman.getAndroidID());
			_params.put("deviceinfo",devman.getDeviceInfo());
			_params.put("vendorinfo",devman.getVendorInfo());
			_params.put("systeminfo",devman.getVersionInfo());
			_params.put("screeninfo",winman.getScreenInfo());
			_params.put("netcardmac",deviceCode);
			_params.put("netcardip",wifiman.getIpAddress());
			// When crash handling is on and the crash file exists, its UTF-8 text is attached as
			// debuginfo; a read error only drops that field. A successful post calls
			// CrashAppend(false,"").
			boolean deal=mapp.isCrashDeal();
			String file=mapp.getCrashFile();
			if(deal && StringUtils.NotEmpty(file) && new File(file).exists()){
				try{
					String content=FileIoUtil.read(new FileInputStream(new File(file)),"UTF-8");
					if(StringUtils.NotEmpty(content)){
						_params.put("debuginfo",content);
					}	
				}catch(IOException ex){
					logger.error("crash file load error",ex);
				}
			}
			try {
				@SuppressWarnings("unchecked")
				ProviderCaller<Result> caller = mapp.getCaller();
				Result result=caller.post_json(_url,_params,Result.class);
				if(result!=null && result.isSuccess()){
					mapp.CrashAppend(false,"");
				}
			} catch (ZuvException e) {
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};	
	/**
	 * Fetches the layered catalog and flattens up to three levels depth-first, each parent before
	 * its children. Example: one top item with two children, the first having one leaf, yields
	 * rows top, child1, leaf, child2.
	 */
	public Runnable caller_pskbcatalog=new Runnable(){
		public void run(){
			logger.trace("caller_pskbcatalog");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			String _url=mapp.getApisURL("/pskb/cats");
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("vtype","layer");
			try {
				@SuppressWarnings("unchecked")
				ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();
				PskbCatalogResult result=caller.get(_url,_params,PskbCatalogResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null){
					List<Catalog> list=new ArrayList<Catalog>();
					List<PskbCatalogData.Item> first=result.getData().getCategorys();
					if(first!=null && first.size()>0){
						for(PskbCatalogData.Item topItem:first){
							list.add(getCatalog(topItem));
							List<PskbCatalogData.Item> second=topItem.getSubcats();
							if(second==null || second.size()==0) continue;
							for(PskbCatalogData.Item midItem:second){
								list.add(getCatalog(midItem));
								List<PskbCatalogData.Item> third=midItem.getSubcats();
								if(third==null || third.size()==0) continue;
								for(PskbCatalogData.Item leafItem:third){
									list.add(getCatalog(leafItem));									
								}
							}
						}
					}
					// The Catalog table is wiped and rewritten only when at least one row came
					// back, so an empty or failed reply keeps the previous catalog.
					int size=list.size();
					if(size>0){
						mapp.DbDelete(Catalog.class);
						for(Catalog catalog:list){
							mapp.DbSave(catalog);
						}
					}
				}
			} catch (ZuvException e) {
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};
	/**
	 * Requests tags of type 1 and stores them in the "res_resource_grade" variable map, keyed by
	 * tag id as a string.
	 */
	public Runnable caller_pskbtags=new Runnable(){
		public void run(){
			logger.trace("caller_pskbtags");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			String _url=mapp.getApisURL("/pskb/tags");
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("type",1);//年级
			try {
				@SuppressWarnings("unchecked")
				ProviderCaller<NsmTagsResult> caller = mapp.getCaller();
				NsmTagsResult result=caller.get(_url,_params,NsmTagsResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null){					
					List<NsmTagsData.Tag> tags=result.getData().getTags();
					// On a successful reply a synthetic tag with id 0 is saved under "0", even
					// when the reply lists no tags. Server tags are then put into the map that
					// VarLoad returns; a server tag with id 0 would replace that entry.
					NsmTagsData.Tag all=new NsmTagsData.Tag();
					all.setName("全部");
					all.setType(1);
					all.setTagid(0);
					mapp.VarSave("res_resource_grade","0",all);
					if(tags!=null && !tags.isEmpty()){
						TreeMap<String, Object> grades_map=mapp.VarLoad("res_resource_grade");
						for(NsmTagsData.Tag grade:tags){
							grades_map.put(String.valueOf(grade.getTagid()),grade);
						}
					}
				}
			} catch (ZuvException e) {
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};	
	/**
	 * Signs in anonymously with the device code (generated and saved on first use), the app, OS
	 * and user types from properties, and the push client id when present.
	 */
	public Runnable caller_anonylogin=new Runnable(){
		public void run(){
			logger.trace("caller_anonylogin");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			String deviceCode=mapp.getDeviceCode();
			if(StringUtils.IsEmpty(mapp.getDeviceCode())){
				deviceCode=DeviceUtils.getResultDevCode(_context_);
				mapp.setDeviceCode(deviceCode);
			}
			String _url=mapp.getAuthURL("/um/login/anonym");
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("apptype",mapp.PropertyLoad("router.apptype"));
			_params.put("ostype",mapp.PropertyLoad("router.ostype"));
			_params.put("usertype",mapp.PropertyLoad("router.usertype"));
			if(mapp.getPusherClientId()!=null){
				_params.put("getuiclientid",mapp.getPusherClientId());
			}
			_params.put("anonydevid",deviceCode);
			try {
				@SuppressWarnings("unchecked")
				ProviderCaller<AccountAnonySigninResult> caller = mapp.getCaller();
				AccountAnonySigninResult result=caller.post_json(_url,_params,AccountAnonySigninResult.class);
				// On success the token and its expiry are stored, and the current user is replaced
				// by one with login type 3 carrying the returned id, name and role. The
				// UserLogonedEvent posted here comes back to this service, which then queues
				// caller_getuserinfo.
				if(result!=null && result.isSuccess() && result.getData()!=null){
					String token=result.getData().getAccesstoken();
					long expiretime=result.getData().getExpiretime();
					mapp.setTokenKey(token,expiretime);
					long userid=result.getData().getUserid();
					String username=result.getData().getUsername();
					int roletype=result.getData().getRoletype();
					User user=new User();
					user.setUserId(userid);
					user.setUserName(username);
					user.setLoginType(3);
					user.setRoletype(roletype);
					mapp.setUser(user);
					postEvent(new UserLogonedEvent(user));//回调
				}
			} catch (ZuvException e) {
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};
	/**
	 * Refreshes the current user's profile from /um/users/{id}, and is skipped for an expired
	 * token, no user, or user id 0.
	 */
	public Runnable caller_getuserinfo=new Runnable(){
		@SuppressWarnings("unchecked")
		public void run(){
			logger.trace("caller_getuserinfo");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			if(mapp.isTokenEmpired() || mapp.getUser_2()==null || mapp.getUser_2().getUserId()==0){
				logger.debug("caller_getuserinfo : token empired or user have not login");return;
			}			
			// The User object read from the application is updated in place and handed back to
			// setUser, so each field takes whatever the reply's getter returns, except the head
			// file, which is replaced only by a non-empty value. onlythird and onlyanony are read
			// for logging only.
			User user=mapp.getUser_2();
			long userid=user.getUserId();
			String _url=mapp.getApisURL("/um/users/"+userid);
			try{
				@SuppressWarnings("unchecked")
				ProviderCaller<AccountUserGetResult> caller = mapp.getCaller();
				AccountUserGetResult result=caller.get(_url,null,AccountUserGetResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null){
					String username = result.getData().getUsername();
					String usertype = result.getData().getUsertype();
					String displayname = result.getData().getDisplayname();
					String rolename = result.getData().getRolename();
					String pysname = result.getData().getPyshortname();
					String realname = result.getData().getRealname();
					String nickname = result.getData().getNickname();
					String mobile = result.getData().getMobilephone();
					String headfile = result.getData().getHeadfile();
					String gender = result.getData().getGender();
					int creditcnt = result.getData().getCredits();
					boolean chgpass = result.getData().isChangepasswd();
					String qq = result.getData().getQq();
					String wx = result.getData().getWx();
					String wb = result.getData().getWb();
					String qqopenid = result.getData().getQqopenid();
					String qqnickname = result.getData().getQqnickname();
					String wxopenid = result.getData().getWxopenid();
					String wxnickname = result.getData().getWxnickname();
					String wbopenid = result.getData().getWbopenid();
					String wbnickname = result.getData().getWbnickname();
					String email = result.getData().getEmail();
					String intro = result.getData().getIntroduce();
					String schoolname = result.getData().getSchoolname();
					String qrcode = result.getData().getQrcodefile();
					boolean ispub = result.getData().ispub();
					String invitecodeurl = result.getData().getInvitecodeurl();
					String myinvitecode = result.getData().getMyinvitecode();
					String appshareurl = result.getData().getAppshareurl();			
					boolean onlythird = result.getData().isOnlythird();
					boolean onlyanony = result.getData().isOnlyanony();
					int posid = result.getData().getPositionid();
					String posname = result.getData().getPositionname();
					int roletype = result.getData().getRoletype();
					int workyear = result.getData().getWorkyears();
					int edugrade = result.getData().getEdugrade();
					String hofurl = result.getData().getHelpOrFeedbackUrl();
					logger.debug("third:{}, anony:{}",onlythird,onlyanony);
					int fanscount=result.getData().getFanscount();
					int subscount=result.getData().getSubscount();
					int favorcount=result.getData().getFavorcount(); 
					int myordercount=result.getData().getMyordercount();
					user.setUserName(username);
					user.setRealName(realname);
					user.setNickName(nickname);
					user.setMobilePhone(mobile);
					if(StringUtils.NotEmpty(headfile)) user.setHeadFile(headfile);
					user.setGender(gender);
					user.setCreditCnt(creditcnt);
					user.setNeedChgpass(chgpass);
					user.setQqOpenId(qqopenid);
					user.setQqNickName(qqnickname);
					user.setWxOpenId(wxopenid);
					user.setWxNickName(wxnickname);
					user.setWbOpenId(wbopenid);
					user.setWbNickName(wbnickname);
					user.setUserType(usertype);
					user.setRoleName(rolename);
					user.setPyshortName(pysname);
					user.setQq(qq);
					user.setWx(wx);
					user.setWb(wb);
					user.setPub(ispub);
					user.setEmail(email);
					user.setIntroduce(intro);
					user.setSchoolName(schoolname);
					user.setQrCode(qrcode);
					user.setInviteCodeUrl(invitecodeurl);
					user.setAppShareUrl(appshareurl);
					user.setMyInviteCode(myinvitecode);
					user.setPositionId(posid);
					user.setPositionName(posname);
					user.setRoletype(roletype);
					user.setWorkyear(workyear);
					user.setEdugrade(edugrade);
					user.setHelpOrFeedbackUrl(hofurl);
					user.setFanscount(fanscount);
					user.setSubscount(subscount);
					user.setFavorcount(favorcount);
					user.setMyordercount(myordercount);
					mapp.setUser(user);
				}
			}catch(ZuvException ex){
				logger.error(ex.getCurrentMessage(),ex);
			}
		}
	};
	/**
	 * Exchanges the current session for a fresh token at /um/login/token. The parameters are built
	 * before the check, but nothing is sent when the token has expired or no user is set; on
	 * success setTokenKey stores the new token and its expiry.
	 */
	public Runnable caller_keepalive=new Runnable(){
		@SuppressWarnings("unchecked")
		public void run(){
			logger.trace("caller_keepalive");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;				
			}
			String _url=mapp.getAuthURL("/um/login/token");
			Map<String, Object> _params=new TreeMap<String, Object>();
			if(mapp.getUser_2()!=null){
				_params.put("username",mapp.getUser_2().getUserName());
			}
			_params.put("usertype",mapp.PropertyLoad("router.usertype"));
			if(mapp.isTokenEmpired() || mapp.getUser_2()==null){
				logger.trace("caller_keepalive : token empired");return;
			}
			try {
				ProviderCaller<AccountLoginTokenResult> caller = mapp.getCaller();
				AccountLoginTokenResult result=caller.post_json(_url,_params,AccountLoginTokenResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null){
					String token=result.getData().getAccesstoken();
					long expiretime=result.getData().getEmpiretime();
					mapp.setTokenKey(token,expiretime);
				}
			}catch (ZuvException e) {
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};
	/**
	 * Syncs start-screen ads. The reply's dataversion is compared with the version kept in shared
	 * preferences under "_SPREF_CONFIG_PAGEVER_" (default 0), and only a higher version clears and
	 * rebuilds the StartAD table.
	 */
	public Runnable caller_synccfg=new Runnable(){
		@SuppressWarnings("unchecked")
		public void run(){
			logger.trace("caller_synccfg");
			if(!connman.isActiveAvailable()){
				logger.error("(20481)无可用网络,请检查网络设置后再试.");return;
			}
			Log.i("startadxx","[调接口]");
			String _url=mapp.getApisURL("/ad/start");
			try {
				ProviderCaller<ResItemStartADListResult> caller=mapp.getCaller();
				ResItemStartADListResult result=caller.get(_url,null,ResItemStartADListResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null){
					int newver=result.getData().getDataversion();
					int curver=mapp.SharePrefLoad("_SPREF_CONFIG_PAGEVER_",0);
					Log.i("startadxx","[成功]");
					// Example: stored version 3, reply version 5 with two items: the table is
					// cleared, two rows are saved, and the stored version becomes 5, so the next
					// run skips because 5 is not above 5. The version is saved only after at least
					// one row is written, so a newer version with no items clears the table again
					// on each run.
					if(newver>curver){
						Log.i("startadxx","[清库]");
						mapp.DbDelete(StartAD.class);
						ArrayList<ResourceItemInfo> items = result.getData().getItems();
						if(items!=null && items.size()!=0){
							Log.i("startadxx","[items.size()]"+items.size());
							ArrayList<StartAD> startads=new ArrayList<StartAD>();
							// Null items are skipped. Titles, the web URL and the photo file fall
							// back to "" when empty, and the link and ad fields are set only when
							// their nested objects exist.
							for (ResourceItemInfo item : items) {
								StartAD ad=new StartAD();
								if(item!=null){
									ad.setAresid(item.resid);
									ad.setArestype(item.restype);
									ad.setAlinktype(item.linktype);
									ad.setAtitle((StringUtils.NotEmpty(item.title))? item.title: "");
									if(item.ad!=null && item.ad.reslink!=null){
										ad.setRestype(item.ad.reslink.restype);
										ad.setLinktype(item.ad.reslink.linktype);
										ad.setModuletype(item.ad.reslink.moduletype);
										ad.setResid(item.ad.reslink.resid);
										ad.setWeburl((StringUtils.NotEmpty(item.ad.reslink.weburl))?
												item.ad.reslink.weburl: "");
									}
									if(item.ad!=null && item.ad.startad!=null){					
										ad.setAdid(item.ad.startad.id);
										ad.setTitle((StringUtils.NotEmpty(item.ad.startad.title))?
												item.ad.startad.title: "");
										ad.setBegintime(item.ad.startad.begintime);
										ad.setEndtime(item.ad.startad.endtime);
										ad.setPhotofile((StringUtils.NotEmpty(item.ad.startad.photofile))?
												item.ad.startad.photofile: "");
									}
									startads.add(ad);
								}
							}
							if(!CollectionUtils.IsEmpty(startads)){
								for(StartAD ad:startads){
									mapp.DbSave(ad);
								}
								mapp.SharePrefSave("_SPREF_CONFIG_PAGEVER_",newver);
								List<StartAD> ds=mapp.DbLoad(StartAD.class);
								logger.info("caller_synccfg size : "+(ds!=null? ds.size(): 0));
							}
						}
					}
				}
			} catch (ZuvException e) {
				logger.error(e.getCurrentMessage(),e);
			}
		}
	};
	/**
	 * Fetches the picture for the newest start ad not yet marked downed (ordered by id
	 * descending). If the final file already exists with content, the row is simply marked downed
	 * = 1.
	 */
	public Runnable caller_synccfgfile=new Runnable(){
		public void run(){
			logger.trace("caller_synccfgfile");
			if(!connman.isActiveAvailable()){
				logger.error("(20481)无可用网络,请检查网络设置后再试.");return;
			}
			List<StartAD> pages=mapp.DbLoad(StartAD.class,"downed = 0","id desc");
			logger.info("caller_synccfgfile size : "+(pages!=null? pages.size(): 0));
			if(!CollectionUtils.IsEmpty(pages)){
				final StartAD page=pages.get(0);
				String filename=page.getPhotofile();
				String fileurl=mapp.getImageURL(filename);
				final long id=page.getId();
				final String localfilepath=mapp.getStoragePath(_context_,"/cache/cfgpage")+"/"+filename;
				final String localfilepathtmp=localfilepath+".tmp";
				logger.info(id+" : "+filename);
				File localfile=new File(localfilepath);
				if(localfile.exists() && localfile.length()>0){
					mapp.DbSave(StartAD.class,"downed = 1","id="+id);
				}else{
					// Otherwise the picture is written to a ".tmp" path. Once a progress report
					// equals the length given to onLength, it is renamed into place and the row is
					// marked; an error deletes the temp file so the next run starts over.
					mapp.getCaller(false).download_get(fileurl,null,localfilepathtmp,null,new HttpFileListener(){
						private long length;
						public void onLength(String title,long length){
							this.length=length;
						}
						public void onProgess(String title, long progress) {
							if(this.length == progress){
								new File(localfilepathtmp).renameTo(new File(localfilepath));
								mapp.DbSave(StartAD.class,"downed = 1","id="+id);
							}
						}
						public void onError(String title,Throwable e){
							logger.error("download error",e);
							new File(localfilepathtmp).delete();
						}
					});				
				}
			}
		}
	};
	/**
	 * Binds one SmartFile to execute_upload so it can be scheduled with a delay on the upload
	 * executor.
	 */
	class CallerFileUpload implements Runnable{
		SmartFile smartfile;
		public CallerFileUpload(SmartFile smartfile){
			this.smartfile=smartfile;
		}
		public void run(){
			logger.trace("caller_uploadfile");
			execute_upload(smartfile);
		}
	}
	/**
	 * Binds a batch id and its files to execute_upload_batch for one immediate run on the upload
	 * executor.
	 */
	class CallerFileUploadBatch implements Runnable{
		String batchid;
		SmartFile[] smartfiles;
		public CallerFileUploadBatch(String batchid,SmartFile ...smartfiles){
			this.batchid=batchid;
			this.smartfiles=smartfiles;
		}
		public void run(){
			logger.trace("caller_uploadfiles");
			execute_upload_batch(batchid,smartfiles);
		}
	}
	/**
	 * Binds one SmartFile to execute_download for queueing on the download executor.
	 */
	class CallerFileDownload implements Runnable{
		SmartFile smartfile;
		public CallerFileDownload(SmartFile smartfile){
			this.smartfile=smartfile;
		}
		public void run(){
			logger.trace("caller_downloadfile");
			execute_download(smartfile);
		}
	}
	/**
	 * Poll body: takes at most one pending upload from the pool per tick, alongside the tasks
	 * scheduled directly by the produce handler.
	 */
	public Runnable caller_uploadfile=new Runnable(){
		public void run(){
			logger.trace("caller_uploadfile");
			SmartFile smartfile=popFileUpload();
			if(smartfile!=null){
				execute_upload(smartfile);
			}
		}
	};
	/**
	 * Poll body: takes at most one pending download from the pool per tick.
	 */
	public Runnable caller_downloadfile=new Runnable(){
		public void run(){
			logger.trace("caller_downloadfile");
			SmartFile smartfile=popFileDownload();
			if(smartfile!=null){
				execute_download(smartfile);
			}
		}
	};
	/**
	 * One thread at a fixed rate, first poll after 30 s, then every 30 s. The same thread runs the
	 * staggered one-off uploads, so a long upload delays both the poll and later uploads.
	 */
	public void startup_uploadfile(){
		if(this.service_uploadfile==null || this.service_uploadfile.isShutdown() || this.service_uploadfile.isTerminated()){
			this.shutdown_uploadfile();
			this.service_uploadfile=Executors.newSingleThreadScheduledExecutor();
			this.service_uploadfile.scheduleAtFixedRate(this.caller_uploadfile,30,30,TimeUnit.SECONDS);
		}
	}
	public void shutdown_uploadfile(){
		if(this.service_uploadfile!=null){
			this.service_uploadfile.shutdownNow();this.service_uploadfile=null;			
		}
	}
	/**
	 * One core thread, with the same 30-second fixed-rate timing as the upload poll.
	 */
	public void startup_downloadfile(){
		if(this.service_downloadfile==null || this.service_downloadfile.isShutdown() || this.service_downloadfile.isTerminated()){
			this.shutdown_downloadfile();
			this.service_downloadfile=Executors.newScheduledThreadPool(1);
			this.service_downloadfile.scheduleAtFixedRate(this.caller_downloadfile,30,30,TimeUnit.SECONDS);
		}
	}
	public void shutdown_downloadfile(){
		if(this.service_downloadfile!=null){
			this.service_downloadfile.shutdownNow();this.service_downloadfile=null;			
		}
	}
	/**
	 * Keeps the application's cached-file records in step with broadcasts, keyed by server URI and
	 * catalog id. This service sends every registered action except SERVICE_ACTION_CACHED_RESUME
	 * itself, so changes made in download and the CacheFileFireEvent handler land here. States
	 * written: 0 on create or resume, 1 on start, 2 on pause, 3 on exists or finish, 5 on error.
	 * Missing extras read as null or 0.
	 */
	private BroadcastReceiver m_cached_receiver=new BroadcastReceiver(){
		public void onReceive(Context context,Intent intent){
			String actionname=intent.getAction();
			String datastring=intent.getDataString();
			logger.info("Action : {}, Data : {}",actionname,datastring);			
			String serveruri=intent.getStringExtra("TAG_CACHEDFILE_SERVERURI");
			String cacheduri=intent.getStringExtra("TAG_CACHEDFILE_CACHEDURI");
			long total=intent.getLongExtra("TAG_CACHEDFILE_TOTAL",0);
			long reach=intent.getLongExtra("TAG_CACHEDFILE_REACH",0);
			long catid=intent.getLongExtra("TAG_CACHEDFILE_CATID",0);
			logger.info("ServerURI : {}, CatId : {}",serveruri,catid);
			switch(actionname){
				case "SERVICE_ACTION_CACHED_CREATE":
					mapp.setCachedFileState(serveruri,catid,0);
				break;
				case "SERVICE_ACTION_CACHED_RESUME":
					mapp.setCachedFileState(serveruri,catid,0);
				break;
				case "SERVICE_ACTION_CACHED_PAUSE":
					mapp.setCachedFileState(serveruri,catid,2);
				break;
				case "SERVICE_ACTION_CACHED_DESTROY":
					mapp.delCachedFile(serveruri,catid);
					new File(cacheduri).delete();
				break;
				case "SERVICE_ACTION_CACHED_EXISTS":
					mapp.setCachedFileState(serveruri,catid,3);
					mapp.setCachedFileReach(serveruri,catid,reach);
					mapp.setCachedFileTotal(serveruri,catid,total);					
				break;
				case "UI_ACTION_CACHED_START":					
					mapp.setCachedFileState(serveruri,catid,1);
					mapp.setCachedFileTotal(serveruri,catid,total);					
				break;
				// Finish moves the partial file to its final name; renameTo returns false without
				// throwing when the temp file is absent.
				case "UI_ACTION_CACHED_FINISH":
					mapp.setCachedFileState(serveruri,catid,3);
					mapp.setCachedFileReach(serveruri,catid,reach);
					String tmp_file=cacheduri+CACHED_TMP_FILE_EXT;
					new File(tmp_file).renameTo(new File(cacheduri));
				break;
				// The stored call is cancelled and forgotten, so a later start can enqueue a new
				// one; the fire handler downloads only when no call is stored.
				case "UI_ACTION_CACHED_ERROR":
					mapp.setCachedFileState(serveruri,catid,5);
					mapp.setCachedFileReach(serveruri,catid,reach);
					Call call_pause=mapp.getCachedCall(serveruri,catid); 
					if(call_pause!=null){
						call_pause.cancel();
						mapp.delCachedCall(serveruri,catid);
					}
				break;
			}
		}
	};
	/**
	 * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
	 * cannot deliver to it; earlier versions use the two-argument overload.
	 * UI_ACTION_CACHED_PROGRESS and UI_ACTION_CACHED_REFRESH are not in this filter, so this
	 * receiver never sees them.
	 */
	private void cached_register(){
		logger.debug("cached_register");
		IntentFilter if_event=new IntentFilter();
		//UI
		if_event.addAction("UI_ACTION_CACHED_START");
		if_event.addAction("UI_ACTION_CACHED_FINISH");
		if_event.addAction("UI_ACTION_CACHED_ERROR");
		//SERVICE
		if_event.addAction("SERVICE_ACTION_CACHED_EXISTS");		
		if_event.addAction("SERVICE_ACTION_CACHED_CREATE");
		if_event.addAction("SERVICE_ACTION_CACHED_RESUME");
		if_event.addAction("SERVICE_ACTION_CACHED_PAUSE");				
		if_event.addAction("SERVICE_ACTION_CACHED_DESTROY");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
			registerReceiver(m_cached_receiver,if_event,Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(m_cached_receiver,if_event);
		}
	}
	private void cached_unregister(){
		logger.debug("cached_unregister");		
		unregisterReceiver(m_cached_receiver);
	}
	/**
	 * The send helpers each build an implicit broadcast with FLAG_INCLUDE_STOPPED_PACKAGES; their
	 * TAG_CACHEDFILE_* extra keys must match the ones onReceive reads.
	 */
	private void sendUIStartBroadcast(String serveruri,long catid,long total){
		Intent intent=new Intent("UI_ACTION_CACHED_START");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		intent.putExtra("TAG_CACHEDFILE_TOTAL",total);
		sendBroadcast(intent);
	}
	private void sendUIFinishBroadcast(String serveruri,long catid,long reach,String cacheduri){
		Intent intent=new Intent("UI_ACTION_CACHED_FINISH");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		intent.putExtra("TAG_CACHEDFILE_REACH",reach);
		intent.putExtra("TAG_CACHEDFILE_CACHEDURI",cacheduri);
		sendBroadcast(intent);
	}
	private void sendUIErrorBroadcast(String serveruri,long catid,String message,long reach){
		Intent intent=new Intent("UI_ACTION_CACHED_ERROR");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		intent.putExtra("TAG_CACHEDFILE_MESSAGE",message);
		intent.putExtra("TAG_CACHEDFILE_REACH",reach);
		sendBroadcast(intent);
	}
	/**
	 * Carries an integer percent, which this service's receiver does not handle.
	 */
	private void sendUIProgressBroadcast(String serveruri,long catid,int percent){
		Intent intent=new Intent("UI_ACTION_CACHED_PROGRESS");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		intent.putExtra("TAG_CACHEDFILE_PERCENT",percent);
		sendBroadcast(intent);
	}
	private void sendUIRefreshBroadcast(String serveruri,long catid){
		Intent uiintent=new Intent("UI_ACTION_CACHED_REFRESH");
		uiintent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		uiintent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		uiintent.putExtra("TAG_CACHEDFILE_CATID",catid);
		sendBroadcast(uiintent);
	}
	/**
	 * Starts or resumes one cached file download into cacheduri plus ".cache" through OkHttp. The
	 * call is stored with putCachedCall before it is enqueued, so pause, destroy and error can
	 * cancel it, and the fire handler will not start a second one.
	 */
	public void download(final CachedFile cachedfile){
		final String serveruri=cachedfile.getServeruri();
		final String cacheduri=cachedfile.getCacheduri();
		final long catid=cachedfile.getCatid();
		// The temp file begins with these marker bytes, so sizes here and in the fire handler
		// subtract the marker length. With a temp file of n bytes and a marker of m bytes, n > m
		// sends "Range: bytes=(n−m)-".
		final byte[] file_marks=COMMON_MARKS;
		final String file_tmp_uri=cacheduri+CACHED_TMP_FILE_EXT;		
		long file_length=0;
		File file=new File(file_tmp_uri);
		if(file.exists()) file_length=file.length();
		StringBuilder rangebf=new StringBuilder();		
		// resume after the marker bytes that prefix the temp file
		if(file_length>file_marks.length){
			long range_start=file_length-file_marks.length;
			if(range_start>0){
				rangebf.append(range_start).append("-");
			}
		}
		Request.Builder builder=new Request.Builder()
			.header("Accept","application/json")
			.url(serveruri);
		if(rangebf.length()>0){
			builder=builder.addHeader("Range","bytes="+rangebf.toString());
		}
		// Raw temp-file length, marker included, captured for the callback.
		final long file_offset=file_length;
		Request request=builder.build();
		final Call call=mapp.getOHC().newCall(request);
		mapp.putCachedCall(cachedfile,call);
		call.enqueue(new Callback(){
			// reach counts bytes on disk including the resume offset, total is the expected size,
			// and percent is the last value broadcast, so progress goes out only when the integer
			// percent changes.
			private int percent;private long total;private long reach;
			public void onFailure(Call call,IOException e){
				logger.info("onError "+e);
				sendUIErrorBroadcast(serveruri,catid,e.getMessage(),reach);
			}
			public void onResponse(Call call,Response response)throws IOException{
				int state_code=response.code();
				String accept_range=response.header("Accept-Ranges");
				boolean support_range="bytes".equalsIgnoreCase(accept_range);
				// Writing proceeds on 206 Partial Content or when the server advertises byte
				// ranges; any other reply sends a "Not Support Ranges" error and writes nothing.
				if(state_code==206 || support_range){
					InputStream is=null;
					RandomAccessFile raf=null;
					byte[] buffer=new byte[4096];
					// A temp file no longer than the marker is treated as empty: writing starts at
					// 0 with the marker first. Otherwise writing continues at the end of the
					// existing file.
					long _file_offset=(file_offset>file_marks.length)? file_offset: 0;
					int _mark_offset=(_file_offset!=0)? file_marks.length: 0;
					int len=0;
					try{
						raf=new RandomAccessFile(file_tmp_uri,"rw");
						raf.seek(_file_offset);
						if(_file_offset==0) raf.write(file_marks,0,file_marks.length);
						// Adds the bytes this response carries to what is already on disk, minus
						// the marker when resuming: a 1,000-byte temp file and a 4,000-byte body
						// give 4,000 + 1,000 − m. OkHttp reports contentLength as -1 when no
						// length is sent.
						total=response.body().contentLength()+file_offset-_mark_offset;
						logger.info("onLength "+total);						
						sendUIStartBroadcast(serveruri,catid,total);						
						is=response.body().byteStream();
						long count=0;
						// Reads in 4 KB chunks; each chunk updates reach and broadcasts progress
						// only on a new percent value.
						while((len=is.read(buffer))!=-1){
							raf.write(buffer,0,len);
							count+=len;
							reach=count+_file_offset;
							final int percent=percent(reach,total);
							if(percent!=this.percent){
								this.percent=percent;
								sendUIProgressBroadcast(serveruri,catid,percent);
							}
						}
						// The receiver reacts by setting state 3 and renaming the temp file to
						// cacheduri.
						sendUIFinishBroadcast(serveruri,catid,reach,cacheduri);
					} catch(SocketException ex){
						logger.info("onError "+ex);
					} catch(IOException ex){
						logger.info("onError "+ex);
   					    if(!ex.getLocalizedMessage().contains("CANCEL"))
						sendUIErrorBroadcast(serveruri,catid,ex.getMessage(),reach);
					} finally{
						try{
							if(raf!=null) raf.close();							
							if(is!=null) is.close();
						} catch(IOException e){ System.out.println();}
					}
				}else{
					sendUIErrorBroadcast(serveruri,catid,"Not Support Ranges",reach);
				}
			}
		});
	}
	/**
	 * Truncates num/total×100 toward zero: 512 of 2048 gives 25, and 2047 of 2048 gives 99. In
	 * double arithmetic 0 of 0 is NaN, which becomes 0, and a positive value over 0 is Infinity,
	 * which becomes Integer.MAX_VALUE.
	 */
	public static int percent(double num,double total){
		double accuracy_num=num/total*100;
		return Double.valueOf(accuracy_num).intValue();
	}
	/**
	 * The receiver sets state 3 and copies reach and total from these extras.
	 */
	private void sendExistsBroadcast(String serveruri,long catid,long total,long reach){
		Intent intent=new Intent("SERVICE_ACTION_CACHED_EXISTS");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		intent.putExtra("TAG_CACHEDFILE_TOTAL",total);
		intent.putExtra("TAG_CACHEDFILE_REACH",reach);
		sendBroadcast(intent);
	}
	/**
	 * The receiver resets the record to state 0.
	 */
	private void sendCreateBroadcast(String serveruri,long catid){
		Intent intent=new Intent("SERVICE_ACTION_CACHED_CREATE");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		sendBroadcast(intent);
	}
	/**
	 * The receiver sets state 2.
	 */
	private void sendPauseBroadcast(String serveruri,long catid){
		Intent intent=new Intent("SERVICE_ACTION_CACHED_PAUSE");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		sendBroadcast(intent);
	}
	/**
	 * The receiver removes the record and deletes the file at cacheduri.
	 */
	private void sendDestroyBroadcast(String serveruri,long catid,String cacheduri){
		Intent intent=new Intent("SERVICE_ACTION_CACHED_DESTROY");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("TAG_CACHEDFILE_SERVERURI",serveruri);
		intent.putExtra("TAG_CACHEDFILE_CATID",catid);
		intent.putExtra("TAG_CACHEDFILE_CACHEDURI",cacheduri);
		sendBroadcast(intent);
	}
	/**
	 * Action 0 or a null file is ignored, and values other than 1, 2, 3 and 4 fall through the
	 * switch untouched. Each file counts as complete when its length minus the marker equals the
	 * record's total.
	 */
	public void onEventBackgroundThread(CacheFileFireEvent event){
		logger.trace("CacheFileFireEvent");
		int action=event.getAction();
		CachedFile file=event.getCachedfile();
		if(action==0 || file==null) return;
		String serveruri=file.getServeruri();
		String cacheduri=file.getCacheduri();
		long total=file.getTotal();
		long catid=file.getCatid();
		String tmp_file=cacheduri+CACHED_TMP_FILE_EXT;
		File cachetmpfile=new File(tmp_file);
		File cachefile=new File(cacheduri);
		switch(action){
		// Checks the partial file first, then the final file. Example, total 10,000 with marker m:
		// a temp file of 10,000 + m bytes takes the finish path, which renames it. Only when
		// neither file is complete does it send create and call download, and only if no call is
		// already stored; this case then sends a refresh.
		case 1:
			if(!cachetmpfile.exists() || cachetmpfile.length()-COMMON_MARKS.length!=total){
				if(!cachefile.exists() || cachefile.length()-COMMON_MARKS.length!=total){
					sendCreateBroadcast(serveruri,catid);						
					if(mapp.getCachedCall(file)==null) download(file);
					sendUIRefreshBroadcast(serveruri,catid);
				}else{
					logger.info("has cached");
					sendExistsBroadcast(serveruri,catid,total,total);
					sendUIRefreshBroadcast(serveruri,catid);
				}
			}else{
				logger.info("has cached");
				sendUIFinishBroadcast(serveruri,catid,total,cacheduri);
				sendUIRefreshBroadcast(serveruri,catid);			
			}
		break;
		// Same checks as case 1, but no refresh follows a new download start.
		case 3:
			if(!cachetmpfile.exists() || cachetmpfile.length()-COMMON_MARKS.length!=total){
				if(!cachefile.exists() || cachefile.length()-COMMON_MARKS.length!=total){
					sendCreateBroadcast(serveruri,catid);						
					if(mapp.getCachedCall(file)==null) download(file);
				}else{
					logger.info("has cached");
					sendExistsBroadcast(serveruri,catid,total,total);
					sendUIRefreshBroadcast(serveruri,catid);
				}
			}else{
				logger.info("has cached");
				sendUIFinishBroadcast(serveruri,catid,total,cacheduri);
				sendUIRefreshBroadcast(serveruri,catid);			
			}
		break;
		// Sends pause (state 2), then cancels and drops any stored call; the partial file stays,
		// so a later start resumes through a Range request.
		case 4:
			sendPauseBroadcast(serveruri,catid);
			Call call_pause=mapp.getCachedCall(file); 
			if(call_pause!=null){
				call_pause.cancel();
				mapp.delCachedCall(file);
			}
		break;
		// Sends destroy, which removes the record and the final file, cancels any stored call,
		// then asks the UI to refresh.
		case 2:
			sendDestroyBroadcast(serveruri,catid,cacheduri);
			Call call_destory=mapp.getCachedCall(file); 
			if(call_destory!=null){
				call_destory.cancel();
				mapp.delCachedCall(file);
			}
			sendUIRefreshBroadcast(serveruri,catid);		
		break;
		}
	}
	/**
	 * Queues a profile fetch for a logged-on user with a valid token; caller_anonylogin posts this
	 * event, so an anonymous sign-in is followed by a profile fetch.
	 */
	public void onEventBackgroundThread(UserLogonedEvent event){
		logger.trace("user logon");
		User user=event.getData();
		if(!mapp.isTokenEmpired() && user!=null){
			submitFlowCaller(caller_getuserinfo);
		}
	}
	/**
	 * After a user with a login type other than 3 logs off, this falls back to anonymous login;
	 * type 3 is what caller_anonylogin assigns, so an anonymous logoff does not trigger another. A
	 * null user does nothing.
	 */
	public void onEventBackgroundThread(UserLogoffedEvent event){
		logger.trace("user logout");
		User user=event.getData();
		if(user!=null && user.getLoginType()!=3){
			submitFlowCaller(caller_anonylogin);
		}
	}	
	public void onEventBackgroundThread(UserNeedAuthEvent event){
	}
	/**
	 * Posts one usage record (type and resource id) to /pskb/users/logs on the auth host; a reply
	 * granting more than zero credits is passed on as a ShareScoreEvent with that count.
	 */
	public class CallerStat implements Runnable{
		private int m_type;private long m_resid;
		public CallerStat(int type,long resid){
			m_type=type;m_resid=resid;
		}
		public void run(){
			logger.trace("caller_statlog");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			final String _url=mapp.getAuthURL("/pskb/users/logs");
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("type",m_type);
			_params.put("resid",m_resid);
			try{
				@SuppressWarnings("unchecked")
				ProviderCaller<StatResult> caller = mapp.getCaller();
				StatResult result=caller.post_json(_url,_params,StatResult.class);
				if(result!=null && result.isSuccess() && result.getData()!=null 
						&& result.getData().getCreditcount()>0){
					postEvent(new ShareScoreEvent(result.getData().getCreditcount()));
				}
			}catch(ZuvException ex){
				logger.error(ex.getCurrentMessage(),ex);
			}			
		}
	}
	/**
	 * Every event goes to MobclickAgent with user, device and data. For the data ids "share",
	 * "preshare" and "download" in any case, the data must parse as a positive resource id before
	 * it is logged to the server too: id "Share" with data "42" queues CallerStat(2, 42), while
	 * "abc" or "0" goes only to MobclickAgent.
	 */
	public void onEventBackgroundThread(StatDataEvent event){
		logger.trace("stat data");
		String dataid=event.getDataid();
		final String userid=event.getUserid();
		final String devcid=event.getDevcid();
		final String data=event.getData();
		Map<String, String> map=new HashMap<String, String>();
		map.put("userid",userid);map.put("devcid",devcid);map.put("data",data);
		MobclickAgent.onEvent(_context_,dataid,map);
		if("share".equalsIgnoreCase(dataid)){
			long resid=0;			
			try{
				resid=Long.parseLong(data);
			}catch(NumberFormatException ex){}
			if(resid>0) submitCaller(new CallerStat(STAT_TYPE_SHARE,resid));
		}
		if("preshare".equalsIgnoreCase(dataid)){
			long resid=0;			
			try{				
				resid=Long.parseLong(data);
			}catch(NumberFormatException ex){}
			if(resid>0) 
			submitCaller(new CallerStat(STAT_TYPE_PRESHARE,resid));
		}
		if("download".equalsIgnoreCase(dataid)){
			long resid=0;
			try{
				resid=Long.parseLong(data);
			}catch(NumberFormatException ex){}
			if(resid>0) 
			submitCaller(new CallerStat(STAT_TYPE_DOWNLOAD,resid));
		}
	}
	/**
	 * Page events go only to MobclickAgent, keyed by page id.
	 */
	public void onEventBackgroundThread(StatPageEvent event){
		logger.trace("stat page");
		String pageid=event.getPageid();
		String userid=event.getUserid();
		String devcid=event.getDevcid();
		String data=event.getData();
		Map<String, String> map=new HashMap<String, String>();
		map.put("userid",userid);map.put("devcid",devcid);map.put("data",data);		
		MobclickAgent.onEvent(_context_,pageid,map);		
	}
	/**
	 * Wraps one StatEvent, or none when null, and posts it as a list with totalcnt 1 or 0 to
	 * /opdata/appstats; the reply is ignored.
	 */
	public class CallerEmbedStat implements Runnable{
		private List<StatEvent> list=new ArrayList<StatEvent>();
		public CallerEmbedStat(StatEvent stat){
			if(stat!=null) list.add(stat);
		}
		public void run(){
			logger.trace("caller_statlog");
			if(!connman.isActiveAvailable()){
				logger.error("(20481) 无可用网络,请检查网络设置后再试.");return;
			}
			final String _url=mapp.getAuthURL("/opdata/appstats");
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("totalcnt",list.size());
			_params.put("appstats",list);
			try{
				@SuppressWarnings("unchecked")
				ProviderCaller<Result> caller = mapp.getCaller();
				caller.post_json(_url,_params,Result.class);
			}catch(ZuvException ex){
				logger.error(ex.getCurrentMessage(),ex);
			}			
		}
	}
	public void onEventBackgroundThread(StatEvent event){
		logger.trace("stat");
		submitCaller(new CallerEmbedStat(event));		
	}
	/**
	 * Re-queues the catalog refresh and then the tag refresh through submitFlowCaller.
	 */
	public void onEventBackgroundThread(SrvDataSyncEvent event){
		submitFlowCaller(this.caller_pskbcatalog);
		submitFlowCaller(this.caller_pskbtags);
	}
	/**
	 * Re-queues server discovery.
	 */
	public void onEventBackgroundThread(SrvCfgSyncEvent event){
		submitFlowCaller(this.caller_gslb);
	}	
	/**
	 * Refreshes the profile only with a valid token and a user present.
	 */
	public void onEventBackgroundThread(SrvUserSyncEvent event){
		if(!mapp.isTokenEmpired() && mapp.getUser_2()!=null){
			submitFlowCaller(this.caller_getuserinfo);
		}
	}	
	/**
	 * Upload and download results go to other subscribers through this method, while
	 * UserLogonedEvent also comes back to this service's own handler.
	 */
	public void postEvent(Object event){
		EventBus.getDefault().post(event);
	}
	@Override
	public void on_sys_heartbeat() {
	}
	/**
	 * Marks the app connected and starts an anonymous login when there is no valid token or no
	 * user; unlike restart, this does not check for user id 0.
	 */
	@Override
	public void on_net_connect(boolean mobile, boolean wifi) {
		logger.trace("net connected");
		mapp.setConnected(true);
		if(mapp.isTokenEmpired() || mapp.getUser_2()==null){
			submitFlowCaller(caller_anonylogin);
		}			
	}
	/**
	 * Only updates the application's flag; the network Runnables test connman directly rather than
	 * this flag.
	 */
	@Override
	public void on_net_disconn() {
		logger.trace("net disconnected");
		mapp.setConnected(false);
	}
	@Override
	public void on_data_connect() {		
	}
	@Override
	public void on_data_disconn() {		
	}
	@Override
	public void on_phone_ringing() {		
	}
	@Override
	public void on_phone_offhook() {		
	}
	@Override
	public void on_phone_idle() {
	}
	@Override
	public void on_sys_lowbat(int batval) {
		logger.trace("sys lowbat");
	}
	@Override
	public void on_app_launch() {
		logger.trace("app launched");
	}
	@Override
	public void on_app_quit() {
		logger.trace("app quited");
	}
}
