/*
 * Helpers for contact merging: phone numbers are normalized to bare strings before they are
 * compared, and name, address and organization rows in Data are flattened into single strings
 * built from their trimmed columns. All methods are static and keep no state.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 合并联系人工具类
 */

public class MergeContactUtil {

	/**
	 * 去掉+86 ，空格，-
	 */
	public static boolean equalsPhoneNumber(String pastPhone, String currentPhone){
		boolean pbEquals = false;
		
		// An empty or null first number ends the check early, so two empty numbers never count as
		// equal; for example, "+86 123-456" matches "123456".
		pastPhone = buildPhoneNumber(pastPhone);
		if(!TextUtils.isEmpty(pastPhone)){
			currentPhone = buildPhoneNumber(currentPhone);
			pbEquals = !TextUtils.isEmpty(currentPhone) && pastPhone.equals(currentPhone);
		}
		
		return pbEquals;
	}
	
	public static String buildPhoneNumber(String phone){
		String tmpPhone = phone;
		if(!TextUtils.isEmpty(tmpPhone)){
			
			// Only a leading "+86" is dropped, so " +86 1" keeps its prefix and becomes "+861".
			if(tmpPhone.startsWith("+86")){
				tmpPhone =  tmpPhone.substring(3);
			}

			//去掉空格，-
			tmpPhone = tmpPhone.replaceAll(" ", "");
			tmpPhone = tmpPhone.replaceAll("-", ""); 
		}
		
		return tmpPhone;
	}

	/**
	 * Matches one character in the range U+4E00 to U+9FA5.
	 */
	private static Pattern ZH_PATTERN = Pattern.compile("[\u4E00-\u9FA5]"); 
	public static String getContactName(Data pData){
		
		// A non-empty data1 is returned as is.
		if(!TextUtils.isEmpty(pData.data1)){
			return pData.data1;
		}


        String data2 = ( pData.data2 == null ? "" : pData.data2.trim());
        String data3 = ( pData.data3 == null ? "" : pData.data3.trim());
        String data4 = ( pData.data4 == null ? "" : pData.data4.trim());
        String data5 = ( pData.data5 == null ? "" : pData.data5.trim());
        String data6 = ( pData.data6 == null ? "" : pData.data6.trim());

        String allName = (data2.trim() + data3 + data4
                + data5 + data6);
        String name;
        Matcher match = ZH_PATTERN.matcher(allName);
        // Without such a character the parts join as data2, data5, data3, and otherwise as data3,
        // data5, data2, with no separator; data4 and data6 only affect the detection.
        if(!match.find()){
            name = data2 + data5 + data3;
        } else {
            name = data3 + data5 + data2;
        }

        return name;

	}
	
	/**
	 * Joins trimmed data4 to data10 with no separators, and null columns count as empty.
	 */
	public static String getAddress(Data pData){
		String street = (pData.data4 == null ? "" : pData.data4.trim());
		String pobox = (pData.data5 == null ? "" : pData.data5.trim());
		String neightborhood = (pData.data6 == null ? "" : pData.data6.trim());
        String city = (pData.data7 == null ? "" : pData.data7.trim());
        String state = (pData.data8 == null ? "" : pData.data8.trim());
        String zip = (pData.data9 == null ? "" : pData.data9.trim());
		String address = (pData.data10 == null ? "" : pData.data10.trim());
		
        return (street + pobox + neightborhood + city + state + zip + address);
	}
	
	
	public static String getOrganization(Data pData){
		String company = (pData.data1 == null ? "" : pData.data1.trim());
		String department = (pData.data4 == null ? "" : pData.data4.trim());

        return ( company + department);
        
	}

    /**
     * Returns null when the column lookup throws, when the key is absent (index -1), or when
     * getLong throws.
     */
    public static Long getLongFromCursor(Cursor cursor, String key) {
        int index;
        try {
            index = cursor.getColumnIndex(key);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        if (index == -1) {
            return null;
        }

        Long val = null;

        try {
            val = cursor.getLong(index);
        } catch (Exception e) {
        }
        return val;
    }
}
