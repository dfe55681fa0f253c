/*
 * Records the timing of HTTP requests and TCP protocol messages as tab-separated lines in text
 * logs on external storage. A send call builds the front of a line (msgid, link type, description,
 * send time) and parks it in the pending list keyed by msgid. The matching receive call appends
 * the receive time and the elapsed milliseconds, then writes the finished line. TCP sends other
 * than SendMessage and SendMessageBatch are written at once. TCP receives with no pending entry
 * are written as lines that hold only a receive time. Output goes to one of two files, each
 * rotated in getLogFile once it passes about 10 MB.
 */
package com.lenovo.imsdk.util;

import android.os.Environment;

import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.RequestConfig;
import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageBatchResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageResult;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessage;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessageBatch;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsUtil {
    /**
     * Directory that holds both log files; getLogFile creates it on demand.
     */
    private static String sLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/LenovoIM_Statistics";
    private static String sLogFileName1 = "/StatisticsLogs1.txt";
    private static String sLogFileName2 = "/StatisticsLogs2.txt";
    /**
     * Rotation threshold in bytes: 10 * 1024 * 1024 = 10485760.
     */
    private static Long sMaxFileSize = 10 * 1024 * 1024L;
    /**
     * 用于存放未完成的日志项
     */
    private static ArrayList<StatisticsLogInfo> mLogItems = new ArrayList<StatisticsLogInfo>();
    // 是否在日志中输出msgid字段
    private static boolean sEchoMsgid = true;

    /**
     * 为一条HTTP请求加入待完成的日志项，存放于mLogItems
     */
    public static void sendHttpLog(BaseReq baseReq) {
        // The request's msgid is the key that receiveHttpLog later passes in to complete this
        // entry.
        String msgid = baseReq.msgid;
        String type = "";
        RequestConfig config = baseReq.getClass().getAnnotation(
                RequestConfig.class);
        // Requests without a RequestConfig annotation fall back to a fixed placeholder label.
        if (config == null) {
            type = "未知";
        } else {
            type = config.description();
        }
        // HTTP entries always go to the pending list, because isTcp is false and the direct-write
        // branch is skipped.
        addToLogItems(msgid, type, false, null);
    }

    /**
     * 记录一条http记录响应
     */
    public static void receiveHttpLog(String msgid) {
        // A null response class skips request/response type matching, so the first pending entry
        // with this msgid is completed; if none matches, nothing is written.
        completeLogItem(msgid, null);
    }

    /**
     * 记录一项http或是socket请求
     *
     * @return 是否新加入了该记录项
     */
    private static boolean addToLogItems(String msgid, String type,
                                         Boolean isTcp, Class<? extends BaseProto> typeOfTcpSend) {
        // Returns false when the msgid is already pending and logs nothing, so a duplicate send
        // keeps the first entry and its send time.
        boolean re = false;
        // The list is guarded by its own monitor, which completeLogItem also takes, so a lookup
        // and an insert never interleave.
        synchronized (mLogItems) {
            // 看是否存在该记录项
            boolean existMsgid = false;
            for (StatisticsLogInfo item : mLogItems) {
                if (item.msgid.equals(msgid)) {
                    existMsgid = true;
                }
            }
            // 如果没有
            if (existMsgid == false) {
                re = true;
                // 拼接日志行
                StringBuilder sb = new StringBuilder();
                if (sEchoMsgid) {
                    sb.append(msgid + "\t\t");
                }
                if (isTcp) {
                    sb.append("TCP\t\t");
                } else {
                    sb.append("HTTP\t\t");
                }
                sb.append("【" + type + "】");
                // Pads short descriptions with an extra tab so the columns line up: a 4-character
                // type gets two tabs after the bracket, an 8-character one gets one.
                if (type.length() <= 5) {
                    sb.append("\t");
                }
                sb.append("\t");
                // The same timestamp is printed and stored, so the later interval is measured from
                // exactly the time the line shows.
                Long sendTimeMillis = System.currentTimeMillis();
                sb.append(getNowTime(sendTimeMillis) + "\t\t");

                // 是否需要直接存入文件
                if (isTcp && isNeedResponseRequestType(typeOfTcpSend) == false) {
                    appendLineToFile(sb.toString());
                } else {
                    StatisticsLogInfo loginfo = new StatisticsLogInfo(msgid,
                            sendTimeMillis);
                    loginfo.infoString = sb.toString();
                    loginfo.typeOfTcpSend = typeOfTcpSend;
                    // The entry stays pending until completeLogItem matches it; no other code
                    // removes entries.
                    mLogItems.add(loginfo);
                }
            }
        }
        return re;
    }

    /**
     * 完成一项日志记录
     *
     * @param responseClass
     * 表示要完成的响应类型（如果要完成SENDMESSAGE为SENDMESSAGERESULT,若是http为null）
     * @return 是否找到并完成了对应的记录项
     */
    private static boolean completeLogItem(String msgid,
                                           Class<? extends BaseProto> responseClass) {
        // Index of the matched entry; removal waits until after the loop so the for-each iterator
        // is not modified while iterating.
        int foundLogId = -1;
        synchronized (mLogItems) {
            for (StatisticsLogInfo item : mLogItems) {
                // 找到对应ID项
                if (item.msgid.equals(msgid)) {
                    // 表示是否要 检查是否为对应的请求到响应
                    boolean isCheckType = (responseClass != null)
                            && isNeedResponseRequestType(responseClass);
                    // 是否满足请求到响应的匹配
                    boolean isTypeMatch = isCheckType == false
                            || getResquestClass(responseClass) == item.typeOfTcpSend;
                    // An entry completes when no type check applies, or when the class that
                    // getResquestClass maps from responseClass equals the class stored at send
                    // time; otherwise the search moves on to later entries.
                    if (isTypeMatch) {
                        StringBuilder sb = new StringBuilder();
                        Long recvTimeMillis = System.currentTimeMillis();
                        sb.append(getNowTime(recvTimeMillis) + "\t\t");
                        // Elapsed time: sent at 1000 and received at 1250 gives [250ms].
                        Long interval = recvTimeMillis - item.SendTimeMillis;
                        sb.append("[" + interval.toString() + "ms]");
                        // The finished line is the stored send part followed by the receive time
                        // and the interval.
                        item.infoString += sb;
                        // 存入文件
                        appendLineToFile(item.infoString);
                        // 从未完成列表中删除这一项
                        foundLogId = mLogItems.indexOf(item);
                        // At most one matching entry is completed per call.
                        break;
                    }
                }
            }
            boolean ret;
            if (foundLogId != -1) {
                mLogItems.remove(foundLogId);
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }
    }

    // 写入只有接收时间的日志行
    private static void addLogTailOnly(String msgid, String type, Boolean isTcp) {
        // Used for responses that have no pending request; the line is written directly without
        // taking the pending-list lock.
        StringBuilder sb = new StringBuilder();
        if (sEchoMsgid) {
            sb.append(msgid + "\t\t");
        }
        if (isTcp) {
            sb.append("TCP\t\t");
        } else {
            sb.append("HTTP\t\t");
        }
        sb.append("【" + type + "】");
        if (type.length() <= 5) {
            sb.append("\t");
        }
        sb.append("\t");
        // These tabs fill the empty send-time column, so the receive time lands under its own
        // header.
        sb.append("\t\t\t\t");
        Long recvTimeMillis = System.currentTimeMillis();
        sb.append(getNowTime(recvTimeMillis));
        appendLineToFile(sb.toString());
    }

    /**
     * 向TCP消息发送写入一条日志记录
     */
    public static void sendTcpLog(BaseProto baseProto) {
        String type = "";
        SendProtocol sendAnnoDesc = baseProto.getClass().getAnnotation(
                SendProtocol.class);
        if (sendAnnoDesc == null) {
            type = "未知";
        } else {
            type = sendAnnoDesc.description();
        }
        try {
            // Reflection finds only a public field named msgId, inherited ones included; its value
            // keys the pending entry.
            Field msgIdField = baseProto.getClass().getField("msgId");
            try {
                String tmpMsgid = (String) msgIdField.get(baseProto);
                addToLogItems(tmpMsgid, type, true, baseProto.getClass());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            try {
                // A class without msgId may carry a public msgIds list, and each id gets its own
                // entry with the same description and class; a class with neither field is not
                // logged.
                Field msgIdsField = baseProto.getClass().getField("msgIds");
                try {
                    @SuppressWarnings("unchecked")
                    List<String> msgIds = (List<String>) msgIdsField
                            .get(baseProto);
                    // A null list throws in the loop header, and the exception is caught and
                    // printed below.
                    for (String tmpMsgId : msgIds) {
                        addToLogItems(tmpMsgId, type, true, baseProto.getClass());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (NoSuchFieldException e1) {

            }
        }
    }

    /**
     * 从TCP消息接收中写入一条日志记录
     */
    public static void receiveTcpLog(BaseProto baseProto) {
        String type = "";
        ReceiveProtocol recvAnnoDesc = baseProto.getClass().getAnnotation(
                ReceiveProtocol.class);
        if (recvAnnoDesc == null) {
            type = "未知";
        } else {
            type = recvAnnoDesc.description();
        }
        try {
            Field msgIdField = baseProto.getClass().getField("msgId");
            try {
                String tmpMsgid = (String) msgIdField.get(baseProto);
                // The message's own class is passed so completeLogItem can apply its type rule;
                // with no match, a receive-only line is written instead.
                if (completeLogItem(tmpMsgid, baseProto.getClass()) == false) {
                    addLogTailOnly(tmpMsgid, type, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            try {
                Field msgIdsField = baseProto.getClass().getField("msgIds");
                try {
                    @SuppressWarnings("unchecked")
                    List<String> msgIds = (List<String>) msgIdsField
                            .get(baseProto);
                    for (String tmpMsgId : msgIds) {
                        // Each id in a batch is completed or written as a receive-only line on its
                        // own.
                        if (completeLogItem(tmpMsgId, baseProto.getClass()) == false) {
                            addLogTailOnly(tmpMsgId, type, true);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (NoSuchFieldException e1) {
                // With neither field, a line is still written, with tabs filling the msgid column
                // so the later columns stay aligned.
                addLogTailOnly("\t\t\t\t", type, true);
            }
        }

    }

    /**
     * 实际存入文件操作
     *
     * @return 是否写入成功
     */
    private static synchronized boolean appendLineToFile(String str) {
        // Static synchronized, so every write goes through the class lock; calls from
        // addToLogItems and completeLogItem already hold the pending-list lock when they get here.
        try {
            // If getLogFile returns null, the FileWriter constructor throws and the method returns
            // false.
            File fout = getLogFile();
            FileWriter fw = new FileWriter(fout, true);
            // A zero-length file is new or freshly rotated, so it gets a header row first, in the
            // variant that matches sEchoMsgid.
            if (fout.length() == 0) {
                if (sEchoMsgid) {
                    fw.append("msgid" + "\t\t\t\t\t\t" + "链接类型" + "\t" + "类型"
                            + "\t\t\t" + "发送时间" + "\t\t\t" + "接收时间" + "\t\t\t"
                            + "间隔" + "\r\n");
                } else {
                    fw.append("链接类型" + "\t" + "类型" + "\t\t\t" + "发送时间" + "\t\t\t"
                            + "接收时间" + "\t\t\t" + "间隔" + "\r\n");
                }
            }
            fw.append(str + "\r\n");
            fw.flush();
            fw.close();
        } catch (Exception e) {
            // Any failure drops the line without logging it.
            return false;
        }
        return true;
    }

    /**
     * 获取当前要写入的日志文件，必要时创建目录并轮换文件
     *
     * @return 日志文件，出错时为null
     */
    private static File getLogFile() {
        File fout = null;
        // 获得文件目录
        try {
            File dir = new File(sLogPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String logFile1Name = sLogPath + sLogFileName1;
            String logFile2Name = sLogPath + sLogFileName2;
            // File 2, once it exists, is the active file until it passes the limit.
            fout = new File(logFile2Name);
            // 判断文件
            if (fout.exists()) {
                // 如果文件太大，就删除文件1，把文件2变成文件1，重新创建文件2
                if (fout.length() > sMaxFileSize) {
                    // Rotation example: when file 2 reaches 10485761 bytes it is renamed over file
                    // 1 and a fresh, empty file 2 is created, so about two limits of history are
                    // kept.
                    File fileold = new File(logFile1Name);
                    fileold.delete();
                    fout.renameTo(fileold);
                    fout = new File(logFile2Name);
                    fout.createNewFile();
                }
            } else {
                // 文件2不存在，看文件1
                fout = new File(logFile1Name);
                if (fout.exists()) {
                    // 如果文件1文件太大，就创建文件2
                    if (fout.length() > sMaxFileSize) {
                        // File 1 over the limit starts file 2, which takes precedence from then
                        // on.
                        fout = new File(logFile2Name);
                        fout.createNewFile();
                    }
                    // 否则就用文件1
                } else {
                    // 都不存在，创建文件1
                    fout.createNewFile();
                }
            }
        } catch (Exception e) {
            // Any failure creating the directory or a file yields null.
            fout = null;
        }
        return fout;
    }

    // 格式化时间
    private static String getNowTime(Long millis) {
        // A new formatter per call keeps a SimpleDateFormat, which is not thread-safe, from being
        // shared between threads.
        SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return myFmt1.format(new Date(millis));
    }

    /**
     * Maps a result message class to the send class it answers; any other class maps to null.
     */
    private static Class<? extends BaseProto> getResquestClass(
            Class<? extends BaseProto> responseClass) {
        Class<? extends BaseProto> requestClass;
        if (responseClass == ReceiveSendMessageResult.class) {
            requestClass = SendMessage.class;
        } else if (responseClass == ReceiveSendMessageBatchResult.class) {
            requestClass = SendMessageBatch.class;
        } else {
            requestClass = null;
        }
        return requestClass;
    }

    /**
     * True only for SendMessage and SendMessageBatch; addToLogItems uses it to decide which TCP
     * sends stay pending, and completeLogItem to decide whether request classes are compared.
     */
    private static boolean isNeedResponseRequestType(
            Class<? extends BaseProto> responseClass) {
        boolean ret;
        ret = responseClass == SendMessage.class
                || responseClass == SendMessageBatch.class;
        return ret;
    }

    /**
     * One pending log line: its msgid key, the send time for the interval, the sending class for
     * type matching (null for HTTP), and the text built so far.
     */
    static class StatisticsLogInfo {
        public String msgid = "";
        public Long SendTimeMillis = 0L;
        public Class<? extends BaseProto> typeOfTcpSend = null;
        public String infoString = "";

        public StatisticsLogInfo(String msgid, Long millis) {
            this.msgid = msgid;
            this.SendTimeMillis = millis;
        }
    }
}
