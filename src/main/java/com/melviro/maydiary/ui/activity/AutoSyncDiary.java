/*
 * Runs one background sync pass between the local diary database and the server, then moves
 * attachment files to or from PCS cloud storage. startAutoSync loads the user id and token, opens
 * the DBManager and calls getSyncInfo. If the server reports quota left, getSyncInfo starts
 * syncData on a new thread. syncData downloads server changes first when there are any, then
 * uploads diaries and scenes. Each diary upload callback posts a message, and when they are all
 * counted down, photos are uploaded. Photo messages count down to syncResource, which transfers
 * files on its own thread. The int counters are shared state: closeDB closes the database only
 * once all of them reach zero, and it first reports any errors gathered in errorCodeStr.
 */
package com.melviro.maydiary.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.maydiary.common.PreferencesUtils;
import com.melviro.maydiary.common.SystemHelper;
import com.melviro.maydiary.constent.ConstentCommon;
import com.melviro.maydiary.db.DBManager;
import com.melviro.maydiary.db.entity.CustomMenu;
import com.melviro.maydiary.db.entity.Diary;
import com.melviro.maydiary.db.entity.Photo;
import com.melviro.maydiary.db.entity.Resource;
import com.melviro.maydiary.utils.JsonUtil;
import com.melviro.maydiary.view.entity.DownloadDataEntity;
import com.melviro.maydiary.view.entity.QueryCommonResultEntity;
import com.melviro.maydiary.view.entity.QuerySyncInfoEntity;
import com.melviro.maydiary.view.entity.RemoteDiaryEntity;
import com.melviro.maydiary.view.entity.RemotePhotoEntity;
import com.melviro.maydiary.view.entity.RemoteSceneEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") public class AutoSyncDiary{
	
	private DBManager dbManager;
	private Handler mhandler;
	private int  syncResourceNum;//需要同步的附件数目
	/**
	 * Set only in syncData; together with uploadSceneNum it decides whether uploadDiaryData runs.
	 */
	private int  unUpload;//查询出尚未上传的日记数目
	/**
	 * Set by uploadDiaryData and decremented once per message 1; while it is above zero, closeDB
	 * leaves the database open.
	 */
	private int  uploadDiaryNum;//上传乐日记的数目记录
	private int  uploadSceneNum;//上传“场景”的数目记录
	private int  uploadPhotoNum;//查询出尚未上传的照片数目
	private int  unDownload;//查询出后台有更新的日记数目
	/**
	 * Holds the server value divided by 1024, so 2048 becomes 2.0; the shown code only checks
	 * whether it is at or below zero.
	 */
	private float  leftBytes;//本月剩余流量
	/**
	 * Sent with every upload and saved as the local sync version once the download step is done or
	 * skipped.
	 */
	private String version;//从后台接口获取最新的同步版本号
	private String userId;
	private String token;//百度授权TOKEN
	/**
	 * Each failure appends a "|tag:detail" piece, for example "|photo_up:<message>". A non-empty
	 * value makes closeDB send it to the server.
	 */
	private String errorCodeStr="";//同步失败的错误信息记录
	/**
	 * One client is shared by all file transfers; the token is set on it again before each
	 * transfer.
	 */
	private BaiduPCSClient api = new BaiduPCSClient(); 
	private Activity activity;
	/**
	 * Entry point. userId must parse as an int, because later queries call Integer.parseInt on it
	 * and a non-numeric id throws NumberFormatException.
	 */
	public void startAutoSync(Activity activityParm){
		activity=activityParm;
		userId=SystemHelper.getUserId(activity);
		dbManager = new DBManager(activity);
		token=PreferencesUtils.getString(activityParm,"baiduToken");
		//查询后台同步版本
		getSyncInfo();
		// A Handler built with no looper argument binds to the calling thread's looper, so the
		// countdowns below run there.
		mhandler = new Handler(){
			public void handleMessage(Message msg){
				
				// Message 1 is posted by every diary upload callback, on success, on server error
				// and on network failure alike. When the last one arrives, photo upload starts.
				if(msg.what == 1){
					synchronized (this) {
						uploadDiaryNum=uploadDiaryNum-1;
						if(uploadDiaryNum <= 0){
							uploadPhotoData();
						}
					}
				}
				// Message 2 comes from each photo upload callback; the last one hands over to
				// attachment sync.
				if(msg.what == 2){
					synchronized (this) {
						uploadPhotoNum=uploadPhotoNum-1;
						if(uploadPhotoNum <= 0){
							syncResource();
						}
					}
				}
				// Message 4 comes from each scene upload callback; scenes start no further step,
				// so the last one only tries to close the database.
				if(msg.what == 4){
					synchronized (this) {
						uploadSceneNum=uploadSceneNum-1;
						if(uploadSceneNum <= 0){
							closeDB();
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	//查询后台数据获取同步版本号
	public void getSyncInfo(){
		// Sends the stored client sync version. A result of "0" counts as success, and any other
		// value stops the pass with the server message shown.
		RequestParams reqparams=SystemHelper.getCommonParams(activity);
		reqparams.addBodyParameter("clientVersion", SystemHelper.getSyncVersion(activity));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,ConstentCommon.serverAddress() + "/u/datasyn/synRequest",reqparams,
							new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	QuerySyncInfoEntity result=JsonUtil.json2Object(responseInfo.result,QuerySyncInfoEntity.class);
		    	if("0".equals(result.getResult())){
		    		SystemHelper.setCommonParams(responseInfo);
		    		unDownload=result.getUnDownloadDiary();//后台有需要下载同步的日记数目
		    		version=result.getVersion();//后台最新同步版本号
		    		// Quota at or below zero ends the pass here, before any local query or upload.
		    		leftBytes=result.getLeftBytes()/1024.0F;//本月剩余流量

		    		if(leftBytes<=0){
						Toast.makeText(activity,"本月流量已用完，无法同步",Toast.LENGTH_LONG).show();
						closeDB();
						return;
		    		}else{
		    			// syncData queries the database and starts uploads, so it runs on a new
		    			// worker thread rather than inside this callback.
		    			Thread workThread = new Thread(new Runnable() {
		    				public void run(){
		    					syncData();
		    				}
		    			});
		    			workThread.start();//启动同步数据线程
		    		}
		      }else{
					Toast.makeText(activity,result.getMessage(),Toast.LENGTH_SHORT).show();
					closeDB();
				}
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Toast.makeText(activity,"网络异常，无法完成自动同步数据!",Toast.LENGTH_SHORT).show();
		    	closeDB();
		    }
		});
	}
	
	//同步线程
	public void syncData(){
		// Each counter below is set only when its list is non-empty; otherwise it keeps its
		// earlier value, which starts at 0.
		List<Diary> diaryList = dbManager.queryDiaryBySynStatus(userId);
		if(diaryList != null && diaryList.size()>0){
			unUpload=diaryList.size();
		}
		// Integer.parseInt throws if userId is not numeric.
		List<Photo> photoList=dbManager.queryPhotoBySynStatus(Integer.parseInt(userId));//查询未上传照片
		if(photoList !=null && photoList.size()>0){
			uploadPhotoNum=photoList.size();
		}
		List<CustomMenu> sceneList=dbManager.querySceneBySynStatus(Integer.parseInt(userId));//查询未上传情景
		if(sceneList !=null && sceneList.size()>0){
			uploadSceneNum=sceneList.size();
		}
		String clientVersion = SystemHelper.getSyncVersion(activity);
		//如果后台有新数据需要下载
		if(unDownload > 0){
			downloadData(clientVersion);//查询后台并下载数据
		}else{
			// With nothing to download, the server version is saved at once; downloadData saves it
			// only after a successful merge.
			SystemHelper.setSyncVersion(version,activity);//存放当前手机的最新同步版本号
			//先上传日记（情景随日记上传）
			if(unUpload > 0 || uploadSceneNum > 0){
				uploadDiaryData();
			}else if(uploadPhotoNum > 0){
				uploadPhotoData();
			}else{
				syncResource();
			}
		}
	}
	
	//同步附件
	private void syncResource() {
		// Set before the thread starts so that closeDB calls made while transfers run, such as the
		// one from message 4, do not close the database under it.
		syncResourceNum = 1;
		Thread workThread = new Thread(new Runnable() {
			public void run() {
				List<Resource> resourceList = dbManager
						.queryResourceBySyncFlag();
				if (resourceList != null && resourceList.size() > 0) {
					syncResourceNum = resourceList.size();
					String sdPath = Environment.getExternalStorageDirectory()
							+ "/maydiary";
					for (int i = 0; i < resourceList.size(); i++) {
						Resource resource = resourceList.get(i);
						// Skips any record whose combined path resolves outside the app folder.
						// For example, a resourcePath of "../../x" under "/images/" resolves above
						// sdPath and is not transferred.
						if (!isInsideFolder(sdPath, sdPath + resource.resourceRootPath
								+ resource.resourcePath)) {
							continue;
						}
						// "0" marks a file to upload and "1" a file to download; any other flag is
						// skipped. Transfers run one after another on this thread, because each
						// PCS call returns its result directly.
						if (resource.resourceUpDownFlag.equals("0")) {
							uploadFileToPcs(
									sdPath + resource.resourceRootPath
											+ resource.resourcePath,
									"/apps/maydiaryapp"
											+ resource.resourceRootPath
											+ resource.resourcePath,
									resource.resourcePath);
						} else if (resource.resourceUpDownFlag.equals("1")) {
							downloadFileFromPcs(
									sdPath + resource.resourceRootPath
											+ resource.resourcePath,
									"/apps/maydiaryapp"
											+ resource.resourceRootPath
											+ resource.resourcePath,
									resource.resourcePath);
						}
					}
					// Cleared only after the loop so that closeDB can close the database once the
					// file work is done.
					syncResourceNum = 0;
					closeDB();
				} else {
					syncResourceNum = 0;
					closeDB();
					return;
				}
			}
		});
		workThread.start();
	}
	
	//判断文件路径是否位于指定目录之内
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	//关闭数据库
	private void closeDB(){
		// Runs on every call, so the error log is sent even when other steps still hold the
		// database open.
		if(!errorCodeStr.equals("")){
			uploadSynerror();
		}
		// closeDB is called from several completion paths; only the call that finds all four
		// counters at zero or below closes the database.
		if(dbManager != null && uploadSceneNum <=0 && syncResourceNum<=0 && uploadDiaryNum<=0 && uploadPhotoNum<=0){
			dbManager.closeDB();
		}
	}
	
	//上传同步错误日志
	private void uploadSynerror(){
		// Reports the gathered upload errors with the current version; the response is ignored in
		// both callbacks.
		RequestParams reqparams=SystemHelper.getCommonParams(activity);
		reqparams.addBodyParameter("version", version);
		reqparams.addBodyParameter("upErrorCode", errorCodeStr);
		reqparams.addBodyParameter("downErrorCode", "");
		reqparams.addBodyParameter("synType", "0");
		reqparams.addBodyParameter("synStatus", "1");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,ConstentCommon.serverAddress() + "/u/datasyn/uploadSynerror",reqparams,
							new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    }
		});
	}	
	
	//透传到百度的，下载附件
	private void downloadFileFromPcs(String localPath,String pcsPath,final String name){
		
		// The token read in startAutoSync is applied before each call because the client is
		// shared.
		api.setAccessToken(token);//透传access_token
		BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFileFromStream(pcsPath,localPath,null);
		// Error code 0 marks the resource as synced by its name. Any other code, or a null result,
		// leaves it pending for a later pass.
		if(ret != null && ret.errorCode ==0){
			dbManager.updateResourceSyncFlag(name);//修改附件同步状态
		}else{
			//累计下载失败次数
			Resource resource=new Resource();
			resource=dbManager.queryResourceByName(name);
			if(resource !=null && resource._id !=0){
				// errorCount is stored as a string and incremented through parseInt, so "2"
				// becomes "3". A non-numeric value would throw here.
				resource.errorCount=String.valueOf(Integer.parseInt(resource.errorCount)+1);
				dbManager.updateResource(resource);
			}
			//记录下载附件错误信息
			errorCodeStr=errorCodeStr+"|pcs_down:"+(ret != null ? ret.errorCode+","+ret.message : "null");
		}
	}
	//透传到百度的，上传附件
	private void uploadFileToPcs(String localPath,String pcsPath,final String name){
		// Same outcome handling as downloadFileFromPcs, but the code and message are read from
		// response.status.
		api.setAccessToken(token);
		BaiduPCSActionInfo.PCSFileInfoResponse response = api.uploadFile(localPath,pcsPath,null);
		if(response != null && response.status.errorCode == 0){
			dbManager.updateResourceSyncFlag(name);
		}else{
			//累计上传失败次数
			Resource resource=new Resource();
			resource=dbManager.queryResourceByName(name);
			if(resource !=null && resource._id !=0){
				resource.errorCount=String.valueOf(Integer.parseInt(resource.errorCount)+1);
				dbManager.updateResource(resource);
			}
			// Logged as "|pcs_up:<code>,<message>", or "|pcs_up:null" if there was no response.
			errorCodeStr=errorCodeStr+"|pcs_up:"+(response != null ? response.status.errorCode+","+response.status.message : "null");
		}
	}	
	
	//同步照片数据
	private void uploadPhotoData(){
		List<Photo> photoList = new ArrayList<Photo>();
		// Queries the pending photos again. The message 2 countdown uses the uploadPhotoNum set in
		// syncData, not this list's size.
		photoList=dbManager.queryPhotoBySynStatus(Integer.parseInt(userId));//查询未上传照片
		if(photoList !=null && photoList.size()>0){
			for(int i=0;i<photoList.size();i++){
				Photo photo=photoList.get(i);
				String hasMore="1";
				// hasMore is "1" for every photo but the last one, so three photos are sent with
				// "1", "1" and "0".
				if(i==photoList.size()-1){
					hasMore="0";
				}
				uploadPhoto(photo,hasMore);
			}
		}else{
			// With no pending photos, the chain goes straight to attachment sync.
			syncResource();
		}
	}
	
	//同步日记数据
	private void uploadDiaryData(){
		List<Diary> diaryList = new ArrayList<Diary>();
		diaryList = dbManager.queryDiaryBySynStatus(userId);
		if(diaryList != null && diaryList.size()>0){
			// Set before any request is sent, so early replies count down from the full number.
			uploadDiaryNum=diaryList.size();
			for(int i=0;i<diaryList.size();i++){
				Diary diary=diaryList.get(i);
				String hasMore="1";
				if(i==diaryList.size()-1){
					hasMore="0";
				}
				uploadDiary(diary,hasMore);
			}
		}else{
			if(uploadPhotoNum > 0){
				uploadPhotoData();
			}else{
				syncResource();
			}
		}
		
		// Scenes are sent after the diary branch either way; their replies only decrement
		// uploadSceneNum.
		List<CustomMenu> sceneList = new ArrayList<CustomMenu>();
		sceneList=dbManager.querySceneBySynStatus(Integer.parseInt(userId));//查询未上传情景
		if(sceneList !=null && sceneList.size()>0){
			uploadSceneNum=sceneList.size();
			for(int i=0;i<sceneList.size();i++){
				CustomMenu scene=sceneList.get(i);
				uploadSecne(scene);
			}
		}
		
	}
	
	//上传日记接口
	private void uploadDiary(final Diary diary,final String hasMore){
		// Most body fields copy the diary row as is, and several counters and flags are sent
		// empty.
		RequestParams reqparams=SystemHelper.getCommonParams(activity);
		reqparams.addBodyParameter("clientId", String.valueOf(diary._id));
		reqparams.addBodyParameter("diaryId", diary.remoteId);
		reqparams.addBodyParameter("synStatus", "1");
		reqparams.addBodyParameter("version", version);
		reqparams.addBodyParameter("momentCount", "");
		reqparams.addBodyParameter("clientDeleteFlag", diary.deleteFlag);	
		reqparams.addBodyParameter("clientCreateTime", diary.createTime);
		reqparams.addBodyParameter("clientUpdateTime", diary.updateTime);
		reqparams.addBodyParameter("addressName", diary.addressName);
		reqparams.addBodyParameter("tagId", "");
		reqparams.addBodyParameter("tagName", diary.tagName);
		reqparams.addBodyParameter("diaryFace", diary.diaryFace);
		reqparams.addBodyParameter("diaryCount", "");
		reqparams.addBodyParameter("sceneName", diary.sceneName);
		reqparams.addBodyParameter("sceneImg", diary.sceneImg);
		reqparams.addBodyParameter("byteLength", diary.byteLength);
		reqparams.addBodyParameter("categoryId", diary.categoryId);
		reqparams.addBodyParameter("city", diary.city);
		reqparams.addBodyParameter("context", diary.context);
		reqparams.addBodyParameter("clientCreateYm", diary.createYm);
		reqparams.addBodyParameter("clientCreateYmd", diary.createYmd);
		reqparams.addBodyParameter("clientDiaryAutoFlag", "");
		reqparams.addBodyParameter("fontColor", diary.fontColor);
		reqparams.addBodyParameter("fontStyle", diary.fontStyle);
		reqparams.addBodyParameter("fontSize", diary.fontSize);
		reqparams.addBodyParameter("friend", diary.friend);
		reqparams.addBodyParameter("friendCount", "");
		reqparams.addBodyParameter("imagePath", diary.imagePath);
		reqparams.addBodyParameter("lat", String.valueOf(diary.lat));
		reqparams.addBodyParameter("lon", String.valueOf(diary.lon));
		reqparams.addBodyParameter("latterPaper", diary.letterPaper);
		reqparams.addBodyParameter("clientSortTime", diary.sortTime);
		reqparams.addBodyParameter("soundCount", diary.soundCount);
		reqparams.addBodyParameter("soundPath", diary.soundPath);
		reqparams.addBodyParameter("sticker", diary.sticker);
		reqparams.addBodyParameter("weather", diary.weather);
		reqparams.addBodyParameter("hasMore", hasMore);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,ConstentCommon.serverAddress() + "/u/datasyn/uploadDiaryData",reqparams,new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	QueryCommonResultEntity result=JsonUtil.json2Object(responseInfo.result,QueryCommonResultEntity.class);
		    	if("0".equals(result.getResult())){
		    		// eventId is expected as "clientId,remoteId". For example, "12,345" updates
		    		// local row 12 with remote id 345 and the current version.
		    		String[] strs=result.getEventId().split(",");
		    		String clientId=strs[0];
		    		String remoteId=strs[1];
		    		dbManager.updateDiaryBySynStatus(clientId,remoteId,version);//修改本地数据库日记同步状态
		    	}else{
		    		errorCodeStr=errorCodeStr+"|diary_up:"+result.getMessage();
		    	}
		    	// A message is posted even when the server rejects the diary, so the countdown
		    	// still reaches zero and the chain goes on.
		    	Message message=new Message();
		    	message.what=1;
		    	mhandler.sendMessage(message);
		    }

		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Message message=new Message();
		    	message.what=1;
		    	mhandler.sendMessage(message);
		    }
		});
	}
	
	//上传照片接口
	private void uploadPhoto(final Photo photo,final String hasMore){
		// Address fields are sent as fixed empty or "0" values, not taken from the photo.
		RequestParams reqparams=SystemHelper.getCommonParams(activity);
		reqparams.addBodyParameter("clientId", String.valueOf(photo._id));
		reqparams.addBodyParameter("photoId", photo.remoteId);
		reqparams.addBodyParameter("seqId", photo.serId);
		reqparams.addBodyParameter("photoName", photo.photoName);
		reqparams.addBodyParameter("photoContext", photo.photoDetail);
		reqparams.addBodyParameter("photoYmd", photo.createYmd);
		reqparams.addBodyParameter("addressName", "");
		reqparams.addBodyParameter("addressLat", "0");
		reqparams.addBodyParameter("addressLon", "0");
		reqparams.addBodyParameter("byteLength", photo.byteLength);
		reqparams.addBodyParameter("synStatus", "1");
		reqparams.addBodyParameter("version", version);
		reqparams.addBodyParameter("clientDeleteFlag", photo.deleteFlag);
		reqparams.addBodyParameter("clientCreateTime", photo.createTime);
		reqparams.addBodyParameter("clientUpdateTime", photo.updateTime);
		reqparams.addBodyParameter("hasMore", hasMore);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,ConstentCommon.serverAddress() + "/u/datasyn/uploadPhotoData",reqparams,
							new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	QueryCommonResultEntity result=JsonUtil.json2Object(responseInfo.result,QueryCommonResultEntity.class);
		    	if("0".equals(result.getResult())){
		    		// Same "clientId,remoteId" reply format as diaries; the local photo row is
		    		// marked synced with the current version.
		    		String[] strs=result.getEventId().split(",");
		    		String clientId=strs[0];
		    		String remoteId=strs[1];
		    		dbManager.updatePhotoBySynStatus(clientId,remoteId,version);
		    	}else{
		    		errorCodeStr=errorCodeStr+"|photo_up:"+result.getMessage();
		    	}
		    	// Posted on both outcomes so that uploadPhotoNum always counts down toward
		    	// syncResource.
		    	Message message=new Message();
		    	message.what=2;
		    	mhandler.sendMessage(message);
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Message message=new Message();
		    	message.what=2;
		    	mhandler.sendMessage(message);
		    }
		});
	}	

	
	//上传情景接口
	private void uploadSecne(final CustomMenu scene){
		// Create and update times are sent empty for scenes.
		RequestParams reqparams=SystemHelper.getCommonParams(activity);
		reqparams.addBodyParameter("clientId", String.valueOf(scene._id));
		reqparams.addBodyParameter("sceneId", scene.remoteId);
		reqparams.addBodyParameter("sceneName", scene.menuName);
		reqparams.addBodyParameter("sceneImg", scene.menuImage);
		reqparams.addBodyParameter("synStatus", "1");
		reqparams.addBodyParameter("version", version);
		reqparams.addBodyParameter("clientDeleteFlag", scene.deleteFlag);
		reqparams.addBodyParameter("clientCreateTime", "");
		reqparams.addBodyParameter("clientUpdateTime", "");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,ConstentCommon.serverAddress() + "/u/datasyn/uploadSceneData",reqparams,
							new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	QueryCommonResultEntity result=JsonUtil.json2Object(responseInfo.result,QueryCommonResultEntity.class);
		    	// On success the local scene row gets the remote id and version from eventId.
		    	if("0".equals(result.getResult())){
		    		String[] strs=result.getEventId().split(",");
		    		String clientId=strs[0];
		    		String remoteId=strs[1];
		    		dbManager.updateSceneBySynStatus(clientId,remoteId,version);
		    	}else{
		    	    errorCodeStr=errorCodeStr+"|scene_up:"+result.getMessage();
		    	}
		    	// Posted on both outcomes so that uploadSceneNum can reach zero and closeDB can
		    	// close.
		    	Message message=new Message();
		    	message.what=4;
		    	mhandler.sendMessage(message);
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Message message=new Message();
		    	message.what=4;
		    	mhandler.sendMessage(message);
		    }
		});
	}	
	
	//下载数据接口
	private void downloadData(String clientVersion){
		// Sends the local version so the server can return only what changed after it.
		RequestParams reqparams=SystemHelper.getCommonParams(activity);
		reqparams.addBodyParameter("clientVersion", clientVersion);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,ConstentCommon.serverAddress() + "/u/datasyn/downloadData",reqparams,
							new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	DownloadDataEntity result=JsonUtil.json2Object(responseInfo.result,DownloadDataEntity.class);
		    	if("0".equals(result.getResult())){
		    		//封装、保存下载日记到本地并下载相关附件
		    		addDownloadedDiary(result.getDiaryList());
		    		//封装、保存下载照片到本地并下载相关附件
		    		addDownloadedPhoto(result.getPhotoList());
		    		//保存下载情景
		    		addDownloadedScene(result.getSceneList());
		    		// The version is saved only after all three lists are merged, and before any
		    		// upload starts.
		    		SystemHelper.setSyncVersion(version,activity);
		    		if(unUpload >0 || uploadSceneNum > 0){
		    			uploadDiaryData();
		    		}else if(uploadPhotoNum >0){
		    			uploadPhotoData();
		    		}else{
		    			syncResource();
		    		}
		    	}else{
		    		errorCodeStr=errorCodeStr+"|data_down:"+result.getMessage();
		    		Toast.makeText(activity,result.getMessage(),Toast.LENGTH_SHORT).show();
		    		// uploadDiaryNum and syncResourceNum are still 0 here, since no upload or file
		    		// sync has started, so zeroing these two lets closeDB close the database.
		    		uploadPhotoNum=uploadSceneNum=0;//同步到此结束，不再上传
		    		closeDB();
		    	}
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Toast.makeText(activity,"网络异常，无法完成自动同步数据",Toast.LENGTH_SHORT).show();
		    	// Same reset as the server-error branch, so a failed download ends the pass
		    	// without uploading.
		    	uploadPhotoNum=uploadSceneNum=0;
		    	closeDB();
		    }
		});
	}
	
	//封装从后台下载的日记
	private void addDownloadedDiary(List<RemoteDiaryEntity> remoteDiaryList){
		// A null list is skipped; an empty list just runs no iterations.
		if(remoteDiaryList !=null){
			for(RemoteDiaryEntity rde:remoteDiaryList){
				//查询本地是否已有该日记，修改或者插入日记
				Diary d=dbManager.queryDiaryByRemoteId(Integer.parseInt(String.valueOf(rde.getDiary_id())),Integer.parseInt(userId));//查询本地日记
				if(d !=null && d._id != 0){//本地已存在该日记更新本地日记数据
					// synStatus "1" means the local row has no unsent edits, so the server copy
					// overwrites it.
					if(d.synStatus.equals("1")){//远程更新的，直接更新本地日志
						dbManager.updateDiaryByRemoteId(rde);
					}else{//本地改动的日记
						// For a locally edited row, the local version is written again through
						// addDiary with remoteId "0" before the remote data replaces the matched
						// row.
						d.remoteId="0";//保存原有版本的本地信息
						dbManager.addDiary(d);//保存原有版本的本地信息
						dbManager.updateDiaryByRemoteId(rde);//远程更新的，直接更新本地日志
					}
				}else{
					//本地添加该远程日记数据
					Diary diary=new Diary();
					diary.userId=userId;
					diary.synStatus="1";
					diary.version=rde.getVersion();
					diary.remoteId=String.valueOf(rde.getDiary_id());
					diary.addressName=rde.getAddress_name();
					diary.tagName=rde.getTag_name();
					diary.diaryFace=rde.getDiary_face();
					diary.sceneName=rde.getScene_name();
					diary.sceneImg=rde.getScene_img();
					diary.categoryId=rde.getCategory_id();
					diary.city=rde.getCity();
					diary.context=rde.getContext();
					diary.createYmd=rde.getClient_create_ymd();
					diary.createYm=rde.getClient_create_ym();
					// Drops the first four characters of the YYYYMMDD-style day, leaving MMDD. The
					// value must have at least four characters.
					diary.createMd=rde.getClient_create_ymd().substring(4);
					diary.fontStyle=rde.getFont_style();
					diary.fontColor=rde.getFont_color();
					diary.fontSize=rde.getFont_size();
					diary.friend=rde.getFriend();
					diary.imagePath=rde.getImage_path();
					diary.lat=String.valueOf(rde.getLat());
					diary.lon=String.valueOf(rde.getLon());
					diary.letterPaper=rde.getLatter_paper();
					diary.sortTime=rde.getClient_sort_time();
					diary.soundPath=rde.getSound_path();
					diary.soundCount=rde.getSound_count();
					diary.sticker=rde.getSticker();
					diary.weather=rde.getWeather();
					diary.byteLength=String.valueOf(rde.getByte_length());
					diary.deleteFlag=rde.getClient_delete_flag();
					diary.createTime=rde.getClient_create_time();
					diary.updateTime=rde.getClient_update_time();
					dbManager.addDiary(diary);
				}
				//记录下载附件的数据
				if(rde.getImage_path() !=null && !rde.getImage_path().equals("")){
					String[] imagePaths=rde.getImage_path().split(",");
					for(int i=0;i<imagePaths.length;i++){
						// Looking names up first keeps repeated downloads of the same diary from
						// adding duplicate resource records.
						int resourceSum = dbManager.countResourceByName(imagePaths[i]);//查询附件已存在附件记录数
						if(resourceSum == 0){//不存在则新建附件记录
							Resource resource=new Resource();
							resource.diaryId="";
							resource.resourcePath=imagePaths[i];
							resource.resourceRootPath="/images/";
							resource.resourceUpDownFlag="1";
							resource.resourceSyncFlag="0";
							resource.errorCount="0";
							resource.deleteFlag=rde.getClient_delete_flag();
							dbManager.addResource(resource);
						}
					}
				}
				// A diary has at most one sound file, and it is queued for download into "/audio/"
				// the same way.
				if(rde.getSound_path() !=null && !rde.getSound_path().equals("")){
					int resourceSum = dbManager.countResourceByName(rde.getSound_path());//查询附件已存在附件记录数
					if(resourceSum == 0){
						Resource resource=new Resource();
						resource.diaryId="";
						resource.resourcePath=rde.getSound_path();
						resource.resourceRootPath="/audio/";
						resource.resourceUpDownFlag="1";
						resource.resourceSyncFlag="0";
						resource.errorCount="0";
						resource.deleteFlag=rde.getClient_delete_flag();
						dbManager.addResource(resource);
					}
				}
			}
		}
	}	

	//封装从后台下载的照片
	private void addDownloadedPhoto(List<RemotePhotoEntity> remotePhotoList){
		// Uses the same merge rule as diaries, with the photo's syncFlag in place of synStatus.
		if(remotePhotoList !=null && remotePhotoList.size()>0){
			for(RemotePhotoEntity rpe:remotePhotoList){
				Photo p=dbManager.queryPhotoByRemoteId(Integer.parseInt(String.valueOf(rpe.getPhoto_id())),Integer.parseInt(userId));
				if(p !=null && p._id !=0){
					if(p.syncFlag.equals("1")){
						dbManager.updatePhotoByRemoteId(rpe);
					}else{
						p.remoteId="0";
						dbManager.addPhoto(p);
						dbManager.updatePhotoByRemoteId(rpe);
					}
				}else{
					Photo photo=new Photo();
					photo.serId=rpe.getSeq_id();
					photo.remoteId=String.valueOf(rpe.getPhoto_id());
					photo.userId=userId;
					photo.syncFlag="1";
					photo.version=rpe.getVersion();
					photo.photoName=rpe.getPhoto_name();
					photo.photoDetail=rpe.getPhoto_context();
					photo.photoAddress="";
					// New photos get an empty creation day, since it is not read from the remote
					// entity.
					photo.createYmd="";
					photo.deleteFlag=rpe.getClient_delete_flag();
					photo.createTime=rpe.getClient_create_time();
					photo.updateTime=rpe.getClient_update_time();
					dbManager.addPhoto(photo);
				}
				// The photo file name itself becomes a download record under "/images/" when no
				// record with that name exists.
				if(rpe.getPhoto_name() !=null && !rpe.getPhoto_name().equals("")){
					int resourceSum = dbManager.countResourceByName(rpe.getPhoto_name());//查询附件已存在附件记录数
					if(resourceSum == 0){
						Resource resource=new Resource();
						resource.diaryId="";
						resource.resourcePath=rpe.getPhoto_name();
						resource.resourceRootPath="/images/";
						resource.resourceUpDownFlag="1";
						resource.resourceSyncFlag="0";
						resource.errorCount="0";
						resource.deleteFlag=rpe.getClient_delete_flag();
						dbManager.addResource(resource);
					}
				}
			}
		}
	}	
	
	//保存下载的情景数据
	private void addDownloadedScene(List<RemoteSceneEntity> remoteSceneList){
		// Merges scenes with the same keep-local-copy rule; scenes queue no attachment records.
		if(remoteSceneList !=null && remoteSceneList.size()>0){
			for(RemoteSceneEntity rse:remoteSceneList){
				CustomMenu cm=dbManager.querySceneByRemoteId(Integer.parseInt(String.valueOf(rse.getScene_id())),Integer.parseInt(userId));
				if(cm != null && cm._id != 0){
					if(cm.syncFlag.equals("1")){
						dbManager.updateSceneByRemoteId(rse);
					}else{
						cm.remoteId="0";
						dbManager.addMenu(cm);
						dbManager.updateSceneByRemoteId(rse);
					}
				}else{
					CustomMenu scene=new CustomMenu();
					scene.userId=userId;
					scene.menuImage=rse.getScene_img();
					scene.menuName=rse.getScene_name();
					scene.remoteId=String.valueOf(rse.getScene_id());
					scene.version=rse.getVersion();
					scene.syncFlag="1";
					scene.deleteFlag=rse.getClient_delete_flag();
					dbManager.addMenu(scene);
				}
			}
		}
	}
}
