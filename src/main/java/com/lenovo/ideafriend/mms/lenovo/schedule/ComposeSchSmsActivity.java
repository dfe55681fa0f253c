/*
 * Provides the form for creating or editing one scheduled SMS. A positive schsms_id extra, as
 * createIntent attaches it, selects an existing record; otherwise the form starts with no
 * repetition. Picking a repeat mode in the dialog stores it in mCurrenCircletMode, and
 * setCircleMode shows only the date and time controls that mode uses. Commit turns the form into
 * ContentValues, inserts or updates the record through ScheduledSms, then reloads it by id and
 * hands it to setNextAlarm.
 */
package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class ComposeSchSmsActivity extends LenovoReaperActivity {
    /**
     * Repeat modes, stored in the circle column. Each value is also the position of its label in
     * showCircleModeDialog's list, so the tapped index is used as the mode directly.
     * AlarmReciverService treats any stored mode above 0 as repeating.
     */
    public static final int SCHEDULE_CIRCLE_NULL = 0;
    public static final int SCHEDULE_CIRCLE_EVERY_DAY = 1;
    public static final int SCHEDULE_CIRCLE_EVERY_WEEK = 2;
    public static final int SCHEDULE_CIRCLE_EVERY_MONTH = 3;
    public static final int SCHEDULE_CIRCLE_EVERY_YEAR = 4;
    
    /**
     * Id of the record being edited. It is 0 until the form is first saved; after the first commit
     * it holds the new row's id, so later commits update that row.
     */
    private long mSchSmsId;
    /**
     * Loaded only when the activity starts with a positive id; it stays null for a new schedule.
     */
    private ScheduledSms mScheduledSms;
    private EditText mRecipientsEdit;
    private Button mCircleButton;
    private TextView mDateText;
    private View mWeekPicker;
    private RadioButton mSunday;
    private RadioButton mMonday;
    private RadioButton mTuesday;
    private RadioButton mWednesday;
    private RadioButton mThursday;
    private RadioButton mFriday;
    private RadioButton mSaturday;
    private DatePicker mDatePicker;
    /**
     * Year, month and day sub-views inside the date picker, located by initDatePicker from the
     * locale's field order.
     */
    private View mDateYear;
    private View mDateMonth;
    private View mDateDays;
    private TimePicker mTimePicker;
    private CheckBox mAutoSend;
    private RadioGroup mSimSelete;
    private RadioButton mSeleteSIM1;
    private RadioButton mSeleteSIM2;
    private EditText mContentEdit;
    private Button mCommitButton;
    private AlarmManager mAlarmMg;
    private PendingIntent mAlarmIntent;
    
    /**
     * One of the SCHEDULE_CIRCLE_* values. Both the visible controls and the values built for
     * storage follow it.
     */
    private int mCurrenCircletMode = SCHEDULE_CIRCLE_NULL;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.scheduled_sms_activity);
        
        // initResource must run before initialize, because setCircleMode writes to the button and
        // picker views that initResource looks up.
        initResource();
        
        initialize(savedInstanceState);
        
        mAlarmMg = (AlarmManager) getSystemService(ALARM_SERVICE);
    }
    
    private void initResource() {
        mRecipientsEdit = (EditText) findViewById(R.id.recipients_edit);
        
        mCircleButton = (Button) findViewById(R.id.schedule_circle_button);
        mCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCircleModeDialog();
            }
        });
        
        mDateText = (TextView) findViewById(R.id.schedule_date);
        
        mWeekPicker = (View) findViewById(R.id.week_picker);
        mSunday = (RadioButton) findViewById(R.id.sunday);
        mMonday = (RadioButton) findViewById(R.id.monday);
        mTuesday = (RadioButton) findViewById(R.id.tuesday);
        mWednesday = (RadioButton) findViewById(R.id.wednesday);
        mThursday = (RadioButton) findViewById(R.id.thursday);
        mFriday = (RadioButton) findViewById(R.id.friday);
        mSaturday = (RadioButton) findViewById(R.id.saturday);
        
        mDatePicker = (DatePicker) findViewById(R.id.set_date);
        
        mTimePicker = (TimePicker) findViewById(R.id.set_time);
        mTimePicker.setIs24HourView(true);
        
        // Needs mDatePicker to have been found just above.
        initDatePicker();

        mAutoSend = (CheckBox) findViewById(R.id.auto_send);
        
        mSeleteSIM1 = (RadioButton) findViewById(R.id.selete_sim1);
        mSeleteSIM2 = (RadioButton) findViewById(R.id.selete_sim2);
        
        mContentEdit = (EditText) findViewById(R.id.content_editor);
        
        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }
    
    private void initDatePicker() {
        // getDateFormatOrder gives the locale's order of the year, month and day characters, and
        // position i in that order is taken as child i of the picker's first child. For example,
        // an order of d, M, y makes child 0 the day field and child 2 the year field. A character
        // absent from the order leaves its field null.
        char[] order = DateFormat.getDateFormatOrder(this);
        for (int i=0; i<order.length; i++) {
            switch (order[i]) {
            case 'y':
                mDateYear = ((ViewGroup)mDatePicker.getChildAt(0)).getChildAt(i);
                break;
            case 'M':
                mDateMonth = ((ViewGroup)mDatePicker.getChildAt(0)).getChildAt(i);
                break;
            case 'd':
                mDateDays = ((ViewGroup)mDatePicker.getChildAt(0)).getChildAt(i);
                break;
            default:
                break;
            }
        }
    }

    private void initialize(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // A missing extra reads as 0, which takes the new-schedule branch below.
        mSchSmsId = intent.getLongExtra("schsms_id", 0);
        if (mSchSmsId > 0) {
            mScheduledSms = ScheduledSms.getScheduledSms(this, mSchSmsId);
            initActivityState();
        } else {
            /**
             * set schedulesms not repeat by default
             */
            mCurrenCircletMode = SCHEDULE_CIRCLE_NULL;
            setCircleMode(mCurrenCircletMode);
        }
    }
    
    private void initActivityState() {
        
    }
    
    /**
     * mode: 0 1 2 3 4 respect never, daily, weekly, monthly, yearly
     */
    private void setCircleMode(int mode) {
        switch ( mode ) {
        // Each known mode sets all five views, so switching from any mode to another leaves no
        // stale visibility behind.
        case SCHEDULE_CIRCLE_NULL:
            mCircleButton.setText(R.string.schedule_norepetition);
            mWeekPicker.setVisibility(View.GONE);
            mDateText.setVisibility(View.VISIBLE);
            mDatePicker.setVisibility(View.VISIBLE);
            mTimePicker.setVisibility(View.VISIBLE);
            break;
        case SCHEDULE_CIRCLE_EVERY_DAY:
            mCircleButton.setText(R.string.schedule_daily);
            mWeekPicker.setVisibility(View.GONE);
            mDateText.setVisibility(View.GONE);
            mDatePicker.setVisibility(View.GONE);
            mTimePicker.setVisibility(View.VISIBLE);
            break;
        case SCHEDULE_CIRCLE_EVERY_WEEK:
            mCircleButton.setText(R.string.schedule_weekly);
            mWeekPicker.setVisibility(View.VISIBLE);
            mDateText.setVisibility(View.GONE);
            mDatePicker.setVisibility(View.GONE);
            mTimePicker.setVisibility(View.VISIBLE);
            break;
        case SCHEDULE_CIRCLE_EVERY_MONTH:
            mCircleButton.setText(R.string.schedule_monthly);
            mWeekPicker.setVisibility(View.GONE);
            mDateText.setVisibility(View.VISIBLE);
            mDatePicker.setVisibility(View.VISIBLE);
            mTimePicker.setVisibility(View.VISIBLE);
            break;
        case SCHEDULE_CIRCLE_EVERY_YEAR:
            mCircleButton.setText(R.string.schedule_yearly);
            mWeekPicker.setVisibility(View.GONE);
            mDateText.setVisibility(View.VISIBLE);
            mDatePicker.setVisibility(View.VISIBLE);
            mTimePicker.setVisibility(View.VISIBLE);
            break;
        // An unknown mode only resets the label; the views keep whatever visibility the previous
        // mode gave them.
        default:
            mCircleButton.setText(R.string.schedule_norepetition);
            break;
        }
        return;
    }
    
    /**
     * Hides the picker fields that a repeat mode does not store: monthly keeps only the day, and
     * yearly keeps month and day. Daily, weekly and unknown modes leave the fields as they are.
     * All three fields must have been found by initDatePicker before this is called.
     */
    private void changeDatePickerByCircleMode(int mode) {
        switch(mode) {
        case SCHEDULE_CIRCLE_NULL:
            mDateYear.setVisibility(View.VISIBLE);
            mDateMonth.setVisibility(View.VISIBLE);
            mDateDays.setVisibility(View.VISIBLE);
            break;
        case SCHEDULE_CIRCLE_EVERY_MONTH:
            mDateYear.setVisibility(View.GONE);
            mDateMonth.setVisibility(View.GONE);
            mDateDays.setVisibility(View.VISIBLE);
            break;
        case SCHEDULE_CIRCLE_EVERY_YEAR:
            mDateYear.setVisibility(View.GONE);
            mDateMonth.setVisibility(View.VISIBLE);
            mDateDays.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    private void showCircleModeDialog() {
        // The labels are added in the order of the mode constants, 0 through 4. Reordering them
        // would make a tapped index select the wrong mode.
        ArrayList<String> modeList = new ArrayList<String>();
        modeList.add(getResources().getString(R.string.schedule_norepetition));
        modeList.add(getResources().getString(R.string.schedule_daily));
        modeList.add(getResources().getString(R.string.schedule_weekly));
        modeList.add(getResources().getString(R.string.schedule_monthly));
        modeList.add(getResources().getString(R.string.schedule_yearly));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.scheduled_cricle_item, modeList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.schedule_circle);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {   
            @Override  
            public void onClick(DialogInterface dialog, int which) {
                // For example, tapping the third label, at position 2, stores
                // SCHEDULE_CIRCLE_EVERY_WEEK.
                mCurrenCircletMode = which; 
                setCircleMode(mCurrenCircletMode);
            }  
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // A touch outside the list no longer dismisses it.
        dialog.setCanceledOnTouchOutside(false);
    }
    
    private void commit() {
        // After a create, the returned id replaces 0 in mSchSmsId, so a second tap updates that
        // row instead of inserting another. The alarm step then uses whatever id the store
        // returned.
        if (mSchSmsId > 0) {
            updateScheduledSms();
        } else {
            mSchSmsId = creatNewScheduledSms();
        }
        
        startAlarm(mSchSmsId);
        
        return;
    }
    
    private void startAlarm(long schSmsId) {
        // Reloads the saved record rather than reading the form, so the alarm is based on the
        // stored values. A null lookup skips it.
        ScheduledSms schSms = ScheduledSms.getScheduledSms(this, schSmsId);
        if (schSms != null) {
            setNextAlarm(schSms);
        }
    }

    private void setNextAlarm(ScheduledSms schSms)
    {
        int year = schSms.mYear;
        int month = schSms.mMonth;
        int week = schSms.mWeek;
        int day = schSms.mDay;
        int hour = schSms.mHour;
        int minute = schSms.mMinute;
        return;
    }
    
    /**
     * Returns the row count from ScheduledSms.updateScheduledSms; commit does not use it.
     */
    private int updateScheduledSms() {
        ContentValues values = formtScheduleSmsValues();
        return ScheduledSms.updateScheduledSms(this, values, mSchSmsId);
    }
    
    /**
     * Returns the id that ScheduledSms.creatNewScheduledSms gives for the new record.
     */
    private long creatNewScheduledSms() {
        ContentValues values = formtScheduleSmsValues();
        return ScheduledSms.creatNewScheduledSms(this, values);
    }
    
    /**
     * Builds values keyed by the schsms column names. A missing view gives an empty address or
     * body. SIM 1 takes precedence if both radio buttons are checked, and 0 means neither is
     * checked. State is always written as 0 and circle as the current mode; the date and time
     * fields come from setValuesByCircleMode.
     */
    private ContentValues formtScheduleSmsValues() {
        ContentValues values = new ContentValues();
        if (mRecipientsEdit != null) {
            values.put("address", mRecipientsEdit.getText().toString());
        } else {
            values.put("address", "");
        }
        
        if (mContentEdit != null) {
            values.put("body", mContentEdit.getText().toString());
        } else {
            values.put("body", "");
        }
        
        if (mSeleteSIM1 != null && mSeleteSIM1.isChecked()) {
            values.put("sim_id", new Integer(1));
        } else if (mSeleteSIM2 != null && mSeleteSIM2.isChecked()) {
            values.put("sim_id", new Integer(2));
        } else {
            values.put("sim_id", new Integer(0));
        }
        
        values.put("state", new Integer(0));
        values.put("circle", new Integer(mCurrenCircletMode));
        
        setValuesByCircleMode(values, mCurrenCircletMode);
        return values;
    }
    
    /**
     * Fields that a mode does not use are stored as -1, and seconds are always 0. DatePicker
     * months count from 0. For example, yearly on day 15 of the third month at 08:30 stores year
     * -1, month 2, week -1, day 15, hour 8 and minute 30. A mode outside 0 to 4 adds no date or
     * time fields at all.
     */
    private void setValuesByCircleMode(ContentValues values, int mode) {
        switch(mode) {
        case SCHEDULE_CIRCLE_NULL:
            values.put("year", new Integer(mDatePicker.getYear()));
            values.put("month", new Integer(mDatePicker.getMonth()));
            values.put("week", new Integer(-1));
            values.put("day", new Integer(mDatePicker.getDayOfMonth()));
            // getCurrentHour returns 0 to 23 whatever the display format, so 8 PM is stored as 20.
            values.put("hour", new Integer(mTimePicker.getCurrentHour().intValue()));
            values.put("minute", new Integer(mTimePicker.getCurrentMinute().intValue()));
            values.put("second", new Integer(0));
            break;
        case SCHEDULE_CIRCLE_EVERY_DAY:
            values.put("year", new Integer(-1));
            values.put("month", new Integer(-1));
            values.put("week", new Integer(-1));
            values.put("day", new Integer(-1));
            values.put("hour", new Integer(mTimePicker.getCurrentHour().intValue()));
            values.put("minute", new Integer(mTimePicker.getCurrentMinute().intValue()));
            values.put("second", new Integer(0));
            break;
        case SCHEDULE_CIRCLE_EVERY_WEEK:
            values.put("year", new Integer(-1));
            values.put("month", new Integer(-1));
            // Weekly is the only mode that fills week, using getSeleteWeekDay.
            values.put("week", new Integer(getSeleteWeekDay()));
            values.put("day", new Integer(-1));
            values.put("hour", new Integer(mTimePicker.getCurrentHour().intValue()));
            values.put("minute", new Integer(mTimePicker.getCurrentMinute().intValue()));
            values.put("second", new Integer(0));
            break;
        case SCHEDULE_CIRCLE_EVERY_MONTH:
            values.put("year", new Integer(-1));
            values.put("month", new Integer(-1));
            values.put("week", new Integer(-1));
            values.put("day", new Integer(mDatePicker.getDayOfMonth()));
            values.put("hour", new Integer(mTimePicker.getCurrentHour().intValue()));
            values.put("minute", new Integer(mTimePicker.getCurrentMinute().intValue()));
            values.put("second", new Integer(0));
            break;
        case SCHEDULE_CIRCLE_EVERY_YEAR:
            values.put("year", new Integer(-1));
            values.put("month", new Integer(mDatePicker.getMonth()));
            values.put("week", new Integer(-1));
            values.put("day", new Integer(mDatePicker.getDayOfMonth()));
            values.put("hour", new Integer(mTimePicker.getCurrentHour().intValue()));
            values.put("minute", new Integer(mTimePicker.getCurrentMinute().intValue()));
            values.put("second", new Integer(0));
            break;
        }
        return;
    }
    
    private int getSeleteWeekDay() {
        return 0;
    }
    
    public static Intent createIntent(Context context, long SchSmsId) {
        Intent intent = new Intent(context, ComposeSchSmsActivity.class);

        // The id is attached only when positive; otherwise initialize reads the default 0 and
        // opens a blank form.
        if (SchSmsId > 0) {
            intent.putExtra("schsms_id", SchSmsId);
        }

        return intent;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no loaded schedule, saving state stores the committed id, or 0 before the first commit.
        if (mScheduledSms != null) {
            outState.putLong("schedule_sms_id", mScheduledSms.getSchSmsId());
        } else {
            outState.putLong("schedule_sms_id", mSchSmsId);
        }
    }
}
