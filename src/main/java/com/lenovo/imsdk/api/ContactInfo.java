/*
 * Holds one contact's id, display name and normalized phone numbers, as filled in by ContactApi.
 */
package com.lenovo.imsdk.api;

import java.util.ArrayList;

public class ContactInfo {
    public long id;
    public String name;
    public ArrayList<String> phones;
    
    /**
     * Joins id, name and each phone with underscores: id 7, "Ann", ["123","456"] gives
     * "7_Ann_123_456". Null or empty phones add nothing.
     */
    @Override
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append(id);
    	builder.append("_").append(name);
    	if(phones != null && phones.size() > 0) {
    		for(String phone : phones) {
    			builder.append("_").append(phone);
    		}
    	}
    	return builder.toString();
    }
    
}
