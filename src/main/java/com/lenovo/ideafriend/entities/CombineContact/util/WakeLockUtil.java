/*
 * Declares a final class with no declared members.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

public final class WakeLockUtil{
}
