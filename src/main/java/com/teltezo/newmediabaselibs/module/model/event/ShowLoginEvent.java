/*
 * Event with no fields; the event type alone carries the message.
 */
package com.teltezo.newmediabaselibs.module.model.event;

public class ShowLoginEvent {
}
