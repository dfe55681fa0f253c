/*
 * Declares an empty public class with no declared members.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

public class ContactPhotoProxy 
{
}
