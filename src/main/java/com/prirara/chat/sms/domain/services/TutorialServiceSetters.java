/*
 * Static helpers that set a TutorialService's tutorialApi field from a SavedMessageQuery and its
 * location field from a LocationModel, one field per call.
 */
package com.prirara.chat.sms.domain.services;

import com.prirara.chat.sms.domain.entities.models.LocationModel;

import app.chat.tasks.SavedMessageQuery;

public abstract class TutorialServiceSetters {
    public static void setMessageRepository(TutorialService target, SavedMessageQuery messageRepository) {
        target.tutorialApi = messageRepository;
    }

    public static void setLocation(TutorialService target, LocationModel location) {
        target.location = location;
    }

}
