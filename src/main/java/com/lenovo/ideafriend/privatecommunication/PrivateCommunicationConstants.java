/*
 * Declares an empty public class with no constants or other members.
 */
package com.lenovo.ideafriend.privatecommunication;

public class PrivateCommunicationConstants {
}
