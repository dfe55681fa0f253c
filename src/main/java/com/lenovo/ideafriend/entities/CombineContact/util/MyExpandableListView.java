/*
 * An ExpandableListView in which expanding group 0 or 1 through expandGroup collapses the other,
 * so only one stays open. The expanded group is tracked in mCurExpandGroup, which starts at group
 * 1.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView{
	
	private final int AUTO_MERGE_GROUP = 0;
	private final int MANUAL_MERGE_GROUP = 1;
	
	//当前展开的组：表示自动，手动合并列表
	private int mCurExpandGroup = MANUAL_MERGE_GROUP;

	public MyExpandableListView(Context context) {
		super(context);
	}
	
	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/* 
	 * 重写展开方法：互斥展开形式
	 * @see android.widget.ExpandableListView#expandGroup(int)
	 */
	@Override
	public boolean expandGroup(int groupPos) {
		// Any index other than 0, such as 2, collapses group 0. The current group is recorded
		// before the superclass call, whatever that call returns.
		if(groupPos != mCurExpandGroup){
			//收缩另外组
			collapseGroup(groupPos == AUTO_MERGE_GROUP ? MANUAL_MERGE_GROUP
			        : AUTO_MERGE_GROUP);
		}
		mCurExpandGroup = groupPos;
		
		return super.expandGroup(groupPos);
	}

}
