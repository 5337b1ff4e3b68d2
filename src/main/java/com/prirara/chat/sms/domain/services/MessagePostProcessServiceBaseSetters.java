/*
 * Static helpers that inject the message store, tile repository and location source into
 * MessagePostProcessServiceBase's fields.
 */
package com.prirara.chat.sms.domain.services;

import com.prirara.chat.sms.domain.entities.models.LocationModel;

import app.messaging2.MessageQueryTask;
import app.chat.tasks.SavedMessageQuery;

public abstract class MessagePostProcessServiceBaseSetters {
    public static void setMessageStore(MessagePostProcessServiceBase target, MessageQueryTask messageStore) {
        target.messageStore = messageStore;
    }

    public static void setMessageRepository(MessagePostProcessServiceBase target, SavedMessageQuery messageRepository) {
        target.messageRepository = messageRepository;
    }

    /**
     * The location may be left null, in which case fetchData requests tiles without waiting for a
     * location fix.
     */
    public static void setLocation(MessagePostProcessServiceBase target, LocationModel location) {
        target.location = location;
    }

}
