/*
 * Links each integer command code declared here to its LPCommandFields annotation, which holds a
 * description and the class that carries the command's data. When the class loads, a static block
 * reflects over the public fields once and fills a SparseArray keyed by each constant's value.
 * getCommandFields then reads that array and falls back to the UNKNOWN entry for any code that is
 * not declared.
 */
package com.lenovo.pushservice.message.client;

import android.util.SparseArray;

import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatus;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;
import com.lenovo.pushservice.message.client.command.LPUnknownCommand;

import java.lang.reflect.Field;

/**
 * 客户端发送指令列表
 */
public class LPClientCommand {
    //  未知指令
    @LPCommandFields(describe = "未知指令", infoClass=LPUnknownCommand.class)
    public static final int UNKNOWN = -1;
    //  绑定app
    @LPCommandFields(describe = "绑定app", infoClass=LPSendBindApp.class)
    public static final int BIND_APP = 0X66;
    //  解绑app
    @LPCommandFields(describe = "解绑app", infoClass=LPSendUnbindApp.class)
    public static final int UNBIND_APP = 0X67;
    //  IM鉴权
    @LPCommandFields(describe = "IM鉴权", infoClass=LPSendLenovoimAuth.class)
    public static final int LENOVOIM_AUTH = 0X65;
    //	绑定IM
    @LPCommandFields(describe = "绑定IM", infoClass=LPSendBindIm.class)
    public static final int BIND_IM = 0x6b;
    //	解绑IM
    @LPCommandFields(describe = "解绑IM", infoClass=LPSendUnbindIm.class)
    public static final int UNBIND_IM = 0x6c;
    //  IM发送消息
    @LPCommandFields(describe = "IM发送消息", infoClass=LPSendIm.class)
    public static final int SEND_IM = 0X69;
    //	heartbeat
    @LPCommandFields(describe = "heartbeat", infoClass=Object.class)
    public static final int HEARTBEAT = -2;
    // 	消息回执
    @LPCommandFields(describe = "消息回执", infoClass=LPSendMsgStatus.class)
    public static final int SEND_MSG_STATUS = 0X6d;
    //	批量消息回执
    @LPCommandFields(describe = "批量消息回执", infoClass=LPSendMsgStatusBatch.class)
    public static final int SEND_MSG_STATUS_BATCH = 0X6e;
    

    /**
     * Filled only by the static block and keyed by constant value, so two constants sharing a
     * value would keep whichever was read last.
     */
    private static SparseArray<LPCommandFields> mCommandMap = new SparseArray<LPCommandFields>();
    
    static {
        // Field.getInt ignores its argument for static fields, so this instance only satisfies the
        // call signature.
        LPClientCommand sCommands = new LPClientCommand();
        // getFields returns public fields only, so the private map itself is skipped; the array
        // has no guaranteed order.
        Field[] fileds = LPClientCommand.class.getFields();
        for (Field field : fileds) {
            if (field.isAnnotationPresent(LPCommandFields.class)) {
                LPCommandFields fields = field.getAnnotation(LPCommandFields.class);
                if (null != fields) {
                    try {
                        // If reading a value throws, the exception is swallowed and that constant
                        // is left out of the map.
                        mCommandMap.put(field.getInt(sCommands), fields);
                    }catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /**
     * 根据发送序列号获取对应的LPCommandFields
     */
    public static LPCommandFields getCommandFields(int id) {
    	// For example, 0x66 returns the BIND_APP entry, while an undeclared code such as 0x70
    	// returns the entry stored under -1.
    	LPCommandFields fields = mCommandMap.get(id);
    	if (null == fields) {
    		fields = mCommandMap.get(UNKNOWN);
    	}
    	return fields;
    }
}
