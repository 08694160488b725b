package cn.com.prinofen.openapi.gamecenter;

import android.content.Context;

import cn.com.prinofen.openapi.gamecenter.entity.BillResult;
import cn.com.prinofen.openapi.gamecenter.entity.MultiImgShareInfo;
import cn.com.prinofen.openapi.gamecenter.entity.RelationState;
import cn.com.prinofen.openapi.gamecenter.entity.TokenTime;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetFriendsListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetFriendsPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetPortraitListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnGetUserInfoListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLoginListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnLogoutListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnSendMsgToFriendsListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnShareAppToBesideListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.OnUploadBillListener;
import cn.com.prinofen.openapi.gamecenter.interfaces.RefreshTokenListener;

import java.util.ArrayList;
import java.util.List;

/**API接口
 * 游戏开发者通过此类在自己的游戏应用中实现
 * 游戏登录功能、获取用户信息、分享内容、邀请好友等功能*/
public interface IPrinofenApi 
{

	/**登录飞信平台
	 * @param listener 登录回调
	 * @param appKey 通讯平台分配的appKey*/
	public void loginSDK(Context context,String appKey,OnLoginListener listener);
	
	/**获取本地缓存的token */
	public String getLocalToken();
	
	/**
	 * Invalidates the token; the outcome arrives through the logout listener, not a return value.
	 * Like loginSDK and refreshToken it takes a Context, while getLocalToken and getTokenTime do
	 * not.
	 */
	public void doInvalidToken(Context context,OnLogoutListener listener); 
	
	/**返回token过期时间*/
	public TokenTime getTokenTime(String token);
	
	/**刷新token*/
	public void refreshToken(Context context,RefreshTokenListener listener);
	
	/**获取用户信息
	 * @param listener*/
	public void getUserInfo(Context context, OnGetUserInfoListener listener);
	
	/**获取个人信息头像
	 * @param listener*/
	public void getPortrait(Context context, String Url, String Type, OnGetPortraitListener listener);
	
	
	/**获取用户好友列表
	 * @param listener 回调
	 * @param relationState 关系状态 */
	public void getFriends(Context context, RelationState relationState, OnGetFriendsListener listener);
	
	/**获取手机通讯录的好友
	 * @param listener 回调
	 * @param context 上下文*/
	public void getFriends(Context context, OnGetFriendsListener listener);
	
	/**获取用户好友人像列表
	 * @param listener 回调
	 * @param appId  当前游戏的唯一标识
	 * @param appKey 通讯平台分配的appKey */
	public void getFriendsPortrait(Context mContext, String appId, String appKey, ArrayList<String> relationState, OnGetFriendsPortraitListener listener);
	
	
	/**多图分享
	 * @param info 多图分享信息MultiImgShareInfo */
	public boolean shareMultiImgToFriends(Context context, List<MultiImgShareInfo> info, String nickName, String text, boolean clickfetion);
	
	/**单图分享
	 * @param nickName
	 * @param text */
	public boolean shareSingleImgToFriends(Context context, String nickName, String text, String name, String description, String source, boolean clickfetion);
	
	/**分享应用到好友
	 * @param nickName 
	 * @param description 
	 * @param source 
	 * @param clickfetion */
	public boolean shareApptoFriends(Context context, String nickName, String text, String gameappId, String rolename, String description, String source, boolean clickfetion);
	
	/**分享应用到beside
	 * @param name 
	 * @param description 
	 * @param source 
	 * @param clickfetion */
	public boolean shareAppToBeside(Context context,String content, String rolename, String name, String description, String source, boolean clickfetion);
	
	/**游戏分享应用到beside
	 * @param listener 回调
	 * @param appId 当前游戏的唯一标识
	 * @param appKey 通讯平台分配的appKey*/
	public void shareAppToBesideByGame(Context context, String appId,String appKey,String title, String story, String picUrl, String layout, String moveTitle, String moveColor, String moveCycle, String moveVel, 
			String moveSpace, String freezeTime, String content, OnShareAppToBesideListener listener);
	
	/**分享应用到好友
	 * @param listener
	 * @param appId 当前游戏的唯一标识
	 * @param appKey 通讯平台分配的appKey
	 * @param title
	 * @param story
	 * @param picUrl
	 * @param layout*/
	public void sendMsgToFriendsByGame(Context context,String appId,String appKey,String title, String story, String picUrl, String layout, String moveTitle, 
			String moveColor, String moveCycle, OnSendMsgToFriendsListener listener);
	
	/**邀请好友
	 * @param nickName */
	public boolean friendInvite(Context mContext, String mobileNo, String nickName, String localName, String url, String userId, String appName, boolean isFromSina);
	
	
	/**发短信邀请好友
	 * @param nickName */
	public boolean friendInviteSMS(Context mContext, String mobileNo, String nickName, String url, boolean isFromSina);
	
	/**游戏理账
	 * @param listener 回调
	 * @param bill  账单Bean*/
	public void uploadBill(Context context, String appId,String appKey,String title, String id, ArrayList<String> prinofenId, String remark, ArrayList<BillResult> bill, OnUploadBillListener listener);
	
	/**检测手机上装载的飞信版本是不是支持当前版本*/
	public boolean isPrinofenAppSupportCurrentApi(Context mContext);
	
	/**是否有债务人
	 * @param mContext 上下文*/
	public boolean getFrendBill(Context mContext);
}
