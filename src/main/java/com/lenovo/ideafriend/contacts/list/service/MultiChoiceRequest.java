package com.lenovo.ideafriend.contacts.list.service;

/**
 * One contact of a batch job: where it lives (the phone, -1, or a SIM), its index on the SIM
 * (-1 for none), its contact id and its name for the progress notification.
 */
public class MultiChoiceRequest {
    public final int mIndicator;
    public final int mSimIndex;
    public final int mContactId;
    public final String mContactName;

    /**
     * The fields are final, so a request stays fixed once built and a job thread sees the values
     * set here.
     */
    public MultiChoiceRequest(int indicator, int simIndex, int contactId, String contactName) {
        mIndicator = indicator;
        mSimIndex = simIndex;
        mContactId = contactId;
        mContactName = contactName;
    }
}
