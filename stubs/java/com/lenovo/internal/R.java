package com.lenovo.internal;

/**
 * Stand-in for the ROM's framework resource class (com.lenovo.internal.R): the names the app
 * uses, pointing at the app's own resources of the same names.
 */
public final class R {

    public static final class color {
        public static final int darktheme_primary_dark = com.lenovo.ideafriend.R.color.darktheme_primary_dark;
        public static final int darktheme_primary_darker = com.lenovo.ideafriend.R.color.darktheme_primary_darker;
    }

    public static final class string {
        public static final int cancel = com.lenovo.ideafriend.R.string.cancel;
        public static final int delete = com.lenovo.ideafriend.R.string.delete;
    }

    public static final class style {
        public static final int actionbar_style = com.lenovo.ideafriend.R.style.actionbar_style;
    }
}
