/*
 * Terms screen whose layout and behaviour come from TermsForm, built with this activity as both
 * its context and its user-action handler; both setup hooks are empty.
 */
package com.lenovo.lenovoim;

import android.os.Bundle;

import com.lenovo.lenovoim.component.BaseActivity;
import com.lenovo.lenovoim.form.TermsForm;

public class TermsActivity extends BaseActivity<TermsForm> implements TermsForm.TermsUserAction {

    @Override
    public TermsForm newFormInstance() {
        return new TermsForm(this, this);
    }

    @Override
    public void prepareComplete(Bundle instate) {

    }

    @Override
    public void initBeforeSetView(Bundle instate) {

    }

}
