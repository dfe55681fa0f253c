/*
 * Holds the object and service URI lists parsed from a CO push message and formats them as
 * labelled text.
 */
package com.lenovo.ideafriend.mms.lenovo.pushparser.co;

import com.lenovo.ideafriend.mms.lenovo.pushparser.ParsedMessage;

import java.util.ArrayList;

public class CoMessage extends ParsedMessage {
    public static String TYPE = "CO";
    public ArrayList<String> objects;
    public ArrayList<String> services;

    public CoMessage(String type) {
	super(type);
    }

    @Override
    public String toString() {
	String basic = "Push Message Type:" + TYPE + "\n";
	// Both lists must be assigned before this runs, because calling toString on a null list throws
	// NullPointerException.
	return basic
		+ "\n" + "object-uri:" + objects.toString() + "\n"
		+ "service-uri:" + services.toString();
    }
}
