/*
 * Converts between JSON text and the SDK's response and model objects by reflection over declared
 * field names. fromJson first fills a base response from the top-level keys. It then builds a
 * query result whose messages array setMsgField turns into Message objects. setMsgField recurses
 * into nested objects and hands the file object to setMessageFileField, which calls parseArray for
 * each list field. toJson goes the other way and writes the non-null fields of an object and its
 * direct superclass. Each method prints the JSON and reflection errors it catches instead of
 * throwing them, so callers can get partly filled objects.
 */
package com.lenovo.RPSFeedback.sdk.util;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.MessageFile;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponse;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseQuery;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseUpload;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * This is the empty-input guard for setMsgField and setMessageFileField; a key that
     * optJSONObject does not find arrives here as a Java null, which returns true.
     */
    private static boolean isNull(Object o) {
        if (o instanceof JSONObject) {
            return JSONObject.NULL.equals(o);
        } else {
            return (null == o);
        }
    }

    /**
     * Only HttpRPSResponse, HttpRPSResponseQuery and HttpRPSResponseUpload give a result; any
     * other class returns null. If the text does not parse, the JSONException is caught and the
     * result is still built from an empty response.
     */
    public static <T> T fromJson(String result, Class<T> T_class) {
        HttpRPSResponse response = new HttpRPSResponse();
        T ret = null;

        QueryMessageResult queryMessageResult = new QueryMessageResult();
        String jsonData = null;

        try {

            JSONObject jsonObj = new JSONObject(result);

            Field[] fields = response.getClass().getDeclaredFields();
            for (Field f : fields) {
                // Each declared field of the base response is set from the key with the same name,
                // skipping absent keys and JSON null. The raw org.json value is assigned as it is,
                // so a type mismatch throws IllegalArgumentException, which ends the whole try
                // block before the query result is read.
                if (jsonObj.isNull(f.getName())) {
                    continue;
                }

                f.setAccessible(true);
                f.set(response, jsonObj.opt(f.getName()));
            }

            if (!jsonObj.isNull("jsonData")) {
                // Kept as text, so a nested object or array becomes its JSON string.
                jsonData = jsonObj.get("jsonData").toString();
            }

            if (! jsonObj.isNull("queryMessageResult") ) {

                JSONObject queryMSGResult_tmp = jsonObj.getJSONObject("queryMessageResult");

                // set the elements of queryMessageResult
                fields = queryMessageResult.getClass().getDeclaredFields();
                for (Field f : fields) {


                    f.setAccessible(true);

                    // Every element of messages must be a JSON object, or getJSONObject throws and
                    // parsing stops; the elements are converted into a Message array of the same
                    // length and order.
                    if(f.getName().equals("messages") && (! queryMSGResult_tmp.isNull("messages")) ){
                        JSONArray msgs_tmp = new JSONArray();
                        msgs_tmp = queryMSGResult_tmp.getJSONArray("messages");
                        int msgs_tmpSize = msgs_tmp.length();
                        Message[] msgsTmp = new Message[msgs_tmpSize];
                        for(int i=0;i<msgs_tmpSize;i++){
                            JSONObject msg_tmp = msgs_tmp.getJSONObject(i);

                            msgsTmp[i] = new Message();
                            msgsTmp[i] = setMsgField(msg_tmp, Message.class);
                        }
                        queryMessageResult.setMessages(msgsTmp);
                    } else {
                        // Other fields are copied only when their key is present, since opt
                        // returns null for a missing key. An access error is caught for each field
                        // separately, so the remaining fields are still set.
                        if(!f.getName().equals("messages") && (! (queryMSGResult_tmp.opt(f.getName())==null) )) {
                            try {
                                f.set(queryMessageResult, queryMSGResult_tmp.get(f.getName()));
                            } catch (IllegalAccessException e) {
                                TLog.e(TAG, "fromJson" + e.getMessage());
                            }
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The query and upload types are rebuilt from the parsed base response, so only errorCode,
        // success and, for query, queryMessageResult or, for upload, jsonData reach the result.
        if (T_class == HttpRPSResponseQuery.class) {
            HttpRPSResponseQuery rspQuery = new HttpRPSResponseQuery();
            ret = (T) rspQuery;

            rspQuery.setErrorCode(response.getErrorCode());
            rspQuery.setSuccess(response.isSuccess());

            rspQuery.setQueryMessageResult(queryMessageResult);
        } else if (T_class == HttpRPSResponseUpload.class) {
            HttpRPSResponseUpload rspVote = new HttpRPSResponseUpload();
            ret = (T) rspVote;

            rspVote.setErrorCode(response.getErrorCode());
            rspVote.setSuccess(response.isSuccess());
            rspVote.setJsonData(jsonData);
        } else if (T_class == HttpRPSResponse.class) {
            ret = (T) response;
        }

        return ret;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. FileAttachment.FileType elements
     * are converted from their string form with valueOf, and other elements are added as raw
     * org.json values. A name that valueOf rejects throws IllegalArgumentException, which
     * setMessageFileField catches.
     */
    private static <T> List<T> parseArray(JSONArray joArray, Type valueType) {
        List<T> results = null;
        if (null == joArray || joArray.length() < 1) {
            return results;
        }
        int joNum = joArray.length();
        results = new ArrayList<T>();
        T result = null;
        for (int i = 0; i < joNum; i++) {
            try {
                if (valueType.equals(FileAttachment.FileType.class)) {
                    result = (T) FileAttachment.FileType.valueOf(joArray.get(i).toString());
                } else {
                    result = (T) joArray.get(i);
                }
                results.add(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Treats each declared field of MessageFile as a generic list: the key with the same name is
     * read as a string and parsed again as a JSON array, and the list's type argument chooses the
     * element conversion. A missing key throws JSONException, which is printed, and that field
     * stays unset.
     */
    private static MessageFile setMessageFileField(JSONObject jo) {
        MessageFile file = null;
        if (isNull(jo)) {
            return file;
        }
        file = new MessageFile();
        for (Field f : MessageFile.class.getDeclaredFields()) {
            f.setAccessible(true);
            try {

                JSONArray newJo = new JSONArray(jo.getString(f.getName().toString()));
                // element type of the list field is taken from its generic type
                ParameterizedType pt = (ParameterizedType) f.getGenericType();
                Type valueType = pt.getActualTypeArguments()[0];

                f.set(file, parseArray(newJo, valueType));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return file;
    }


    /**
     * Creates clazz through its no-argument constructor. A field named file that holds a JSON
     * object goes through setMessageFileField. A field named extra, or any key whose value is not
     * a JSON object, is copied directly. A key holding a JSON object is converted recursively into
     * the field's declared type.
     */
    private static <T> T setMsgField(JSONObject jo, Class<T> clazz) {

        T result = null;
        if (isNull(jo) || null == clazz) {
            return result;
        }

        try {
            result = clazz.newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        Field[] fd = result.getClass().getDeclaredFields();

        for (Field f : fd) {
            f.setAccessible(true);
            if (f.getName().equals("file") && (! (jo.optJSONObject(f.getName().toString())==null) ) ) {
                JSONObject jsonFile = jo.optJSONObject("file");


                MessageFile file = null;
                try {
                    file = new MessageFile();
                    file = setMessageFileField(jsonFile);

                    f.set(result, file);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if(f.getName().equals("extra")||jo.optJSONObject(f.getName())==null){
                // A missing key also reaches this branch, because optJSONObject returns null for
                // it; this check skips such keys along with JSON null values.
                if (! jo.isNull(f.getName())) {

                    try {
                        if(f.getName().equals("extra")) {
                            // "extra" is stored as its string form
                            f.set(result, jo.get(f.getName()).toString());

                        } else {
                            f.set(result, jo.get(f.getName()));
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                try {
                    f.set(result, setMsgField(jo.optJSONObject(f.getName()), f.getType()));
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }

            }
        }

        return result;
    }

    /**
     * Returns null for a null object. Only fields declared by the class and by its direct
     * superclass are written, and null values are skipped. Because put replaces an existing key, a
     * superclass field with the same name as one in the class overwrites it.
     */
    public static String toJson(Object object) {
        String result = null;
        if (null == object) {
            return result;
        }

        Field[] sf = null;
        Class c = object.getClass();
        if(c.getSuperclass() != null){
            sf = c.getSuperclass().getDeclaredFields();
        }
        Field[] f = c.getDeclaredFields();
        JSONObject json = new JSONObject();
        for (int i = 0, size = f.length; i < size; i++) {
            try {
                f[i].setAccessible(true);
                Object obj = f[i].get(object);
                if (null != obj) {
                    json.put(f[i].getName(), obj);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0, size = sf.length; i < size; i++) {
            try {
                sf[i].setAccessible(true);
                Object obj = sf[i].get(object);
                if (null == obj) {
                    continue;
                }
                if (!sf[i].getType().isArray()) {
                    json.put(sf[i].getName(), obj);
                    continue;
                }
                // Only superclass array fields are expanded element by element: an int array {1,
                // 2} becomes [1,2].
                JSONArray arr = new JSONArray();
                int len = Array.getLength(obj);
                for (int j = 0; j < len; j++) {
                    arr.put(Array.get(obj, j));
                }
                json.put(sf[i].getName(), arr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
