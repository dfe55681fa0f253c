/*
 * Keeps the app's per-user settings behind one shared instance obtained from getInstance. Simple
 * flags and counters live in shared preferences, while account data (user id, token, permission
 * list and current permission flag) lives in the "user" database table, one row per account-type
 * code. Most account accessors pick their row from the stored account type, so saveAccountType
 * changes which row later reads and writes touch. Contact details come from an in-memory
 * ContactsBean when the contacts XML file exists on external storage, and otherwise from a private
 * preferences file. createContactsXml writes that file and parseContactsXml reads it back.
 */
package com.lenovo.feedback.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.lenovo.feedback.bean.ContactsBean;
import com.lenovo.feedback.db.DbHelper;
import com.lenovo.feedback.util.AppInfoUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UserModel {
	
	public static final String IS_WARNED_ADD_INFO = "isWarnedAddinfo";
    private final String SP_IS_FIRST = "first";
    
    private final String SP_ACCOUNT_TYPE = "account_type";
    
    private final String SP_LOADED_ICON = "loaded_icon2";
    
    /**
     * Codes saved under SP_ACCOUNT_TYPE and used as the "at" key of the user table. AT_NONE is
     * what getAccountType returns before any type has been saved.
     */
    public static final int AT_NONE = -1;
    public static final int AT_ITCODE = 0;
    public static final int AT_LENOVO_ID = 1;
    public static final int AT_ANONYMOUS = 2;
    
    private final String SP_ITCODE_PW = "ifile";
    
    private final String SP_LENOVO_DATA = "ufile";
    
    public static final String STR_AT_ITCODE = "itcode";
    public static final String STR_AT_LENOVO_ID = "lenovoid";
    public static final String STR_AT_ANONYMOUS = "anonymous";
    
    public static final String STR_AT_OFFICAL = "[Avatar]";
    
    private Context mContext;
   
    /**
     * Held only in memory, so it starts as false whenever a new instance is created.
     */
    private boolean bHideAccountMode = false;

    private static UserModel sModel;
    
    /**
     * Creates the instance lazily on the first call. The context from that first call is kept for
     * the object's whole life, and later context arguments are ignored.
     */
    public static synchronized UserModel getInstance(Context context) {
        if (sModel == null) {
            sModel = new UserModel(context);
        }
        return sModel;
    }
    
    private UserModel(Context context) {
        mContext = context;
    }
    
    private SharedPreferences getSharedPref() {
        return SharedPrefUtil.getSharedPref(mContext);
    }

    private SharedPreferences.Editor getEditor() {
        return SharedPrefUtil.getEditor(mContext);
    }
    
    /**
     * 
     * 首次使用应用
     */
    public boolean isFirstUseApp() {
        // Defaults to true until saveFirstUseApp(false) has been committed.
        return getSharedPref().getBoolean(SP_IS_FIRST, true);
    }
    
    public void saveFirstUseApp(boolean first) {
        getEditor().putBoolean(SP_IS_FIRST, first).commit();
    }
    
    public boolean isLoadedIcon() {
        return getSharedPref().getBoolean(SP_LOADED_ICON, false);
    }
    
    public void saveLoadedIcon(boolean loaded) {
        getEditor().putBoolean(SP_LOADED_ICON, loaded).commit();
    }
    
    public int getAccountType() {
        return getSharedPref().getInt(SP_ACCOUNT_TYPE, AT_NONE);
    }
    
    /**
     * Maps the stored numeric code to its string form, for example AT_LENOVO_ID (1) to
     * STR_AT_LENOVO_ID. AT_NONE or any unknown code gives "".
     */
    public String getUserIdType() {
        int at = getAccountType();
        if (at == AT_ITCODE) {
            return STR_AT_ITCODE;
        } else if (at == AT_LENOVO_ID) {
            return STR_AT_LENOVO_ID;
        } else if (at == AT_ANONYMOUS) {
            return STR_AT_ANONYMOUS;
        }
        
        return "";
    }
    
    public void saveAccountType(int type) {
        getEditor().putInt(SP_ACCOUNT_TYPE, type).commit();
    }
    
    /**
     * Reads the token column of the current account type's row. The result is null when that row
     * does not exist or the read fails.
     */
    public String getToken() {
        return getDbString(getAccountType(), "token");
    }
    
    public boolean getIsWarnedAddinfo() {
        return getSharedPref().getBoolean(IS_WARNED_ADD_INFO, false);
    }
    
    public boolean saveIsWarnedAddinfo() {
        return getEditor().putBoolean(IS_WARNED_ADD_INFO, true).commit();
    }
    
    /**
     * Set only through setContactsBean. The contact getters prefer its non-null fields over saved
     * preferences, but nothing in this class loads it.
     */
    private ContactsBean contactsBean;

    public ContactsBean getContactsBean() {
        return contactsBean;
    }

    public void setContactsBean(ContactsBean contactsBean) {
        this.contactsBean = contactsBean;
    }

    /**
     * 用户名称
     */
    public String getUserName() {
        // The bean's value wins only when external storage is mounted, the contacts file exists
        // and the field is non-null. The file's contents are never read here, only its existence
        // is checked.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(Environment.getExternalStorageDirectory(),
                    FB_CONTACTS_XML);
            if (f.exists() && contactsBean != null && contactsBean.name != null) {
                LogUtil.log(getClass(), "getUserName by sd card");
                return contactsBean.name;
            }
        }
        // Fallback path: the contact fields use the preferences file named by USER_CONTACTS, not
        // SharedPrefUtil's, and return "" when nothing has been saved.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_CONTACTS,
                Context.MODE_PRIVATE);// 私有数据
        LogUtil.log(getClass(), "getUserName by SharedPreferences");
        String name = sharedPreferences.getString("name", "");// 用户名称
        return name;
    }

    /**
     * Writes only to preferences. While the contacts file exists and the bean holds a name,
     * getUserName keeps returning the bean's value instead of this one.
     */
    public void saveUserName(String userName) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                USER_CONTACTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();// 获取编辑器
        edit.putString("name", userName);
        edit.commit();// 提交修改
    }

    /**
     * 用户电话
     */
    public String getUserPhone() {
        // Same selection rule as getUserName, applied to the phone field.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(Environment.getExternalStorageDirectory(),
                    FB_CONTACTS_XML);
            if (f.exists() && contactsBean != null && contactsBean.phone != null) {
                LogUtil.log(getClass(), "getUserPhone by sd card");
                return contactsBean.phone;
            }
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_CONTACTS,
                Context.MODE_PRIVATE);// 私有数据
        String phone = sharedPreferences.getString("phone", "");
        LogUtil.log(getClass(), "getUserPhone by SharedPreferences");
        return phone;
    }

    public void saveUserPhone(String userPhone) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                USER_CONTACTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();// 获取编辑器
        edit.putString("phone", userPhone);
        edit.commit();// 提交修改
    }

    /**
     * qq
     */
    public String getUserQQ() {
        // Same selection rule as getUserName, applied to the qq field.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(Environment.getExternalStorageDirectory(),
                    FB_CONTACTS_XML);
            if (f.exists() && contactsBean != null && contactsBean.qq != null) {
                LogUtil.log(getClass(), "getUserQQ by sd card");
                return contactsBean.qq;
            }
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_CONTACTS,
                Context.MODE_PRIVATE);// 私有数据
        LogUtil.log(getClass(), "getUserQQ by SharedPreferences");
        // The preference key is upper case, unlike the lower-case XML tag for the same field.
        String qq = sharedPreferences.getString("QQ", "");
        return qq;
    }

    public void saveUserQQ(String userQQ) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                USER_CONTACTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();// 获取编辑器
        edit.putString("QQ", userQQ);
        edit.commit();// 提交修改
    }
    
    /**
     * 邮箱
     */
    public String getUserEmail() {
        // Same selection rule as getUserName, applied to the email field.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(Environment.getExternalStorageDirectory(),
                    FB_CONTACTS_XML);
            if (f.exists() && contactsBean != null && contactsBean.email != null) {
                LogUtil.log(getClass(), "getUserEmail by sd card");
                return contactsBean.email;
            }
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_CONTACTS,
                Context.MODE_PRIVATE);// 私有数据
        LogUtil.log(getClass(), "getUserEmail by SharedPreferences");
        String email = sharedPreferences.getString("email", "");
        return email;
    }

    public void saveUserEmail(String userEmail) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                USER_CONTACTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();// 获取编辑器
        edit.putString("email", userEmail);
        edit.commit();// 提交修改
    }
    
    public String getUserId() {
        // Looks up the user id of the current account type, and falls back to generating an
        // anonymous id when it is null or empty.
        String userid = getDbString(getAccountType(), "userid");
        
        if (TextUtils.isEmpty(userid)) {
            // 需要从其他地方获取
            saveAccountType(AT_ANONYMOUS);

            // Tries the IMEI first, then the serial number, and only then a random UUID, so the id
            // is device-derived whenever either source is available.
            userid = AppInfoUtils.getIMEI(mContext);
            if (TextUtils.isEmpty(userid))
                userid = AppInfoUtils.getSerialNumber();
            if (TextUtils.isEmpty(userid))
                userid = UUID.randomUUID().toString();
            
            // Persisting the id lets the next call find it in the anonymous row and return the
            // same value, rather than generating a new UUID.
            saveAnonymousId(userid);
        }
        return userid;
    }
    
    public void saveUserId(String userId) {
        setDbValue(getAccountType(), "userid", userId);
    }

    /**
     * Splits the stored comma-separated string, so "a,b" becomes [a, b]. Returns null, not an
     * empty list, when nothing is stored.
     */
    public ArrayList<String> getPermissions() {
        String tmp = getDbString(getAccountType(), "permission");
        
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(tmp)) {
            list = new ArrayList<String>();
            String[] arr = tmp.split(",");
            for (String s : arr) {
                list.add(s);
            }
        }
        
        return list;
    }
    
    public String getPermissionsStr() {
        return getDbString(getAccountType(), "permission");
    }
    
    public void savePermissions(ArrayList<String> list) {
        // Joins the list with commas and no trailing separator, so [a, b] is stored as "a,b". A
        // null or empty list stores "".
        String tmp = "";
        
        if (list != null && list.size() > 0) {
            boolean first = true;
            for (String s : list) {
                if (first)
                    first = false;
                else
                    tmp += ",";
                
                tmp += s;
            }
        }
            
        setDbValue(getAccountType(), "permission", tmp);
    }
    
    public void savePermissions(String p) {
        setDbValue(getAccountType(), "permission", p);
    }
    
    public void saveCurPermission(String p) {
        // Despite the method name, this writes the "version" column of the current account type's
        // row.
        setDbValue(getAccountType(), "version", p);
    }
    
    /**
     * The fixed-type accessors below always address one row (AT_ANONYMOUS, AT_LENOVO_ID or
     * AT_ITCODE) whatever account type is currently saved.
     */
    public String getAnonymousId() {
        return getDbString(AT_ANONYMOUS, "userid");
    }
    
    public void saveAnonymousId(String id) {
        setDbValue(AT_ANONYMOUS, "userid", id);
    }
    
    public String getLenovoId() {
        return getDbString(AT_LENOVO_ID, "userid");
    }
    
    public void saveLenovoId(String id) {
        setDbValue(AT_LENOVO_ID, "userid", id);
    }
    
    public String getLenovoToken() {
        return getDbString(AT_LENOVO_ID, "token");
    }
    
    public void saveLenovoToken(final String token) {
        setDbValue(AT_LENOVO_ID, "token", token);
    }
    
    /**
     * Kept in shared preferences as a single value, not per account type.
     */
    public void saveLenovoidData(final String data) {
        getEditor().putString(SP_LENOVO_DATA, data).commit();
    }
    
    public String getLenovoidData() {
        return getSharedPref().getString(SP_LENOVO_DATA, null);
    }
    
    public String getItcode() {
        return getDbString(AT_ITCODE, "userid");
    }
    
    public void saveItcode(String id) {
        setDbValue(AT_ITCODE, "userid", id);
    }
    
    public String getItcodeToken() {
        return getDbString(AT_ITCODE, "token");
    }
    
    public void saveItcodeToken(final String token) {
        setDbValue(AT_ITCODE, "token", token);
    }
    
    public void saveItcodePw(final String pw) {
        getEditor().putString(SP_ITCODE_PW, pw).commit();
    }
    
    public String getItcodePw() {
        return getSharedPref().getString(SP_ITCODE_PW, null);
    }
    
    /**
     * Created in the external storage root; its presence decides whether the contact getters
     * consult the in-memory bean.
     */
    public static final String FB_CONTACTS_XML = ".feedback_contacts.xml";
    
    public static final String USER_CONTACTS = "user";

    private final String SP_ITCODE_SHOW_COUNT = "itcode_show_count";
    private final String SP_ITCODE_SHOW_RANDOM = "itcode_show_random";
    private final String SP_ITCODE_SHOW_RANDOM_USER = "itcode_show_random_user";
    /**
     * Bounds of the randomly chosen threshold that getRandomCount compares the click count
     * against.
     */
    public static final int NEED_SHOW_ITCODE_COUNT_MIN = 5;
    public static final int NEED_SHOW_ITCODE_COUNT_MAX = 10;
    
    private SQLiteDatabase db() {
        return DbHelper.db();
    }
    
    /**
     * Upserts one column of the row whose "at" equals the given type: an insert when no such row
     * exists, an update otherwise.
     */
    private void setDbValue(final int at, final String name, final String value) {
        Cursor c = null;
        
        // A null value is stored as "", so getDbString returns "" rather than null for a value
        // that was saved as null.
        String _v = value;
        if (_v == null)
            _v = "";
        
        try {
            c = db().query("user", null, "at"
                    + "=?", new String[] { String.valueOf(at) }, null, null,
                    null);
            ContentValues cv = new ContentValues();
            cv.put(name, _v);
            
            // A new row also needs its "at" key set. Updates leave every other column of an
            // existing row unchanged.
            if (!c.moveToFirst()) {
                cv.put("at", at);
                db().insert("user", null, cv);
           } else {
                db().update("user", cv, "at" + "=?",
                        new String[] { String.valueOf(at) });
           }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal that nothing was written.
            LogUtil.error(getClass(), "setDbValue", e);
        } finally {
            if (c != null)
                c.close();
        }
    }
    
    /**
     * Returns the named column from the first row matching the account type.
     */
    public String getDbString(final int at, final String name) {
        Cursor c = null;
        
        try {
            c = db().query("user", null, "at"
                    + "=?", new String[] { String.valueOf(at) }, null, null,
                    null);
            // No row for this type yet: returns null without logging.
            if (!c.moveToFirst())
                return null;
            
            // Any exception during the query or the column read is logged and the method returns
            // null.
            return c.getString(c.getColumnIndex(name));
        } catch (Exception e) {
            LogUtil.error(getClass(), "getDbString", e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }
    
    public void setHideAccountMode(boolean b) {
        bHideAccountMode = b;
    }
    
    public boolean getHideAccountMode() {
        return bHideAccountMode ;
    }
    
    public void addClickItcodeAccountCount() {
        // The count starts at 0 and is never reset by this class.
        int sClick = getSharedPref().getInt(SP_ITCODE_SHOW_COUNT, 0);
        int count = sClick + 1;
        getEditor().putInt(SP_ITCODE_SHOW_COUNT, count).commit();
    }
    
    public int getClickItcodeAccountCount() {
        int sClick = getSharedPref().getInt(SP_ITCODE_SHOW_COUNT, 0);
        return sClick;
    }
    
    /**
     * True once the click count reaches the saved threshold; for example 7 clicks against a
     * threshold of 6 gives true.
     */
    public boolean isShowItcodeAccount() {
        int count = getClickItcodeAccountCount();
        int r = getRandomCount();
        if (count >= r)
            return true;
        return false;
    }
    
    /**
     * Picks the threshold once and persists it. A stored 0 counts as "not yet chosen".
     */
    public int getRandomCount() {
        int sRandom = getSharedPref().getInt(SP_ITCODE_SHOW_RANDOM, 0);
        if (sRandom == 0) {
            Random r = new Random();
            // nextInt(10 - 5 + 1) gives 0..5, and adding 10 - 5 = 5 yields 5..10. The value is
            // never 0, so it is not regenerated later.
            sRandom = r.nextInt(NEED_SHOW_ITCODE_COUNT_MAX- NEED_SHOW_ITCODE_COUNT_MIN + 1) + NEED_SHOW_ITCODE_COUNT_MAX - NEED_SHOW_ITCODE_COUNT_MIN;
            getEditor().putInt(SP_ITCODE_SHOW_RANDOM, sRandom).commit();
        }
        return sRandom;
    }
    
    /**
     * Chosen once as the show threshold plus 5, giving 10..15. Calling this also creates and saves
     * the show threshold if it is missing.
     */
    public int getRandomExpressThankUserCount() {
        int sRandom = getSharedPref().getInt(SP_ITCODE_SHOW_RANDOM_USER, 0);
        if (sRandom == 0) {
            sRandom = getRandomCount() + NEED_SHOW_ITCODE_COUNT_MIN;
            getEditor().putInt(SP_ITCODE_SHOW_RANDOM_USER, sRandom).commit();
        }
        return sRandom;
    }
    
    /**
     * Reads the "version" column of the current account type. When it is null or empty, the
     * current Permission.DEFAULT_FLAG is stored and returned, so later calls return that saved
     * value.
     */
    public String getCurPermission() {
        String s = getDbString(getAccountType(), "version");
        if (TextUtils.isEmpty(s)) {
            s = Permission.DEFAULT_FLAG;
            saveCurPermission(s);
        }
        return s;
    }
    
    /**
     * Changes a static field shared by every caller. It only affects rows whose version is still
     * empty, because already stored values take precedence.
     */
    public void setDefaultPermissionFlag(String s) {
        Permission.DEFAULT_FLAG = s;
    }
    /**
     * 生成用户信息xml文件
     */
    public void createContactsXml(ContactsBean contactsBean) {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, nothing is written and no error is logged.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }
        XmlSerializer XmlSerializer = Xml.newSerializer();
        File f = new File(Environment.getExternalStorageDirectory(),
                FB_CONTACTS_XML);
        FileOutputStream fos = null;
        try {
            // Opening the stream replaces any existing file, so the file holds only the bean
            // passed in this call.
            fos = new FileOutputStream(f);
            XmlSerializer.setOutput(fos, "utf-8");
            XmlSerializer.startDocument("utf-8", true);// <?xml
                                                       // version=''1.0''
                                                       // encoding=''utf-8''
                                                       // standalone=''yes''?>
            
            XmlSerializer.startTag(null, "contacts");
            
            // Elements are written as name, phone, qq, email. parseContactsXml matches tags by
            // name, so this order does not matter for reading.
            XmlSerializer.startTag(null, "name");
            XmlSerializer.text(contactsBean.name);
            XmlSerializer.endTag(null, "name");

            XmlSerializer.startTag(null, "phone");
            XmlSerializer.text(contactsBean.phone);
            XmlSerializer.endTag(null, "phone");
            
            XmlSerializer.startTag(null, "qq");
            XmlSerializer.text(contactsBean.qq);
            XmlSerializer.endTag(null, "qq");
            
            XmlSerializer.startTag(null, "email");
            XmlSerializer.text(contactsBean.email);
            XmlSerializer.endTag(null, "email");

            XmlSerializer.endTag(null, "contacts");
            XmlSerializer.endDocument();// end

            LogUtil.log(getClass(), "contacts xml save success");
        } catch (Exception e) {
            LogUtil.error(getClass(), "save contacts fail", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 解析用户信息xml文件
     */
    public ContactsBean parseContactsXml() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        // Fields whose tags are absent keep the bean's default values.
        ContactsBean bean = new ContactsBean();
        XmlPullParser pullParser = Xml.newPullParser();
        FileInputStream is = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory(), FB_CONTACTS_XML);
            // A missing file is only logged. The FileInputStream below then throws, the exception
            // is caught, and an empty bean is returned.
            if (!f.exists()){
                LogUtil.log(getClass(), "FB_CONTACTS_XML is not exist");
            }
            is = new FileInputStream(f);
            pullParser.setInput(is, "utf-8");
            int type = pullParser.getEventType();// 获取当前的节点类型
            // Walks every parser event. Only start tags with one of the four known names fill a
            // field, and all other tags are ignored.
            while (type != XmlPullParser.END_DOCUMENT) {// 如果不是文档末尾的话
                switch (type) {
                case XmlPullParser.START_TAG:
                    if ("name".equals(pullParser.getName())) {// 如果是name
                        // nextText reads the element's text and moves to its end tag, so the next
                        // call to next() continues after the element.
                        bean.name = pullParser.nextText();// 获取文本内容
                    } else if ("phone".equals(pullParser.getName())) {// 如果是phone
                        bean.phone = pullParser.nextText();
                    }else if ("qq".equals(pullParser.getName())) {// 如果是qq
                        bean.qq = pullParser.nextText();
                    }else if ("email".equals(pullParser.getName())) {// 如果是email
                        bean.email = pullParser.nextText();
                    }
                    break;
                }
                type = pullParser.next();// 获取下一个节点的类型
            }

        } catch (Exception e) {
            LogUtil.error(getClass(), "parseContactsXml()", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A bean is returned even after a failure. Null is returned only when external storage is
        // not mounted.
        return bean;
    }
   
}
