/*
 * Contract for a switchable about screen: one-time setup, list display and back handling.
 */
package com.lenovo.lenovoabout.ui.screen;

public interface AboutScreen {
    public void onCreate();

    public void displayList(int index);

    /**
     * 如果已经做了处理，返回true. 否则返回false.
     */
    public boolean onBackPressed();
}
