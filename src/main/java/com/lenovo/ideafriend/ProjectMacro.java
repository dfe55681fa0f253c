/*
 * Groups integer switches by area; every defined value is 0, and the Contacts and FourInOne groups
 * define none.
 */
package com.lenovo.ideafriend;

public final class ProjectMacro {
	private static final String LOG_CLASS_NAME = "ProjectMacro";
	
	/**
	 * These inner-class constants are package-private compile-time values.
	 */
	class Global{
		static final int GLOBAL_MACRO_DIRECT_TO_INTERNAL_ACTIVITY = 0;
		static final int GLOBAL_MACRO_BACKGROUND_GET_LISTVIEWITEM_DATA = 0;
	}

	class Mms{
		static final int MMS_MACRO_MODIFY_MESSAGE_DATA_QUERY_MECHANISM = 0;
		static final int MMS_MACRO_MODIFY_CONTACT_DATA_QUERY_MECHANISM = 0;
	}
	
	class Contacts {
		
	}
	class FourInOne {
		
	}
}
