package com.lenovo.ideafriend.contacts.model;

/**
 * Description of one kind of data row (a mimetype) that an {@link AccountType} holds: which
 * column carries its type, and how its header and body text are made for display.
 */
public final class DataKind {
    public String mimeType;
    public int titleRes;
    public int iconAltRes;
    public int weight;
    public boolean editable;
    /**
     * Null for kinds whose rows have no type, such as names and notes.
     */
    public String typeColumn;
    public int typeOverallMax;
    public AccountType.StringInflater actionHeader;
    public AccountType.StringInflater actionAltHeader;
    public AccountType.StringInflater actionBody;

    public DataKind(String mimeType, int titleRes, int weight, boolean editable) {
        this.mimeType = mimeType;
        this.titleRes = titleRes;
        this.weight = weight;
        this.editable = editable;
        // Every kind starts with -1 here; typeColumn and the inflaters stay null until the account
        // type sets them.
        this.typeOverallMax = -1;
    }

    @Override
    public String toString() {
        return "DataKind: mimeType=" + mimeType + " titleRes=" + titleRes + " weight=" + weight
                + " editable=" + editable + " typeColumn=" + typeColumn;
    }
}
