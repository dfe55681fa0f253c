/*
 * Splits a flat list of emoji items into pager pages, each page a GridView holding one fixed-size
 * slice of the list. setGridViewDatas picks the slice size from the current orientation and builds
 * every page at once. After that, the pager only attaches and detaches those prebuilt grids. Each
 * grid has its own MyGridViewAdapter, which shows an item as an image when it has an "icon"
 * resource id and as text otherwise. A tap on a cell reports the item's "text" and "key" together
 * with its position on that page.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionPageAdapter extends PagerAdapter{

    List<Map<String, ?>> mMyDatas;
    /**
     * Prebuilt pages in page order; its size is the page count reported to the pager.
     */
    private List<GridView> pageViewGroup;
    private Context mContext;
    private gridViewOnItemClick mOnItemClickListener = null;
    private boolean isAndroidEmoji = false;
    
    // items per page, depends on orientation
    private int mPagerViewsCount = 12;
    private String Tag = "ExpressionPageAdapter";

    public interface gridViewOnItemClick {
        void expressionViewItemClick(String expression, int position, String page);
    }

    public ExpressionPageAdapter(Context context) {
        mContext = context;
    }

    private boolean isOrientationLandscape() {
        int mOrientation = mContext.getResources().getConfiguration().orientation;
        Log.d("emo_dbg", "orientation = " + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }
    public void setOnItemClickListener(gridViewOnItemClick l) {
        mOnItemClickListener = l;
    }

    /**
     * Replaces all pages. The page size is read from the orientation at this moment, 12 in
     * landscape and 18 in portrait, so rotating later keeps the old size until the next call. The
     * panel reattaches this adapter to the pager after each call so that the new pages are shown.
     */
    public void setGridViewDatas(List<Map<String, ?>> myDatas, boolean isAndroid) {
        isAndroidEmoji = isAndroid;
        if (pageViewGroup != null) {
            pageViewGroup.clear();
        }
        mMyDatas = myDatas;
        pageViewGroup = new ArrayList<GridView>();
        if (isOrientationLandscape()) {
            mPagerViewsCount = 12;
        } else {
            mPagerViewsCount = 18;
        }
        initGridView();
    }

    /**
     * Builds ceil(size / page size) pages. For 30 items at 18 per page that is (30 + 17) / 18 = 2,
     * and an empty list gives 0 pages.
     */
    private void initGridView() {
        if (mMyDatas == null) {
            return;
        }
        final List<Map<String, ?>> MyDatas = mMyDatas;
        int pageCount = (MyDatas.size() + mPagerViewsCount - 1) / mPagerViewsCount;
        for (int i = 0; i < pageCount ; i++)
        {
            GridView mGridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.expression_gridview, null);
            mGridView.setEnabled(true);
            List<Map<String, ?>> ItemDatas = initChildGridViewData(i, MyDatas);
            final MyGridViewAdapter myAdapter = new MyGridViewAdapter(mContext, ItemDatas, mGridView);
            mGridView.setAdapter(myAdapter);
            // The listener field is read when the tap happens, so it can be set after the pages
            // are built, as long as it is set before the first tap.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> imageHashMap = (HashMap<String, Object>) myAdapter.getItem(position);
                    String str = (String) imageHashMap.get("text");
                    String keyString = (String) imageHashMap.get("key");
                    mOnItemClickListener.expressionViewItemClick(str, position, keyString);
                }
            });

            pageViewGroup.add(mGridView);

        }
    }

    /**
     * Copies items starting at i times the page size and stops after the list's last item, so only
     * the last page can be short. With 30 items at 18 per page, page 1 starts at 18 and breaks
     * after index 29, which gives 12 items.
     */
    private List<Map<String, ?>> initChildGridViewData(int i, List<Map<String, ?>> MyDatas) {
        List<Map<String, ?>> childDatas = new ArrayList <Map<String, ?>>();
        int firtCount = 0;
        if (i == 0)//first page
            firtCount = 0;
        else
            firtCount = i * mPagerViewsCount;
        int DataCount = MyDatas.size();
        for (int j = 0; j < mPagerViewsCount; j++) {
            Log.d(Tag, "initChildGridViewData i = " + j);
            int childcount = firtCount + j;
            childDatas.add(MyDatas.get(childcount));
            if (childcount >= DataCount - 1)
                break;
        }
        return childDatas;
    }

    public int getCount()
    {
        // Counts built pages, not items; it is 0 before any data is set.
        return pageViewGroup != null ? pageViewGroup.size() : 0;
    }

    public boolean isViewFromObject(View view, Object object)
    {
        // Each page object is the GridView itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Text smiley pages are never removed from the pager here. For image pages the view is
     * detached and its cached bitmaps are released. The page object passed in is used, so pages
     * from before a data reset are still released.
     */
    public void destroyItem(View v, int position, Object obj) {
        if (!isAndroidEmoji) {
            ((android.support.v4.view.ViewPager) v).removeView((View) obj);
            MyGridViewAdapter gridViewAdapter = (MyGridViewAdapter) ((GridView) obj).getAdapter();
            gridViewAdapter.recycleDrawableCaches();
        }
    }

    /**
     * Attaches the prebuilt grid for this position; grids are built only in setGridViewDatas,
     * never here.
     */
    public Object instantiateItem(View v, int position) {
        ((android.support.v4.view.ViewPager) v).addView(pageViewGroup.get(position));
        return pageViewGroup.get(position);
    }

    public class MyGridViewAdapter extends BaseAdapter {
        private Context mContext;
        public AsyncImageLoader asyncImageLoader;
        public List<Map<String, ?>> mDatas;
        private GridView mGridView;

        public MyGridViewAdapter(Context context, List<Map<String, ?>> ItemDatas, GridView gridView) {
            mContext = context;
            mDatas = ItemDatas;
            mGridView = gridView;
            // The loader is one shared instance, and each page adapter initialises it again with
            // its own context.
            asyncImageLoader = AsyncImageLoader.getInstance();
            asyncImageLoader.init(mContext);
        }

        public void recycleDrawableCaches() {
            asyncImageLoader.setRecycleDatas(mDatas);
            asyncImageLoader.recycleDrawableCaches();
        }

        public int getCount() {
            return mDatas.size();
        }

        public Object getItem(int position)
        {
            return mDatas.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Because convertView may be reused, each branch sets both views' visibility, and the
         * image branch always sets the bitmap, so a reused cell never shows the previous item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.singleexpression, null);
            }
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
            TextView textView = (TextView) rowView.findViewById(R.id.text);

            @SuppressWarnings("unchecked")
            HashMap<String, Object> imageIDHashMap = (HashMap<String, Object>) getItem(position);

            if (imageIDHashMap.get("icon") != null) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                int imageID = (Integer) imageIDHashMap.get("icon");
                // the tag lets the async callback find this view again
                imageView.setTag(imageID);
                // The callback finds the cell again by its id tag within this grid. If that cell
                // has since been reused for another id, no view matches and the bitmap is dropped.
                // A recycled bitmap is cleared instead of drawn, because Android cannot draw a
                // recycled bitmap.
                Bitmap cache = asyncImageLoader.loadDrawable(imageID, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Bitmap imageDrawable, int imageID) {
                        Log.d("emo_dbg", "imageID = " + imageID);
                        ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageID);
                        if (imageViewByTag != null) {
                            if (!imageDrawable.isRecycled()) {
                                imageViewByTag.setImageBitmap(imageDrawable);
                            } else {
                                imageViewByTag.setImageBitmap(null);
                            }
                        }
                    }
                });
                // A usable cached bitmap is shown at once; a missing or recycled one leaves the
                // cell blank.
                if (cache != null) {
                    if (!cache.isRecycled()) {
                        imageView.setImageBitmap(cache);
                    } else {
                        imageView.setImageBitmap(null);
                    }
                } else {
                    imageView.setImageBitmap(null);
                }

            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                String name = (String) imageIDHashMap.get("text");
                textView.setText(name);

            }
            return rowView;
        }
    }
}
