/*
 * Holds a name, a resource id and a visibility flag as one mutable record, with public fields that
 * callers may use directly or through the show accessors.
 */
package com.lenovo.ideafriend.contacts.quickcontact;

public class Icon4FuncMap {

    public String name;
    public int resId;
    public boolean show;

    /**
     * The two-argument form starts the entry hidden.
     */
    public Icon4FuncMap(String name, int resId) {
        super();
        this.name = name;
        this.resId = resId;
        this.show = false;
    }

    public Icon4FuncMap(String name, int resId, boolean show) {
        super();
        this.name = name;
        this.resId = resId;
        this.show = show;
    }

    public boolean isShow() {
        return this.show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        return "name:" + this.name + "(" + this.resId + ")" + " show?=" + this.show;
    }
}
