/*
 * Static helper that stores a PhoneVerificationController in a VerifyService's
 * verificationRequester field.
 */
package com.prirara.chat.sms.domain.services;

import verification.PhoneVerificationController;

public abstract class VerifyServiceSetters {
    public static void setVerifier(VerifyService target, PhoneVerificationController verifier) {
        target.verificationRequester = verifier;
    }

}
