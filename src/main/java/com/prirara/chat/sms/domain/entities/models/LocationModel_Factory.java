/*
 * Supplies LocationModel instances for injection, each built from the Context the wrapped provider
 * returns.
 */
package com.prirara.chat.sms.domain.entities.models;

import javax.inject.Provider;

import android.content.Context;

public final class LocationModel_Factory implements Provider<LocationModel> {
  private final Provider contextProvider;

  public LocationModel_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationModel get() {
    // The raw provider is cast to Context; every get() asks it anew and builds a new
    // LocationModel.
    return newInstance((Context) contextProvider.get());
  }

  public static LocationModel_Factory create(Provider contextProvider) {
    return new LocationModel_Factory(contextProvider);
  }

  public static LocationModel newInstance(Context context) {
    return new LocationModel(context);
  }
}
