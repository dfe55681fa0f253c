/*
 * Declares the calls an app makes into the SDK: starting, restarting and stopping the network
 * side, checking login state, logging in, and then requests for contacts, rosters, users, media,
 * settings, text and typed messages, system and offline acknowledgements, and groups. Every call
 * from generateChat on is declared to return a String or a List of String, so replies reach the
 * caller unparsed. generateChat and every call after getPhone declare the checked
 * ClientActionException, and both login forms also declare LoginedException. Most operations come
 * as a pair whose second form adds one leading argument ahead of the first form's arguments: a
 * userId or phone String, or a List of phones for the mass sends.
 */
package com.lenovo.imsdk.work;

import com.lenovo.imsdk.gconst.bean.Attachment;
import com.lenovo.imsdk.httpclient.message.bean.send.CSyncContacts;
import com.lenovo.imsdk.util.LoginStateUitl;

import java.io.File;
import java.util.List;

/**
 * 用户主动行为部分接口
 *  <br>注意:
 *  <br> 1.要使SDK正常工作，顺序执行如下动作：
 *  <br>    (1)restartWork 启动 	(2)getLoginState 判断是否需要login操作 	(3)login 登录
 *  <br> 2.当初始化之正常启动后，可调用restartWork来重启
 *  <br> 3.不要在主线程中调用这些函数
 *
 */
public interface ClientAction {
	
	/**
	 * 启动网络交互部分
	 * @return 0:OK  -1:未找到com.lenovo.cloud.service包
	 * @throws ClientActionException
	 */
	public int startWork() throws ClientActionException;
	
	/**
	 * 重启网络交互部分
	 */
	public void restartWork();
	
	/**
	 * 初始化SDK后需要判断状态
	 * @return
	 */
	public LoginStateUitl.LoginState getLoginState();

	/**
	 * 停止所有网络交互部分
	 * @throws ClientActionException 
	 */
	public void stopWork() throws ClientActionException;
	
	/**
	 * 判断网络交互部分是否在工作
	 * @return false:没有工作 true:在工作
	 */
	public boolean isStarted();

	/**
	 * 用户登录
	 * <br>使用帐号登录
	 * @param pwdmd5
	 * @return
	 * @throws ClientActionException 
	 * @throws LoginedException 
	 */
	public String login(String pwdmd5)throws ClientActionException, LoginedException;	
	
	/**
	 * 用户登录
	 * <br>使用帐号登录
	 * @param phone
	 * @param pwdmd5 (android上传的密码需要加密)
	 * @return
	 * @throws ClientActionException 
	 * @throws LoginedException 
	 */
	public String login(String phone, String pwdmd5)throws ClientActionException, LoginedException;
	
	/**
	 * @param userId
	 * @return
	 * @throws ClientActionException 
	 */
	public String generateChat(String userId)throws ClientActionException;	
	
	/**
	 * @param userId
	 * @param wifiMac
	 * @return
	 * @throws ClientActionException 
	 */
	public String generateChat(String userId, String wifiMac)throws ClientActionException;
	
	/**
	 * 获取当前登录用户
	 * @return
	 */
	public String getPhone();
	
	/**
	 * 同步终端用户联系人
	 * @param syncContact
	 * @return
	 * @throws ClientActionException
	 */
	public String syncContactsAndGetUsers(CSyncContacts syncContact,String timestamp) 
			throws ClientActionException;
	
	/**
	 * 同步终端用户联系人
	 * @param userId
	 * @param syncContact
	 * @return
	 * @throws ClientActionException
	 */
	public String syncContactsAndGetUsers(String userId,
			CSyncContacts syncContact,String timestamp) throws ClientActionException;
	
	/**
	 * 同步终端用户联系人
	 * @param syncContact
	 * @return
	 * @throws ClientActionException
	 */
	public String syncContactsAndGetRosters(CSyncContacts syncContact,String timestamp)
			throws ClientActionException;
	
	/**
	 * 同步终端用户联系人
	 * @param userId
	 * @param syncContact
	 * @return
	 * @throws ClientActionException
	 */
	public String syncContactsAndGetRosters(String userId,
			CSyncContacts syncContact,String timestamp) throws ClientActionException;
	
	/**
	 * queryManagerAccounts and the download calls take a version String that is passed as given;
	 * the interface fixes no format for it, and the reply is a String the caller must parse.
	 */
	public String queryManagerAccounts(String version) throws ClientActionException;
	
	public String queryManagerAccounts(String userId,String version) throws ClientActionException;
	
	public String downloadRosters(String version) throws ClientActionException;
	
	public String downloadRosters(String userId,String version) throws ClientActionException;
	
	public String downloadUsers(String version) throws ClientActionException;
	
	public String downloadUsers(String userId,String version) throws ClientActionException;
	
	/**
	 * downloadMedia takes url, key and sessionid as three separate Strings, so keep their order,
	 * since all three share one type and the compiler cannot catch a swap.
	 */
	public String downloadMedia(String url,String key, String sessionid) throws ClientActionException;
	
	public String downloadMedia(String userId, String url,String key, String sessionid) throws ClientActionException;
	
	/**
	 * The final markers on these parameters are not part of the method signature, so
	 * implementations may declare them either way.
	 */
	public String uploadMedia(final String containerUrl,final File file) throws ClientActionException;
	
