/*
 * Shows one recipient as a labelled item inside a LinearLayout, using the TextView that inflation
 * supplies. Callers pass a name, number and index to bind. The label shows the name, or else the
 * number, or else an unknown-recipient string. The size methods measure the shown text and the
 * delete icon bitmap for layout. bind and the size methods dereference the inflated TextView, so
 * onFinishInflate must have run first.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.theme.Theme_Utils;

public class RecipientsItem extends LinearLayout{
	private Context mContext;
	private TextView mRecipientName;
	private String mName = null;
	private String mNumber = null;
	private int recipientsItemId = -1;
	
	public RecipientsItem(Context context) {
		super(context);
		mContext = context;
	}
	
	public RecipientsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public RecipientsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Resolved only after inflation, so an item built without the layout leaves this null.
        mRecipientName = (TextView) findViewById(R.id.recipient_name);
        if (IdeafriendAdapterEx.THEME_SUPPORT) {
            Theme_Utils.setTextColor(mRecipientName,R.color.ideafriend_normal_color,"ideafriend_normal_color");
        }
    }
	
	public void bind(String name, String number, int index){
		 mName = name;
		 mNumber = number;
		 recipientsItemId = index;
		 // The raw values are stored even when empty, so getName returns what was passed, not the
		 // shown text. For example, name "" with number "555" shows "555" while getName returns
		 // "".
		 if (mName != null && !mName.isEmpty()) {
			 mRecipientName.setText(mName);
		 } else if(mNumber != null && !mNumber.isEmpty()){
			 mRecipientName.setText(mNumber);
		 } else {
			 mRecipientName.setText(mContext.getResources().getString(R.string.unknown_recipient));
		 }
	}
	
	public String getName(){
		return mName;
	}
	
	public String getNumber(){
		return mNumber;
	}
	
	public void setRecipitentId(int id){
		recipientsItemId = id;
	}
	
	public int getRecipitentId(){
		return recipientsItemId;
	}

    // Width of the label text plus the delete icon and a small padding.
    public int getItemWidth(){
        Paint paint = new Paint();
        // Measures with the label's own text size, so the width follows whatever text bind last
        // set.
        paint.setTextSize(mRecipientName.getTextSize());
        float strWidth = paint.measureText(mRecipientName.getText().toString());
		Bitmap myBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.recipients_delete_icon);
		int imgWidth = myBitmap.getWidth();
		// For example, a 30 px icon and 52.6 px of text give (int)92.6 = 92.
		return (int)(imgWidth + strWidth + 10);  
    }

    public int getItemHeight(){
		Bitmap myBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.recipients_delete_icon);
        // The height comes from the icon alone; the text height is not considered.
        return myBitmap.getHeight();
    }
}
