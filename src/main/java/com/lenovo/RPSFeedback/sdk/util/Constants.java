/*
 * Groups the SDK's shared constants as nested interfaces: server addresses and SDK version,
 * network status codes, message data types, an HTTP header name, server-config categories with
 * their defaults, preference file names, and task and header types.
 */
package com.lenovo.RPSFeedback.sdk.util;

public interface Constants {
    /**
     * A one-character string holding the control character with code 0x1.
     */
    String SEPERATOR_CHAR = Character.toString((char)0x1);
    String SERVER_HOST = "http://feedback-server.example/feedback";
    String DEFAULT_SERVER_DOMAIN = "http://feedback-server.example";
    String CHANNEL_DEFAULT = "All";
    String SDK_VERSION = "0.3";

    interface Network {

        /**
         * The status codes are distinct integers from 0 through 4.
         */
        int STATUS_NOTCONCERN = 0;
        int STATUS_OFFLINE = 1;
        int STATUS_WIFI = 2;
        int STATUS_3G4G = 3;
        int STATUS_2G = 4;
    }

    interface MsgConstants {

        // emum data's type in msg
        enum DataType {
            MSG,
            UNKNOW,
            PIC,
            LOG,
            OTHER
        }
    }

    interface Http {
        String HTTP_HEADER_HOST = "Host";
    }

    interface ServerConfig {

        interface HttpTimeoutConst {
            String CATEGORY = "HttpTimeout";
            int SECOND_DEFAULT = 20;
        }

        interface MsgConfigConst {
            String CATEGORY_ENABLE = "MsgEnable";
            boolean ENABLE_DEFAULT = true;
        }


        interface UpdateIntervalConst {
            String CATEGORY = "UpdateInterval";
            String KEY_TIMESTAMP = "LastUpdateTimestamp";
            /**
             * Evaluates to 360 minutes: 6*3600*1000 is 21,600,000 ms, and dividing by 60,000 ms
             * per minute gives 360.
             */
            int INTERVAL_MINUTE_DEFAULT = 6*3600*1000/60000;
        }
    }

    interface SharedPreference {

        String COMMON = "FeedbackCommon";
        String CONFIGUPDATE = "FeedbackConfigUpdate";
        String PLUSUTIL = "FeedbackPlusUtil";
    }

    interface Task {

        interface HeaderType {

            enum MsgType {

                MESSAGE
            }

            enum ConfigType {
                CONFIG
            }
        }

        enum TaskType {

            TASK_TYPE_CONFIG,       // 查询在线参数的task
            TASK_TYPE_MSG_SEND,     // 发送帖子的task
            TASK_TYPE_MSG_QUERY,    // 查询帖子的task
            TASK_TYPE_MSG_VOTE      // 对帖子进行投票的task
        }
    }
}
