/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.prirara.chat.sms.dashboard.event.model;

public class EventResponse {

}
