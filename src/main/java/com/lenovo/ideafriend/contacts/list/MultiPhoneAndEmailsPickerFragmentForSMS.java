package com.lenovo.ideafriend.contacts.list;

/** The contacts tab of the SMS recipients picker: phone numbers and e-mail addresses. */
public class MultiPhoneAndEmailsPickerFragmentForSMS extends DataKindPickerBaseFragment {
    @Override
    protected ContactEntryListAdapter createListAdapter() {
        // Phone numbers only is left off, so e-mail addresses are listed too.
        return new MultiPhoneAndEmailsPickerAdapter(getActivity(), getListView());
    }
}
