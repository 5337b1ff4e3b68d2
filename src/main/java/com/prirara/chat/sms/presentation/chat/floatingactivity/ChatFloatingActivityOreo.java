/*
 * Subclass of ChatFloatingActivity that adds no fields or methods.
 */
package com.prirara.chat.sms.presentation.chat.floatingactivity;

public class ChatFloatingActivityOreo extends ChatFloatingActivity {
}
