/*
 * Lets the user pick a date and time for a scheduled message and returns it to the caller as an
 * activity result. initialize reads the starting time and edit data from saved state or the
 * launching intent into one shared Calendar. The date and time picker listeners then write each
 * change back into that Calendar and its labels, and tapping either label swaps which picker is
 * visible. On done, a time before the current minute brings up an error dialog. Otherwise, when an
 * existing message is being edited, the new time is first written to the message provider and to
 * the schedule table, and then the result is set.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper;

import java.text.DateFormat;
import java.util.Calendar;

public class SetScheduleMsgTimeActivity extends LenovoReaperActivity implements
        View.OnClickListener {
    private final String TAG = "SetScheduleMsgTimeActivity";

    /**
     * Extra and saved-state key for the chosen time in epoch milliseconds; -1 or a missing value
     * means start from the current time.
     */
    public static final String EXTRA_TIME = "modify_sch_time";
    /**
     * Key for the row id of the message being rescheduled; a missing value reads back as -1.
     */
    public static final String EXTRA_ID = "scheduled_id";
    public static final String EXTRA_IS_MMS = "is_mms";

    TimePicker mTimePicker;
    DatePicker mDatePicker;
    
    TextView mDateTv;
    TextView mTimeTv;
    
    Button mRevertButton;
    Button mDoneButton;

    View mIndDate;
    View mIndTime;
    
    /**
     * The one store of the selected moment; both pickers, both labels, the done check and the
     * database update all read or write it.
     */
    private Calendar mCalendar;
    
    /**
     * Both listeners are created in initialize after initialTime, so the first label text comes
     * from initialTime and not from them.
     */
    private DatePicker.OnDateChangedListener mOnDateChangedListener; 
    private TimePicker.OnTimeChangedListener onTimeChangedListener;
    
    private int mHightLightColor;
    
    private String mTimeFormat;
    /**
     * Long-style localized date for the date label; the exact text depends on the device locale.
     */
    private final DateFormat DATE_FORMATER = DateFormat.getDateInstance(DateFormat.LONG);
    
    private AlertDialog mErrorDialog;
    
    /**
     * When false, done only returns the time and writes nothing to any provider.
     */
    private boolean mIsToModify;
    private long mScheduledId;
    private boolean mIsMms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_schedule_msg_time_activity);

        initialize(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chosen time, the modify flag, id and MMS flag all survive recreation.
        outState.putLong(EXTRA_TIME, mCalendar.getTimeInMillis());
        // Uses the same literal key that initialize reads back from both the bundle and the launch
        // intent.
        outState.putBoolean("is_exists_data", mIsToModify);
        outState.putLong(EXTRA_ID, mScheduledId);
        outState.putBoolean(EXTRA_IS_MMS, mIsMms);
    }

    private void showTimePicker() {
        mDatePicker.setVisibility(View.GONE);
        
        mTimePicker.setVisibility(View.VISIBLE);
        // The picker is seeded from mCalendar on every switch, so it shows the latest selection
        // even after the date tab changed it.
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(onTimeChangedListener);
        mDateTv.setTextColor(Color.BLACK);
        mTimeTv.setTextColor(mHightLightColor);
        
        mIndDate.setVisibility(View.GONE);
        mIndTime.setVisibility(View.VISIBLE);
    }
    
    private void showDatePicker() {
        mDatePicker.setVisibility(View.VISIBLE);
        mTimePicker.setVisibility(View.GONE);
        
        // init both sets the shown date and installs the listener; the listener is non-null here
        // because initialize creates it before its final call to showDatePicker.
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mOnDateChangedListener);
        
        mDateTv.setTextColor(mHightLightColor);
        mTimeTv.setTextColor(Color.BLACK);
        
        mIndDate.setVisibility(View.VISIBLE);
        mIndTime.setVisibility(View.GONE);
    }
    
    private void initialize(Bundle savedInstanceState) {
        mDatePicker = (DatePicker)findViewById(R.id.date_picker);
        mTimePicker = (TimePicker)findViewById(R.id.time_picker);
        
        mDateTv = (TextView)findViewById(R.id.date_set);
        mTimeTv = (TextView)findViewById(R.id.time_set);
        
        mRevertButton = (Button)findViewById(R.id.revert);
        mDoneButton = (Button)findViewById(R.id.done);
        
        mHightLightColor = getResources().getColor(R.color.schedule_select_text_color);
        
        findViewById(R.id.footer).setVisibility(View.VISIBLE);
        
        mDateTv.setOnClickListener(this);
        mTimeTv.setOnClickListener(this);
        
        mIndDate = findViewById(R.id.ind_date);
        mIndTime = findViewById(R.id.ind_time);
        
        mRevertButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
        
        // Must run before initialTime, which formats the time label with mTimeFormat.
        setupTimePickerFormat();
        
        // -1 means no time was supplied; saved state is checked first so a recreated screen keeps
        // the user's edits.
        long time = -1;
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong(EXTRA_TIME, -1);
            mIsToModify = savedInstanceState.getBoolean("is_exists_data", false);
            mScheduledId = savedInstanceState.getLong(EXTRA_ID, -1);
            mIsMms = savedInstanceState.getBoolean(EXTRA_IS_MMS, false);
        } else if (getIntent() != null) {
            Intent intent = getIntent();
            // The id and MMS flag are read from the intent only in edit mode; otherwise they keep
            // their field defaults of 0 and false.
            boolean isToModify = intent.getBooleanExtra("is_exists_data", false);
            if (isToModify) {
                mIsToModify = true;
                mScheduledId = intent.getLongExtra(EXTRA_ID, -1);
                mIsMms = intent.getBooleanExtra(EXTRA_IS_MMS, false);
            }
            time = intent.getLongExtra(EXTRA_TIME, -1);
        }

        mCalendar = Calendar.getInstance();
        // Any value of 0 or more is applied as given; with none, the calendar keeps the current
        // date and time with seconds and milliseconds cleared to match whole-minute picks.
        if (time > -1) {
            mCalendar.setTimeInMillis(time);
        } else {
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        }
        
        initialTime();
        
        mOnDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Setting year, month and day keeps the hour and minute already chosen;
                // monthOfYear is zero-based, like Calendar.MONTH.
                mCalendar.set(year, monthOfYear, dayOfMonth);
                mDateTv.setText(DATE_FORMATER.format(mCalendar.getTime()));
            }
        };
        
        onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Seconds are left alone, so a time passed in through the intent keeps its own
                // seconds.
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                mTimeTv.setText((String)android.text.format.DateFormat.format(mTimeFormat, mCalendar.getTime()));
            }
        };
        
        showDatePicker();
    }
    
    private void setupTimePickerFormat() {
        // Follows the device setting: kk:mm for the 24-hour clock, hh:mm aa for the 12-hour clock
        // with an AM/PM marker.
        boolean format_24 = android.text.format.DateFormat.is24HourFormat(this);
        mTimePicker.setIs24HourView(format_24);
        if (format_24) {
            mTimeFormat = "kk:mm";
        } else {
            mTimeFormat = "hh:mm aa";
        }
    }
    
    private void initialTime() {
        mDateTv.setText(DATE_FORMATER.format(mCalendar.getTime()));
        mTimeTv.setText((String)android.text.format.DateFormat.format(mTimeFormat, mCalendar.getTime()));
        // Hides the calendar grid so the date picker shows only its spinners.
        mDatePicker.setCalendarViewShown(false);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-open error dialog here keeps it from outliving the activity window.
        if ((mErrorDialog != null) && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.done:
            // Compare at minute granularity
            if (mCalendar.getTimeInMillis() / 60000L < System.currentTimeMillis() / 60000L) {
                // Example: at 10:30:45 a pick of 10:30 gives the same minute count and is
                // accepted, while 10:29 is one lower and is rejected.
                showTimeErrorDialog();
            } else {
                // The provider update runs before finish, so the stored send time already matches
                // the returned extra.
                if (mIsToModify) {
                    updateScheduledMsg();
                }
                Intent data = new Intent();
                // Callers get the time in milliseconds under scheduled_time, whether or not any
                // row was updated.
                data.putExtra("scheduled_time", mCalendar.getTimeInMillis());
                this.setResult(RESULT_OK, data);
                finish();
            }
            break;
        case R.id.revert:
            this.setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.date_set:
            showDatePicker();
            break;
        case R.id.time_set:
            showTimePicker();
            break;
        default:
            break;
        }

    }
    
    private void showTimeErrorDialog() {
        // Kept in a field so onDestroy can dismiss it; the null button listener just closes the
        // dialog.
        mErrorDialog = new AlertDialog.Builder(this).setTitle(R.string.time_set_error_title).setMessage(R.string.time_set_error_msg).setPositiveButton(R.string.confirm, null).show();
    }
    
    private void updateScheduledMsg() {
        ContentResolver cr = getContentResolver();
        
        ContentValues schValues = new ContentValues();
        // The schedule table keeps milliseconds in its own column, separate from the message
        // table's unit.
        schValues.put("send_time_mills", mCalendar.getTimeInMillis());
        
        ContentValues values = new ContentValues(1);
        // Example: for MMS id 42 the clause becomes is_mms=1 and mms_id=42; for an SMS it becomes
        // is_mms=0 and sms_id=42.
        String where = "is_mms";
        if (mIsMms) {
            // MMS dates are stored in seconds
            values.put("date", mCalendar.getTimeInMillis()/1000);
            int count = cr.update(Telephony.Mms.CONTENT_URI, values, "_id=" + mScheduledId, null);
            where += "=1";
            where += " and mms_id=" + mScheduledId;
            Log.e(TAG, "update mms send time, count=" + count);
        } else {
            // The SMS date column takes milliseconds, unlike the MMS branch above.
            values.put("date", mCalendar.getTimeInMillis());
            int count = cr.update(Telephony.Sms.CONTENT_URI, values, "_id=" + mScheduledId, null);
            where += "=0";
            where += " and sms_id=" + mScheduledId;
            Log.e(TAG, "update sms send time, count=" + count);
        }
        
        Log.e(TAG, "updateSch, where=" + where);
        // Runs after the message row update, whatever count that update returned.
        cr.update(ScheduleDBHelper.ScheduleSms.CONTENT_URI, schValues, where, null);
    }
}
