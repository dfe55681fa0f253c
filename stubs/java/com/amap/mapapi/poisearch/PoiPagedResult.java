package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 1.x map SDK's PoiPagedResult: the places a PoiSearch found, in pages of
 * PAGE_SIZE, numbered from 1.
 */
public class PoiPagedResult {
	public static final int PAGE_SIZE = 10;

	private final List<PoiItem> mItems;

	PoiPagedResult(List<PoiItem> items) {
		mItems = items;
	}

	public int getPageCount() {
		return (mItems.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	public List<PoiItem> getPage(int pageNumber) throws AMapException {
		if (pageNumber < 1 || pageNumber > Math.max(1, getPageCount())) {
			throw new AMapException("no page " + pageNumber);
		}
		int from = (pageNumber - 1) * PAGE_SIZE;
		int to = Math.min(mItems.size(), from + PAGE_SIZE);
		return new ArrayList<PoiItem>(mItems.subList(from, to));
	}
}
