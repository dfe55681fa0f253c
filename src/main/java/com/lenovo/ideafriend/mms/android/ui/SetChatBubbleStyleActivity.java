/*
 * Lets the user pick one of the bubble styles in STYLES from a grid and saves the chosen index
 * through MessageUtils.setBubbleStyle. The starting index comes from saved state after recreation,
 * otherwise from MessageUtils.getSelectedBubbleStyle. Grid clicks update mCheckedPosition and the
 * adapter together. The apply button stores the index, returns RESULT_OK and finishes.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class SetChatBubbleStyleActivity extends LenovoReaperActivity implements View.OnClickListener {

    public static final String KEY_CHECKED_POS = "checked_bubble_pos";
    /**
     * The index in this array is the stored bubble style value, so reordering it changes what
     * saved settings mean.
     */
    public static final int[] STYLES = new int[] {
            R.drawable.bubble_style_default,
            R.drawable.bubble_style_1};

    private GridView mGridView;
    private BubbleStyleAdapter mAdapter;
    private Button mApplyButton;
    private int mCheckedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_chat_bubble_style);
        mGridView = (GridView) findViewById(R.id.bubble_grid);
        mApplyButton = (Button) findViewById(R.id.apply_bubble);
        mApplyButton.setOnClickListener(this);
        mAdapter = new BubbleStyleAdapter(this, STYLES);

        if (savedInstanceState != null) {
            mCheckedPosition = savedInstanceState.getInt(KEY_CHECKED_POS);
        } else {
            mCheckedPosition = MessageUtils.getSelectedBubbleStyle(this);
            // Only values above STYLES.length are reset: with two styles, a stored 3 becomes 0.
            if (mCheckedPosition > STYLES.length) {
                mCheckedPosition = 0;
            }
        }

        mAdapter.setCheckedPosition(mCheckedPosition);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
                // Unlike the background grid, every click redraws, even one on the already checked
                // cell.
                mCheckedPosition = pos;
                mAdapter.setCheckedPosition(mCheckedPosition);
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CHECKED_POS, mCheckedPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Saves the grid index rather than the drawable id; STYLES maps the index back to a
        // drawable.
        MessageUtils.setBubbleStyle(this, mCheckedPosition);
        Toast.makeText(this, R.string.apply_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    class BubbleStyleAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        private int[] mStyles;
        private int mCheckedPos;
        int mPrevImgHeight = -1;

        /**
         * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
         */
        public int dp2px(Context context, int dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int)(dp * density + 0.5f);
        }
        public BubbleStyleAdapter(Context context, int[] styles) {
            mInflater = LayoutInflater.from(context);
            mStyles = styles;
        }

        public void setCheckedPosition(int pos) {
            mCheckedPos = pos;
        }

        @Override
        public int getCount() {
            return mStyles.length;
        }

        /**
         * getItem and getItemId return placeholders, so clicks are handled by position alone.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView and its ViewHolder tag to skip repeated view lookups. Because views
         * are recycled, the check mark must be set visible or gone on every call.
         */
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bubble_style_item, null);
                viewHolder = new ViewHolder();
                viewHolder.bubbleStylePreview = (ImageView) convertView.findViewById(R.id.bubble_style_preview);
                viewHolder.checkedState = (ImageView) convertView.findViewById(R.id.bubble_check_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bubbleStylePreview.setImageResource(mStyles[pos]);
            if (mCheckedPos == pos) {
                viewHolder.checkedState.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkedState.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    /**
     * Caches the preview and check-mark views of one grid cell.
     */
    public class ViewHolder {
        ImageView bubbleStylePreview;
        ImageView checkedState;
    }

}
