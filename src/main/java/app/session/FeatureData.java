/*
 * Pairs a feature key with its JSON data in final fields. The constructor rejects null for either
 * argument, and the getter hands out the same JSONObject it holds.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FeatureData {

   private final JSONObject featureData;
   private final String featureKey;

   public FeatureData(String featureKey, JSONObject featureData) {
      Intrinsics.checkNotNullParameter(featureKey, "featureKey");
      Intrinsics.checkNotNullParameter(featureData, "featureData");
      this.featureKey = featureKey;
      this.featureData = featureData;
   }

   public final JSONObject getFeatureData() {
      return this.featureData;
   }

   public final String getFeatureKey() {
      return this.featureKey;
   }
}
