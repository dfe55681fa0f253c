package com.lenovo.yellowpage.provider;

import android.net.Uri;

public class YellowPageProviderContract {
    public static final String AUTHORITY = "com.lenovo.yellowpage";
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    protected interface YPPhotoColumns {
        /**
         * org service photo url
         */
        public static final String URL = "url";
        /**
         * Thumbnail photo saved in DB
         */
        public static final String THUMBNIL = "thumbnil";
        /**
         * org service photo name
         */
        public static final String FILE_NAME = "file_name";
        /**
         * org service photo path
         */
        public static final String PATH = "path";
    }

    public static class YPPhoto implements YPPhotoColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "photo");
    }

    protected interface YPContentValuesColumns {

        /**
         * key
         */
        public static final String KEY = "key";

        /**
         * content
         */
        public static final String CONTENT = "content";

        /**
         * content version
         */
        public static final String VERSION = "version";

    }

    /**
     * Rows hold one value per KEY; HOME, CATEGORY_HEAD, CITIES, SEARCH_HISTORY and EXPRESSES are
     * the key values stored in the KEY column.
     */
    public static class YPContentValues implements YPContentValuesColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "content_values");

        // content key values
        public static final String HOME = "home";
        public static final String CATEGORY_HEAD = "category";
        public static final String CITIES = "cities";
        public static final String SEARCH_HISTORY = "search_history";
        public static final String EXPRESSES = "expresses";
    }

    protected interface YPSourceColumns {
        /**
         * provider_id
         */
        public static final String SOURCE_ID = "provider_id";

        /**
         * provider_name
         */
        public static final String NAME = "provider_name";

        /**
         * provider_icon
         */
        public static final String ICON = "provider_icon";

        /**
         * provider_url
         */
        public static final String URL = "url";

        /**
         * allow_num_lookup
         */
        public static final String ALLOW_NUM_LOOKUP = "allow_num_lookup";
    }

    /**
     * The five source ids below are strings "0" to "4", which matches DEFAULT_SOURCE_COUNT = 5;
     * LENOVO shares the value "0" with YPGlobalValues.DEFAULT_SOURCE_ID.
     */
    public static class YPSource implements YPSourceColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "source");

        public static final int DEFAULT_SOURCE_COUNT = 5;
        public static final String LENOVO = "0";
        public static final String DA_ZHONG_DIAN_PING = "1";
        public static final String KUAI_DI_100 = "2";
        public static final String TONG_CHENG_58 = "3";
        public static final String SINA_WEIBO = "4";
    }

    /**
     * Mixed into entry, number lookup and dialer search tables so each row can be tied to a system
     * id and a source.
     */
    protected interface YPEntrySourceColumns {
        /**
         * system id
         */
        public static final String SYSTEM_ID = "system_id";

        /**
         * source id
         */
        public static final String SOURCE_ID = "source_id";

        /**
         * source name
         */
        public static final String SOURCE_NAME = "source_name";

        /**
         * allow_num_lookup
         */
        public static final String ALLOW_NUM_LOOKUP = "allow_num_lookup";
    }

    protected interface YPEntryColumns {
        /**
         * org service content
         */
        public static final String CONTENT = "content";
        /**
         * entry version
         */
        public static final String VERSION = "version";
        /**
         * entry category
         */
        public static final String CATEGORY_ID = "category_id";
        /**
         * whether starred
         */
        public static final String STARRED = "starred";
        /**
         * last viewed time
         */
        public static final String VIEWED_TIME = "viewed_time";
    }

    /**
     * Entry rows combine entry content and state with the source columns; VERSION and CONTENT
     * share their names with the content values table, but the two tables stay separate.
     */
    public static class YPEntry implements YPEntryColumns, YPEntrySourceColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "entry");
    }

    protected interface YPNumberLookupColumns {
        /**
         * contact name
         */
        public static final String NAME = "name";

        /**
         * contact phone number
         */
        public static final String NUMBER = "number";

        /**
         * embed photo info in db
         */
        public static final String PHOTO = "photo";

        /**
         * contact entry tag
         */
        public static final String TAG = "tag";

        /**
         * Normalized Phone
         */
        public static final String NORMALIZED_NUM = "normalized_num";
        
        /**
         * min_match for matching phone number
         */
        public static final String MIN_MATCH = "min_match";
    }

    /**
     * Helpers for the phone number table.
     */
    public static class YPNumberLookup implements YPNumberLookupColumns, YPEntrySourceColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "number_lookup");
    }

    protected interface YPDialerSearchColumns {
        /**
         * name column
         */
        public static final String NAME = "name";

        /**
         * phone number column
         */
        public static final String NUMBERS = "numbers";

        /**
         * icon
         */
        public static final String ICON = "icon";
        
        /**
         * pinyin
         */
        public static final String PINYIN = "pinyin";
    }

    /**
     * Helpers for the dialer table.
     */
    public static class YPDialerSearch implements YPDialerSearchColumns, YPEntrySourceColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "dialer_search");
    }

    /**
     * Shares the number lookup column names but is reached through its own "filter" URI.
     */
    public static class YPFilter implements YPNumberLookupColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "filter");
    }

    protected interface YPExpressColumns {
        /**
         * express company
         */
        public static final String COMPANY = "company";
        /**
         * track no
         */
        public static final String TRACK_NO = "track_no";
        /**
         * content
         */
        public static final String CONTENT = "content";
        /**
         * query time
         */
        public static final String TIME = "time";
    }

    public static class YPExpress implements YPExpressColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "express");
    }

    protected interface YPCacheColumns {
        /**
         * url
         */
        public static final String URL = "url";
        /**
         * time
         */
        public static final String TIME = "time";
    }

    public static class YPCache implements YPCacheColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "cache");
    }


}
