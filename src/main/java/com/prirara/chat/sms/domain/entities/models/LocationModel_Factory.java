package com.prirara.chat.sms.domain.entities.models;

import Si.a_2;

import android.content.Context;

/**
 * Each get() builds a new LocationModel from the provided context. Nothing is cached.
 */
public final class LocationModel_Factory implements a_2 {
  private final a_2 contextProvider;

  public LocationModel_Factory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationModel get() {
    return newInstance((Context) contextProvider.get());
  }

  public static LocationModel_Factory create(a_2 contextProvider) {
    return new LocationModel_Factory(contextProvider);
  }

  public static LocationModel newInstance(Context context) {
    return new LocationModel(context);
  }
}
