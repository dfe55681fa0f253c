package com.lenovo.ideafriend.contacts.list;

/** The contacts tab of the SMS recipients picker when only phone numbers are wanted. */
public class MultiPhoneNumbersPickerFragment extends DataKindPickerBaseFragment {
    @Override
    protected ContactEntryListAdapter createListAdapter() {
        final MultiPhoneAndEmailsPickerAdapter adapter =
                new MultiPhoneAndEmailsPickerAdapter(getActivity(), getListView());
        // The loader's selection then holds only the phone MIME type, with no e-mail.
        adapter.setPhoneNumbersOnly(true);
        return adapter;
    }
}
