package com.lenovo.ideafriend.base.activity;

import android.view.View;

/**
 * Contract for an Activity helper that owns a custom action bar with a title, subtitle, up arrow
 * and six image slots.
 */
public interface IdeafriendBaseInterface {
    
    /**
     * True when a theme change is pending and should be applied on the next resume.
     */
    public boolean getThemeChangeValue();
    
    public void setThemeChangeValue(boolean bHasThemeChanged);
    
    
    /**
     * set the option to display actionbar
     * 
     * @Title: setDisplayOption
     * @param option
     * @param bRefresh
     */
    public void setDisplayOption(int option, boolean bRefresh);
    
    /**
     * if you use custom actionbar setActionBarTitle method to set title
     * 
     * @Title: setActionBarTitle
     * @param text
     */
    public void setActionBarTitle(CharSequence text);
    
    /**
     * These setters do nothing while the matching title or subtitle view is not yet bound.
     */
    public void setActionBarTitle(int resId);
    
    public void setActionBarSubTitle(CharSequence text);
    
    public void setActionBarSubTitle(int resId);
    
    /**
     * set the view display in the actionbar
     * @param imageId resource id of the image
     * @param imageName theme name of the image
     * @param slot 0-5
     */
    public View setActionBarButton(int imageId, String imageName, int slot);
    
    /**
     * get the view in the actionbar
     * 
     * @Title: getActionBarButton
     * 
     * @param slot 0-5
     */
    public View getActionBarButton(int slot);
    
    /**
     *  get the view of actionbar
     * 
     * @Title: getActionBarView
     * @param bSpinner
     */
    public View getActionBarView(boolean bSpinner);
    
    /**
     * get the layout the title locate in
     * 
     * @Title: getActionBarTitleLayout
     */
    public View getActionBarTitleLayout();
    
}
