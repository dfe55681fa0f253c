/*
 * Declares an empty public interface with no methods or constants.
 */
package com.lenovo.ideafriend.mms.android.ui;

public interface ConversationMessageItemViewInterface {
}
