/*
 * Static helper that stores a VerifyCodeController in a ValidateService's verificationClient
 * field.
 */
package com.prirara.chat.sms.domain.services;

import verification.VerifyCodeController;

public abstract class ValidateServiceSetters {
    public static void setValidator(ValidateService target, VerifyCodeController validator) {
        target.verificationClient = validator;
    }

}