	public String uploadMedia(String phone,final String containerUrl,final File file) throws ClientActionException;
	
	/**
	 * The longer uploadUserIcon keeps the shorter form's trailing phone, renamed phone2, and adds
	 * its own leading phone, so the two phone Strings are easy to transpose.
	 */
	public String uploadUserIcon(File icon,String iconSize,String phone) throws ClientActionException;
	
	public String uploadUserIcon(String phone,File icon,String iconSize,String phone2) throws ClientActionException;
	
	/**
	 * Roster entries are passed as a List of Integer ids here, while the messaging and group calls
	 * take single user ids as long.
	 */
	public String addRosters(List<Integer> rosters) throws ClientActionException;
	
	public String addRosters(String phone,List<Integer> rosters) throws ClientActionException;
	
	public String delRosters(List<Integer> rosters) throws ClientActionException;
	
	public String delRosters(String phone,List<Integer> rosters) throws ClientActionException;
	
	/**
	 * Group members are named by Strings in createGroup but by a long userId in addGroupMember.
	 */
	public String createGroup(List<String> members,String groupName) throws ClientActionException;
	
	public String createGroup(String phone,List<String> members,String groupName) throws ClientActionException;
	
	public String getSetting() throws ClientActionException;
	
	public String getSetting(String userId) throws ClientActionException;
	
	/**
	 * switchSetting passes both method and contents as raw Strings chosen by the caller.
	 */
	public String switchSetting(String method, String contents) throws ClientActionException;
	
	public String switchSetting(String userId,String method, String contents) throws ClientActionException;
	
	/**
	 * userId is a primitive long here, so it cannot be null, unlike the leading phone String of
	 * the second form.
	 */
	public String sendText(long userId, String content) throws ClientActionException;
	
	public String sendText(String phone, long userId, String content) throws ClientActionException;
	
	/**
	 * The mass sends return a List of String rather than one String, and their longer overloads
	 * lead with a List of phones rather than a single phone.
	 */
	public List<String> sendMassText(List<Long> userIds,String content) throws ClientActionException;
	
	public List<String> sendMassText(List<String> phones,List<Long> userIds,String content) throws ClientActionException;
	
	/**
	 * sendMessage adds an int msgType and an Attachment to sendText's arguments.
	 */
	public String sendMessage(long userId, String content,int msgType,Attachment att)  
			throws ClientActionException;
	
	public String sendMessage(String phone,long userId, String content,int msgType,Attachment att)  
			throws ClientActionException;
	
	public List<String>sendMassMessage(List<Long> userIds, String content,int msgType,Attachment att) 
			throws ClientActionException;
	
	public List<String> sendMassMessage(List<String> phones,List<Long> userIds, String content,int msgType,Attachment att) 
			throws ClientActionException;
	
	public String queryOfflineSystemMessages(final String startTime) 
			throws ClientActionException;
	
	public String queryOfflineSystemMessages(final String phone,final String startTime) 
			throws ClientActionException;
	
	/**
	 * sendSystemMessageAck has no leading-phone form, and neither do the offline and status
	 * acknowledgements further down.
	 */
	public String sendSystemMessageAck(String msgId)
			throws ClientActionException;

	
	
	public String queryGroups() throws ClientActionException;
	
	public String queryGroups(String phone) throws ClientActionException;
	
	public String queryGroupMembers(long groupId) throws ClientActionException;
	
	public String queryGroupMembers(String phone,long groupId) throws ClientActionException;
	
	public String addGroupMember(long groupId,long userId) throws ClientActionException;
	
	public String addGroupMember(String phone,long groupId,long userId) throws ClientActionException;
	
	public String exitGroup(long groupId) throws ClientActionException;
	
	public String exitGroup(String phone,long groupId) throws ClientActionException;
	
	/**
	 * sendGroupMessage takes the message before groupId, the reverse of the other group calls,
	 * which put groupId first.
	 */
	public String sendGroupMessage(String msg, long groupId) throws ClientActionException;
	public String sendGroupMessage(String phone, String msg, long groupId) throws ClientActionException;
	
	
	/**
	 * The leading-phone form of editUserInfo is declared separately at the end of the interface.
	 */
	public String editUserInfo(String key,String userStr) throws ClientActionException;
	
	public String uploadPhoneInfo(String mac, String gaid, String aaid) throws ClientActionException;
	
	public String uploadPhoneInfo(String phone, String mac, String gaid, String aaid) throws ClientActionException;
	
	/**
	 * These take two and three Lists respectively, and the interface states no length or ordering
	 * rule between them.
	 */
	public List<String> sendOfflineStatusAck(List<String> msgIdList, List<Integer> statusList) throws ClientActionException;
	
	public List<String> sendOfflineMsgsAck(List<Long> destinationIds, List<String> msgIdList, List<Integer> msgTypes)throws ClientActionException;
	
	public String sendStatusAck(String msgId, int msgType) throws ClientActionException;
	
	public String queryImSmsStats() throws ClientActionException;
	
	public String queryImSmsStats(String phone) throws ClientActionException;
	
	public String sendMsgStatus(long userId, String msgId, int status) throws ClientActionException;
	
	public String recommentFriend() throws ClientActionException;
	
	public String recommentFriend(String phone) throws ClientActionException;
	
	public String editUserInfo(String phone, String key, String userStr)throws ClientActionException;
}
