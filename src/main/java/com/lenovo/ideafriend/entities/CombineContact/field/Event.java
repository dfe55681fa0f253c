package com.lenovo.ideafriend.entities.CombineContact.field;

import android.text.TextUtils;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Event extends Field {
    public static final String FLAG_BIRTHDAY = "BIRTHDAY";
    public static final String FLAG_ANNIVERSARY = "ANNIVERSARY";
    public static final String FLAG_OTHER = "OTHER";

    /**
     * Here 1 maps to ANNIVERSARY and 3 to BIRTHDAY, a different order from the Email table.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add("CUSTOM", 0);
        FLAG_2_TYPE.add("ANNIVERSARY", 1);
        FLAG_2_TYPE.add("OTHER", 2);
        FLAG_2_TYPE.add("BIRTHDAY", 3);
    }

    public static final String VAL_YEAR = "year";
    public static final String VAL_MONTH = "month";
    public static final String VAL_DAY = "day";

    /**
     * SimpleDateFormat is not thread-safe, so each instance uses this one from a single thread
     * only.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public Event() {
        mimetype = "EVENT";
    }

    @Override
    protected Integer getTypeId(String typeStr) {
        return FLAG_2_TYPE.getV(typeStr);
    }

    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }

    @Override
    protected void valueToData(Data data) {
        // Data is written only when month and day are non-empty digit strings and the year is
        // digits or empty. Otherwise data1 is left unchanged. For example, 2020, 5 and 7 are stored
        // as "2020-5-7", and a birthday without a year as "--5-7".
        if (value != null) {
            try {
                // A value that is not a JSONObject throws here; the exception is caught and only
                // logged.
                JSONObject jsondate = (JSONObject) value;
                String year = jsondate.optString(VAL_YEAR);
                String month = jsondate.optString(VAL_MONTH);
                String day = jsondate.optString(VAL_DAY);

                if (TextUtils.isDigitsOnly(year)
                        && !TextUtils.isEmpty(month)
                        && TextUtils.isDigitsOnly(month)
                        && !TextUtils.isEmpty(day) && TextUtils.isDigitsOnly(day)) {
                    data.data1 = (TextUtils.isEmpty(year) ? "-" : year) + "-" + month + "-" + day;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void fetchValueFromData(Data data) {

        try {
            String val = data.data1;
            if (val != null) {
                String[] dateArrary = null;
                // An all-digit value is read as epoch milliseconds and formatted as yyyy-MM-dd.
                // For example, "0" gives 1970-01-01 in a UTC default zone.
                if (TextUtils.isDigitsOnly(val)) {
                    Date dt = new Date(Long.parseLong(val));
                    dateArrary = df.format(dt).split("-");
                }

                if (-1 != val.indexOf("/")) {
                    dateArrary = val.split("/");
                }

                // The dash split runs last, so it wins when the value contains both separators.
                // A date without a year ("--05-07") splits into an empty year, month and day.
                if (-1 != val.indexOf("-")) {
                    dateArrary = val.replaceFirst("^--", "-").split("-");
                }

                // Fewer than three parts throws an index exception. That exception is caught, and
                // value stays as it was.
                if (dateArrary != null) {
                    String year = dateArrary[0];
                    String month = dateArrary[1];
                    String day = dateArrary[2];

                    // Cut off any time part that follows the day
                    if (day.length() > 2) {
                        day = day.substring(0, 2);
                    }

                    JSONObject jsondate = new JSONObject();
                    jsondate.put(VAL_DAY, day);
                    jsondate.put(VAL_MONTH, month);
                    jsondate.put(VAL_YEAR, year);

                    value = jsondate;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getNullFlagValue() {
        return FLAG_OTHER;
    }
}
