package com.skydoves.balloon;

/** Stand-in for Balloon's ArrowOrientation (com.github.skydoves:balloon, not served). */
public enum ArrowOrientation {
    BOTTOM, TOP, START, END
}
