/*
 * Static setters that store the navigator and the location model directly in the navigator and
 * location fields of a BaseActivityBase.
 */
package com.prirara.chat.sms.presentation.core;

import com.prirara.chat.sms.domain.entities.models.LocationModel;

import app.analytics.Navigator;

public abstract class BaseActivityInjector {

    public static void setNavigator(BaseActivityBase obj, Navigator conversationManager) {
        obj.navigator = conversationManager;
    }

    public static void setLocationModel(BaseActivityBase obj, LocationModel location) {
        obj.location = location;
    }

}
