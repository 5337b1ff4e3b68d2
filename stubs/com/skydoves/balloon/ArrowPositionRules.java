package com.skydoves.balloon;

/** Stand-in for Balloon's ArrowPositionRules (com.github.skydoves:balloon, not served). */
public enum ArrowPositionRules {
    ALIGN_BALLOON, ALIGN_ANCHOR
}
