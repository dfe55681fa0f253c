/*
 * Asks the contacts service for friend recommendations for one user id.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

@RequestConfig(url = "https://contacts.example/friend/friend/recommend",
		description = "好友推荐",
		okEvent = HttpEventEnum.RECOMMNET_FRIEND_OK,
		failEvent = HttpEventEnum.RECOMMENT_FRIEND_FAIL)
public class ReqRecommendFriend extends BaseReq{
	
	@BodyField
	public String token;
	@BodyField
	public String userId;
	public ReqRecommendFriend(String msgid,String token, String userId) {
		super(msgid);
		this.token = token;
		this.userId = userId;
	}

}
