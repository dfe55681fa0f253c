/*
 * A titled vertical group of CombineCheckBox rows inflated from combine_view; clicks on the boxes'
 * inner checkboxes keep only the box whose tag matches checked. All child views go into
 * groupLayout, and the index-based accessors skip its first two children, so they expect the
 * checkboxes to start at child 2. The view registers itself as the click listener for each box's
 * inner checkbox. On a click it checks the box whose tag equals the clicked view's tag and
 * unchecks the rest. It can also append a photo strip and keep its inner layout for later use.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.List;

public class CombineView extends LinearLayout implements View.OnClickListener {
	
	private TextView tvTitle;
	private CombineCheckBox combineCheckbox;
	/**
	 * Stored for callers only; this view never reads it. The constants give the expected values.
	 */
	private int choiceType = 0;
	private View rootView;
	public static final int CHOICE_TYPE_SINGLE = 1;
	public static final int CHOICE_TYPE_MULIT = 2;
	public LinearLayout groupLayout;
	/**
	 * A value set by callers; it is not derived from the children of groupLayout.
	 */
	private int checkBoxCount = 0;
	private LinearLayout photosLayout = null;
	private List<CombineCheckBox> combineCheckboxs;
	private List<CombineCheckBox> selectedBox;
	private Context mContext = null;

	private TextView mSelectType;

	/**
	 * This constructor inflates nothing, so groupLayout and both lists stay null; only the XML
	 * constructor builds the layout.
	 */
	public CombineView(Context context) {
		super(context);
	}
	
	public CombineView(Context context, AttributeSet attrs) {
		super (context, attrs);
		mContext = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.combine_view, this);
		if(rootView!=null){
			tvTitle=(TextView) rootView.findViewById(R.id.tv_type);
			mSelectType = (TextView)rootView.findViewById(R.id.select_type);
			groupLayout=(LinearLayout) rootView.findViewById(R.id.rootlayout);
		}
		combineCheckboxs = new ArrayList<CombineCheckBox>();
		selectedBox = new ArrayList<CombineCheckBox>();
    }

	public void addChildView(CombineCheckBox combineCheckBox) {
		groupLayout.addView(combineCheckBox);
	}
	
	public int getPhoneNumOrEmailChildViewCount() {
		return groupLayout != null ? groupLayout.getChildCount() : 0;
	}
	
	public CombineCheckBox getPhoneNumOrEmailChildView(int i) {
	    return groupLayout != null ? (CombineCheckBox)groupLayout.getChildAt(i) : null;
	}
	
	public void setTitle(CharSequence title) {
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}
	
	public void setSelectType(CharSequence title) {
		if(mSelectType!=null){
			mSelectType.setText(title);
		}
	}
	
	public void setChoiceType(int choiceType) {
		this.choiceType=choiceType;
	}
	
	public int getChoiceType(){
		return this.choiceType;
	}
	
	public CombineCheckBox getCheckboxByIndex(int index){
		// Checkbox index 0 maps to child 2 of groupLayout. The result is also kept in
		// combineCheckbox.
		combineCheckbox=(CombineCheckBox) groupLayout.getChildAt(index+2);
		return combineCheckbox;
	}
	
	public List<CombineCheckBox> getSelectedCheckboxs(){
		// The same list instance is cleared and refilled on each call, so a list returned earlier
		// changes with the next call.
		selectedBox.clear();
		for(int i=0;i<groupLayout.getChildCount()-2;i++){
			CombineCheckBox checkbox=(CombineCheckBox) groupLayout.getChildAt(i+2);
			if(checkbox.isChecked()){
				selectedBox.add(checkbox);
			}
		}
		return selectedBox;
	}
	
	public List<CombineCheckBox> getCheckboxs(){
		combineCheckboxs.clear();
		// For example, 5 children yield 3 checkboxes, children 2 to 4. The shared list is rebuilt
		// on every call.
		for(int i=0;i<groupLayout.getChildCount()-2;i++){
			CombineCheckBox checkbox=(CombineCheckBox) groupLayout.getChildAt(i+2);
			combineCheckboxs.add(checkbox);
		}
		return combineCheckboxs;
	}
	
	public void addChildCheckboxClickListener(CombineCheckBox[] checkboxs) {
		for (CombineCheckBox myCheckbox : checkboxs) {
			myCheckbox.getCheckBox().setOnClickListener(this);
		}
	}
	
	public void addChildCheckboxClickListener(CombineCheckBox combineCheckBox) {
		combineCheckBox.getCheckBox().setOnClickListener(this);
	}

	/**
	 * The box with the matching tag gets isChecked and every other box gets the opposite; passing
	 * false unchecks the match and checks all the others.
	 */
	public void updateSigleCheckedState(long tag,boolean isChecked){
		combineCheckboxs = getCheckboxs();

	    for (CombineCheckBox myCheckbox : combineCheckboxs) {
	        if (myCheckbox.getCheckboxTag() == tag) {
	            myCheckbox.setChecked(isChecked);
	        } else {
	            myCheckbox.setChecked(!isChecked);
	        }
	    }
	}

	@Override
	public void onClick(View v) {
	    combineCheckboxs = getCheckboxs();

	    for (CombineCheckBox myCheckbox : combineCheckboxs) {
	        // The clicked view's tag is unboxed to a long, so it must be a Long.
	        if (myCheckbox.getCheckboxTag() == (Long) v.getTag()) {
	            myCheckbox.setChecked(true);
	        } else {
	            myCheckbox.setChecked(false);
	        }
	    }
	}
	
	public void setCheckBoxCount(int count){
		checkBoxCount = count;
	}
	public int getCheckBoxCount(){
		return checkBoxCount;
	}

	public LinearLayout getPhotoLayout() {
		return photosLayout;
	}

	public LinearLayout initContactPhotoScrollView() {
		// Each call appends the inflated strip as the last child of groupLayout and replaces
		// photosLayout, which getPhotoLayout returns as null before the first call.
		View rootView = ((LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.combine_contact_photo_scroll_layout, null);
		
		photosLayout = (LinearLayout)rootView.findViewById(R.id.iconslayout);
		groupLayout.addView(rootView);
		return photosLayout;
	}
}
