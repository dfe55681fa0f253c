/*
 * Compound row used in manual merging: a checkbox, a phone-number text and an extra text. A tap on
 * the check group toggles or sets the checkbox depending on the type string given to the
 * constructor. setChecked updates the box and then calls onCheckedChanged, which only redraws the
 * number text. The checkbox tag and mRawContactId each hold a raw contact id and are set and read
 * independently.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class CombineCheckBox extends RelativeLayout implements View.OnClickListener{
	private CheckBox checkBox;
	private TextView extraTextView;
	private TextView phoneTextView;
	private RelativeLayout mGroup;
	/**
	 * "NAME" makes taps select-only, any other non-null type toggles, and null makes onClick do
	 * nothing.
	 */
	private String mType = null;
	private ColorStateList selColord = null;
	private ColorStateList unselColord = null;
	/**
	 * Stays -1 until setRawContactId is called.
	 */
	private long mRawContactId = -1;
	
	public CombineCheckBox(Context context, String type) {
		super(context);
		mType = type;
		LayoutInflater	inflater =	LayoutInflater.from(context);
		inflater.inflate(R.layout.combine_checkbox, this);
		phoneTextView = (TextView) this.findViewById(R.id.phonenum);
		extraTextView = (TextView) this.findViewById(R.id.extra);
		mGroup = (RelativeLayout) this.findViewById(R.id.check_group);
		mGroup.setOnClickListener(this);
		checkBox = (CheckBox) this.findViewById(R.id.cb);
		selColord = context.getResources().getColorStateList(R.color.combine_manual_normal_text_color);
		unselColord = context.getResources().getColorStateList(R.color.combine_manual_title_sub_text_color);
		
	}

	/**
	 * Inflates no layout and leaves mType null, so onClick does nothing for rows built this way.
	 */
	public CombineCheckBox(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Empty override: calls to setClickable have no effect on this view.
	 */
	@Override
	public void setClickable(boolean clickable) {
		
	}

	

	public void setExtra(String extra) {
		extraTextView.setText(extra);
	}

	public void setText(String text) {
		phoneTextView.setText(text);
	}
	
	public String getText(){
		return phoneTextView.getText().toString();
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
		onCheckedChanged(checked);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setExtraVisibility(boolean visible) {
		// INVISIBLE keeps the extra text's space in the layout, unlike GONE.
		extraTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public CheckBox getCheckBox(){
		return checkBox;
	}

	public void onCheckedChanged(boolean isChecked) {
		phoneTextView.invalidate();
	}
	public void setCheckBoxVisibility(int vis){
		checkBox.setVisibility(vis);
	}
	
	public void setExtraAttr(Context context){
		
		extraTextView.setTextColor(Color.BLACK);
		extraTextView.setTextSize(16);
		// Fresh params carry no RelativeLayout rules, so any placement the XML gave the extra text
		// is replaced by a plain 30dp left margin; the text also becomes black at 16sp.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.setMargins(dip2px(context,30), 0, 0, 0);
		extraTextView.setLayoutParams(param);
		
	}
	
	/**
	 * Rounds to the nearest pixel: at density 2.0, 30dp gives 30 * 2 + 0.5 = 60.5, cast down to
	 * 60.
	 */
	public int dip2px(Context context, float dpValue) 
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// a NAME box can only be selected, not cleared; other types toggle
	public void onClick(View v) {
		if(mType != null){
				boolean bChecked = isChecked();
				if("NAME".equals(mType))
				{
					if(!bChecked)
					{
						// mContext is the View's own context; for an unchecked NAME box it is cast
						// to ManualMergeActivity and told through selectNameChanged before the box
						// becomes checked.
						if(mContext!=null)
						{
							((ManualMergeActivity)mContext).selectNameChanged(v);
						}
						setChecked(true);
					}
				}else
				{
					setChecked(!bChecked);
				}

		}
	}

	public void setChecboxTag(long rawContactId)
	{
		checkBox.setTag(rawContactId);
	}
	
	/**
	 * Unboxes the tag, so setChecboxTag must have been called first; a null tag throws
	 * NullPointerException.
	 */
	public long getCheckboxTag()
	{
		return (Long)checkBox.getTag();
	}
	
	public void setRawContactId(long rawContactId){
		mRawContactId = rawContactId;
	}
	
	public long getRawContactId(){
		return mRawContactId;
	}
}
