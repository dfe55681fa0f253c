/*
 * Holds only an empty nested ActionType class.
 */
package com.lenovo.ideafriend.call.calllog;

public class NumberChooseDialog{
    public static class ActionType{
    }
}
