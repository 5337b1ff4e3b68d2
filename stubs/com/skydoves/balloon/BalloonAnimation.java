package com.skydoves.balloon;

/** Stand-in for Balloon's BalloonAnimation (com.github.skydoves:balloon, not served). */
public enum BalloonAnimation {
    NONE, FADE
}
