/*
 * Holds one person's contact details as four public string fields.
 */
package com.lenovo.feedback.bean;

public class ContactsBean {

	public String name;
	public String phone;
	public String email;
	public String qq;

}
