/*
 * Plain mutable record holding two long identifiers, mId and mAltId.
 */
package com.prirara.chat.sms.domain.entities.persistance.mixeddb;

public class RcsGroup {

    public long mId;

    public long mAltId;
}
