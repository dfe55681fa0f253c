/*
 * Request to delete roster entries. It has the same shape as ReqAddRosters but its own endpoint
 * and events.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.util.StringUtil;

import java.util.List;

@RequestConfig(url = "https://friend.imservice.example/friend/contact/del", okEvent = HttpEventEnum.DEL_ROSTERS_OK, failEvent = HttpEventEnum.DEL_ROSTERS_FAIL, description = "删除名单")
public class ReqDelRosters extends BaseReq {
    @TokenField
    public String token;
    @BodyField
    public String fids;

    /**
     * Builds fids the same way ReqAddRosters does: the integer list goes through intList2StrList
     * and is then joined with a comma separator.
     */
    public ReqDelRosters(String msgid, String token, List<Integer> list) {
        super(msgid);
        this.token = token;
        this.fids = StringUtil.joinStrings(StringUtil.intList2StrList(list), ",");
    }

}
