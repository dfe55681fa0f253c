/*
 * Shows the RecommentFriend list from the user model in a ListView where the user checks entries.
 * The right button saves the checked entries through the register-person model's
 * saveRecommentFriend and closes. The left button only closes. A null or empty list closes the
 * activity at once.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.lenovoim.form.adapter.RecommentFriendAdapter;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.bean.RecommentFriend;

import java.util.ArrayList;
import java.util.List;

public class RecommentFriendDialog extends Activity {

	
	private ListView mListView;
	RecommentFriendAdapter mAdapter = null;
	List<RecommentFriend> mFriends = null;
	private Button mBtnLeft;
	private Button mBtnRight;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFriends = getUserModel().getRecommentFriend();
		setContentView(R.layout.im_dialog_recomment);
		mListView = (ListView) findViewById(R.id.im_recomment_list);
		mBtnLeft = (Button) findViewById(R.id.dialog_btn_left);
		mBtnRight = (Button) findViewById(R.id.dialog_btn_right);
		// The adapter and button listeners are set only when there are entries to show; otherwise
		// finish() runs before the screen can be used.
		if (mFriends != null && mFriends.size() > 0) {
			mAdapter = new RecommentFriendAdapter(this, mFriends);
			mListView.setAdapter(mAdapter);
			mBtnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			mBtnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mAdapter != null) {
						List<Boolean> checks = mAdapter.getChecks();
						List<RecommentFriend> acceptFriends = new ArrayList<RecommentFriend>();
						// Check flags are read by the same index as mFriends, so the adapter must
						// hold one flag per friend; flags [true, false, true] keep friends 0 and
						// 2.
						for (int i = 0; i < mFriends.size(); i++) {
							boolean check = checks.get(i);
							if (check) {
								acceptFriends.add(mFriends.get(i));
							}
						}						
						// acceptFriends is never null here, so the save runs even with an empty
						// list when nothing was checked.
						if (acceptFriends != null) {
							ModelFactory.getRegisterPersonModel(RecommentFriendDialog.this).saveRecommentFriend(acceptFriends);
						}
						finish();
					}
				}
			});
		} else {
			finish();
		}
	}
	
	
	
    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    private UserModel getUserModel() {
        return ModelFactory.getUserModel(this);
    }

}
