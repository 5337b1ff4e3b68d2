/*
 * Checked exception that carries two contact arrays, one local and one remote, for the catcher to
 * compare.
 */
package com.prirara.chat.sms.common;

public class ContactConflictException extends Exception {

    private String[] localContacts;
    private String[] remoteContacts;

    /**
     * Both arrays are kept as given, not copied, and the getters return those same arrays.
     */
    public ContactConflictException(String[] localContacts, String[] remoteContacts) {
        super();
        this.localContacts = localContacts;
        this.remoteContacts = remoteContacts;
    }

    public String[] getRemoteContacts() {
        return remoteContacts;
    }

    public String[] getLocalContacts() {
        return localContacts;
    }
}
