/*
 * Mutable holder of three public fields, read and written directly.
 */
package com.prirara.chat.sms.domain.entities;

public class VerifyCheckResult {
    public boolean shouldShowPrivacyAlert;
    public boolean manuallyEntered;
    public String phoneNumber;
}
