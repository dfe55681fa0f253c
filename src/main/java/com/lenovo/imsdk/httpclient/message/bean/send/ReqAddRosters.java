/*
 * Request to add roster entries by id. The ids travel as one joined string in the fids body field,
 * next to the token.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.util.StringUtil;

import java.util.List;

@RequestConfig(url = "https://friend.imservice.example/friend/contact/add", okEvent = HttpEventEnum.ADD_ROSTERS_OK, failEvent = HttpEventEnum.ADD_ROSTERS_FAIL, description = "添加名单")
public class ReqAddRosters extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String fids;

    /**
     * Passes the integer ids through StringUtil.intList2StrList and then joins the result with a
     * comma separator into fids. BaseReq replaces a null or empty msgid with a random UUID.
     */
    public ReqAddRosters(String msgid,String token, List<Integer> list) {
        super(msgid);
        this.token = token;
        this.fids = StringUtil.joinStrings(StringUtil.intList2StrList(list), ",");
    }

}
