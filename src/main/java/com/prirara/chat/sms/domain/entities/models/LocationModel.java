/*
 * Gets the device position from the fused location client, turns it into city, state and country
 * with Geocoder, and answers one waiting listener. getLocation, checkForUpdate and
 * requestGpsWithListener store the listener and start updateLocation, the last only after a
 * location settings check. Fixes arrive in mLocationCallback, which passes them to setLocation and
 * saves nonzero ones through saveLocation. setLocation geocodes on its own thread and, back on the
 * main thread, calls onShare, onLocationUpdated and removeCallback, then clears the listener. A
 * 0/0 pair counts as no fix and is replaced by the last saved position, while GPS_PROVIDER_CHANGED
 * events from EventBus reset the cached fields or start a refresh.
 */
package com.prirara.chat.sms.domain.entities.models;

import app.messaging.SharedPreferenceManager;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.common.api.ResultCallback;

import androidx.core.content.ContextCompat;
import com.prirara.chat.sms.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.core.StringUtils;

import app.ads.BaseSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import analytics.BgrAnalytics;

import event.AppEvent;


public class LocationModel {

    private static final String TAG = "LocationModel";
    private Context mContext;

    /**
     * Last position used for geocoding; 0.0/0.0 is the no-fix value that setLocation and the
     * callback test for, and onEvent resets the fields to it.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    /**
     * Geocoded names, empty until a lookup succeeds; setLocation overwrites them only with
     * non-null values, so a lookup that lacks a part keeps the earlier one.
     */
    private String city = "";
    private String state = "";
    private String country = "";
    /**
     * Static copies of city and country written from the geocoding thread, volatile so other
     * threads see the latest write; shared by every instance.
     */
    public static volatile String sCity = "";
    public static volatile String sCountry = "";

    /**
     * Start out disposed so the first dispose check does nothing; each new call disposes the
     * previous unfinished task before storing its own.
     */
    private Disposable mSetLocationDisposable = Disposables.disposed();
    private Disposable mSaveLocationDisposable = Disposables.disposed();
    // One thread for all setLocation tasks, so they run one after another without holding up
    // other work on the shared single scheduler while geocoding.
    private static final Scheduler LOCATION_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());

    // in ms
    private long updatedTime;
    /**
     * Single waiting listener: getLocation and requestGpsWithListener replace it, checkForUpdate
     * fills it only when empty, and it is nulled after each delivery or by removeUpdates.
     */
    private LocationChangeListener mLocationChangeListener;

    public enum LocationStatus {
        PERMISSION_DENIED, GPS_OFF, PERMITTED
    }

    /**
     * onShare gets share text and a map URL, both null when no position is known; removeCallback
     * is called after every delivery, so an implementer can stop live updates there.
     */
    public interface LocationChangeListener {
        void onLocationUpdated(double lat, double lng);
        void onShare(String message, String url);
        void removeCallback();
    }

    /**
     * Leaves removeCallback as the only method a subclass must write.
     */
    public static abstract class LocationChangeRemoveCallbackListener implements LocationChangeListener {
        @Override
        public void onLocationUpdated(double lat, double lng) {

        }
        @Override
        public void onShare(String message, String url) {
        }
    }

    public LocationModel(Context context) {
        mContext = context;
    }

    /**
     * Checks whether the location settings meet a high-accuracy request. On success, on an
     * unchangeable setting, on any other status, or when no activity or dialog is available,
     * updateLocation runs at once. On status 6 with an activity, a dialog is shown with request
     * code 2022 and no update starts here; requestCompleted is the public way to run
     * updateLocation afterwards. A null mContext returns without calling the listener.
     */
    private void buildAlertMessageNoGps(BaseSettingsActivity activity) {
        if (mContext == null) {
            return;
        }
        GoogleApiClient client = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .build();
        client.connect();

        LocationRequest locationRequest = LocationRequest.create();

        // priority 100: high accuracy
        locationRequest.setPriority(100)
                .setInterval(1000)
                .setFastestInterval(0)
                .setMaxWaitTime(0)
                .setSmallestDisplacement(0.0f);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(client,
                builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client served only this check, so it is released before the result is
                // handled.
                client.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // success
                    case 0:
                        updateLocation();
                        break;
                    // resolution required
                    case 6:
                        try {
                            if (activity != null) {
                                status.startResolutionForResult(activity, 2022);
                            } else {
                                updateLocation();
                            }
                        } catch (IntentSender.SendIntentException e) {
                            updateLocation();
                        }
                        break;
                    // settings change unavailable
                    case 8502:
                        updateLocation();
                        break;
                    default:
                        updateLocation();
                        break;
                }
            }
        });
    }

    /**
     * Set once requestLocationUpdates has been called, so removeUpdates knows the callback may be
     * registered.
     */
    private boolean isAdded = false;

    /**
     * Receives the live fixes requested in updateLocation. When availability is lost, setLocation
     * re-runs with the cached fields so a waiting listener is still answered; a cached 0/0 there
     * falls back to the saved position.
     */
    LocationCallback mLocationCallback =
            new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    if (!locationAvailability.isLocationAvailable()) {
                        setLocation(mContext, latitude, longitude);
                    }
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    if (mContext != null) {
                        // Only the newest location in the batch is used.
                        double lat = locationResult.getLastLocation().getLatitude();
                        double lng = locationResult.getLastLocation().getLongitude();
                        setLocation(mContext, lat, lng);
                        // A 0/0 fix is not saved, so it cannot overwrite the saved position that
                        // setLocation falls back to.
                        if (lat != 0.0 || lng != 0.0) {
                            saveLocation(mContext, lat, lng);
                        }
                    }
                }
            };

    /**
     * Joins the address lines of the first Geocoder match: lines "1 Main St" and "Springfield"
     * give "\n1 Main St, Springfield". Returns null when there is no match or the lookup throws; a
     * match whose max line index is -1 gives an empty string. getFromLocation blocks during the
     * lookup, so this belongs on a background thread.
     */
    public static String getAddress(Context ct, double latitude, double longitude) {
        Geocoder geoCoder = new Geocoder(ct, Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = geoCoder.getFromLocation(latitude, longitude, 1);
            int maxLines = 0;
            if (address.size() > 0) {
                maxLines = address.get(0).getMaxAddressLineIndex();
                for (int i = 0; i <= maxLines; i++) {
                    if (i == 0) {
                        builder.append("\n");
                    }
                    String strAddLine = address.get(0).getAddressLine(i);
                    builder.append(strAddLine);

                    if (i != maxLines) {
                        builder.append(", ");
                    }
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Permission is checked first: without coarse or fine location the result is PERMISSION_DENIED
     * even when providers are on. With either permission, an enabled GPS or network provider gives
     * PERMITTED and neither gives GPS_OFF.
     */
    public static LocationStatus getLocationStatus(Context context) {
        boolean enabled = false;
        enabled |= (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);
        enabled |= (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);

        if (!enabled) {
            return LocationStatus.PERMISSION_DENIED;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledNet = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        enabled = enabledGPS | enabledNet;
        if (enabled) {
            return LocationStatus.PERMITTED;
        }
        return LocationStatus.GPS_OFF;
    }

    /**
     * Cancels an unfinished write before starting the next, so the newest fix is written on the io
     * scheduler; failures are logged and not passed on.
     */
    private void saveLocation(Context ct, double lat, double lng) {
        if (mSaveLocationDisposable != null && !mSaveLocationDisposable.isDisposed()) {
            mSaveLocationDisposable.dispose();
        }
        mSaveLocationDisposable = Completable.fromAction(() -> {
            try {
                SharedPreferenceManager.getInstance(ct).saveLocation(lat, lng);
            } catch (Throwable th) {
                StringUtils.logError(TAG, th);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * In the foreground with either permission, registers mLocationCallback for high-accuracy
     * fixes every 500 ms; a throwing request falls back to setLocation(0, 0), which loads the
     * saved position. In the background no live request is made and the saved position goes
     * straight to setLocation. In the foreground without permission nothing is requested and the
     * listener is not called.
     */
    private void updateLocation() {
        if (mContext == null) {
            return;
        }
        // Stamped before the checks, so even a call that requests nothing holds off checkForUpdate
        // for five minutes.
        updatedTime = System.currentTimeMillis();
        if (!StringUtils.isAppInBackground()) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                FusedLocationProviderClient
                        mFusedClient = LocationServices.getFusedLocationProviderClient(mContext);
                LocationRequest mLocationRequest = new LocationRequest();
                // priority 100: high accuracy
                mLocationRequest.setInterval(500).
                        setFastestInterval(0).
                        setMaxWaitTime(0).
                        setSmallestDisplacement(0.0f).
                        setPriority(100);
                try {
                    mFusedClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                } catch (Exception e) {
                    setLocation(mContext, 0.0d, 0.0d);
                }
                isAdded = true;
            }
        } else {
            double lat = 0.0;
            double lng = 0.0;
            try {
                // A failed read leaves 0/0, which setLocation again tries to replace from the
                // saved store.
                double[] array = SharedPreferenceManager.getInstance(mContext).getPrevLocation();
                lat = array[0];
                lng = array[1];
            } catch (Throwable th) {
                StringUtils.logError(TAG, th);
            }
            setLocation(mContext, lat, lng);
        }
    }

    public void checkForUpdate(LocationChangeListener locationChangeListener) {
        // Five minutes is 300000 ms; updatedTime starts at 0 and onEvent resets it to 0, so the
        // first call after either passes this gate. Inside the gate a pending listener blocks the
        // call, and the given listener is dropped without being called.
        if (System.currentTimeMillis() - updatedTime > 1000 * 60 * 5) {
            if (mLocationChangeListener == null) {
                mLocationChangeListener = locationChangeListener;
                updateLocation();
            }
        }
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Replaces any pending listener without calling it, then starts an update with no time check.
     */
    public void getLocation(LocationChangeListener locationChangeListener) {
        mLocationChangeListener = locationChangeListener;
        updateLocation();
    }

    public double getLongitude() {
        return longitude;
    }

    public String getState() {
        return state;
    }

    public boolean isLocationEnabled() {
        LocationStatus status = getLocationStatus(mContext);
        return status == LocationStatus.PERMITTED;
    }

    /**
     * Runs on the main thread; only GPS_PROVIDER_CHANGED is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        switch (event.getType()) {
            case GPS_PROVIDER_CHANGED:
                // With location off, the cached position and names are cleared and updatedTime is
                // reset, so the next checkForUpdate is not held back.
                if (!isLocationEnabled()) {
                    latitude = 0;
                    longitude = 0;
                    city = "";
                    state = "";
                    country = "";
                    updatedTime = 0;
                } else {
                    // With location on, a refresh runs subject to the five-minute and
                    // pending-listener checks; this listener's removeCallback stops live updates
                    // once a result is delivered.
                    checkForUpdate(new LocationChangeListener() {
                        @Override
                        public void removeCallback() {
                            removeUpdates();
                        }

                        @Override
                        public void onLocationUpdated(double lat, double lng) {
                        }

                        @Override
                        public void onShare(String message, String url) {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public void registerEventBus() {
        // Unregistering first avoids registering twice, which EventBus rejects; it also disposes
        // unfinished setLocation and saveLocation work.
        unregisterEventBus();
        EventBus bus = EventBus.getDefault();
        if (bus != null) {
            bus.register(this);
        }
    }

    /**
     * The platform callback is removed only if it was registered.
     * The listener is cleared in every case.
     */
    public void removeUpdates() {
        // Resetting the flag first makes a second call skip the removal.
        if (isAdded) {
            isAdded = false;
            LocationServices.getFusedLocationProviderClient(mContext)
                    .removeLocationUpdates(mLocationCallback);
        }
        mLocationChangeListener = null;
    }

    /**
     * Runs updateLocation without touching the listener, so one stored by requestGpsWithListener
     * still receives the result.
     */
    public void requestCompleted() {
        updateLocation();
    }

    /**
     * @param context - Activity
     */
    public void requestGpsWithListener(BaseSettingsActivity context, LocationChangeListener locationChangeListener) {
        // The listener is stored before the settings check so the result reaches it on every path
        // that check takes.
        mLocationChangeListener = locationChangeListener;
        buildAlertMessageNoGps(context);
    }

    /**
     * A new call disposes the unfinished previous one, so only the latest position is reported.
     * The fields are written on LOCATION_SCHEDULER before geocoding, and the listener is checked
     * there to decide whether share text is built.
     */
    public void setLocation(Context context, double latitude, double longitude) {
        if (mSetLocationDisposable != null && !mSetLocationDisposable.isDisposed()) {
            mSetLocationDisposable.dispose();
        }
        mSetLocationDisposable = Single.fromCallable(() -> {
            this.latitude = latitude;
            this.longitude = longitude;
            // Exact 0/0 means no fix; the saved pair (index 0 latitude, index 1 longitude)
            // replaces it, and a failed read keeps 0/0.
            if (longitude == 0 && latitude == 0) {
                try {
                    double array[] = SharedPreferenceManager.getInstance(mContext).getPrevLocation();
                    this.latitude = array[0];
                    this.longitude = array[1];
                } catch (Throwable th) {
                    StringUtils.logError(TAG, th);
                }
            }
            // Geocoder uses the passed context, while the share text uses mContext.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            StringBuilder builder = new StringBuilder();
            try {
                List<Address> addresses = geocoder.getFromLocation(this.latitude, this.longitude, 1);
                int maxLines = 0;
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String cityName = address.getLocality();
                    String stateName = address.getAdminArea();
                    String countryCode = address.getCountryCode();
                    // Missing parts borrow from each other: a null locality with admin area
                    // "Bavaria" sets both city and state to "Bavaria"; when both are null, city
                    // and state keep their earlier values.
                    if (stateName != null && cityName != null) {
                        city = cityName;
                        state = stateName;
                    } else if (cityName != null) {
                        city = cityName;
                        state = cityName;
                    } else if (stateName != null) {
                        city = stateName;
                        state = stateName;
                    }
                    if (countryCode != null) {
                        country = countryCode;
                    }
                    if (city != null) {
                        sCity = city;
                    }
                    if (country != null) {
                        sCountry = country;
                    }
                    // Analytics receive the merged names, which may still hold values from an
                    // earlier lookup.
                    BgrAnalytics.setCampaignParams(city, state, country);

                    // Share text is built only when a listener is waiting at this point; without
                    // one the callable ends with an empty array.
                    if (mLocationChangeListener != null) {
                        builder.append(mContext.getString(R.string.share_my_location));
                        // Same joining as getAddress, after the share string: a newline before the
                        // first line and ", " between lines.
                        maxLines = addresses.get(0).getMaxAddressLineIndex();
                        for (int i = 0; i <= maxLines; i++) {
                            if (i == 0) {
                                builder.append("\n");
                            }
                            String strAddLine = addresses.get(0).getAddressLine(i);
                            builder.append(strAddLine);

                            if (i != maxLines) {
                                builder.append(", ");
                            }
                        }
                        String url = addresses.get(0).getUrl();
                        // The address's own URL is preferred; without one, a maps query is built
                        // from the coordinates, so latitude 48.1 and longitude 11.5 end it with
                        // (48.1,11.5). An address without coordinates leaves the URL null.
                        url = url == null && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude() ?
                                "https://maps.google.com/maps?f=q&q=(" + this.latitude + "," + this.longitude + ")"
                                : url;
                        return new String[]{builder.toString(), url};
                    }
                } else {
                    // No match: the text is the share string plus a space and the URL is the
                    // coordinate query.
                    if (mLocationChangeListener != null) {
                        String url = "https://maps.google.com/maps?f=q&q=(" + this.latitude + "," + this.longitude + ")";
                        String text = mContext.getString(R.string.share_my_location) + " ";
                        // Still 0/0 after the fallback, so there is nothing to share and onShare
                        // gets two nulls.
                        if (this.latitude == 0 && this.longitude == 0) {
                            text = null;
                            url = null;
                        }
                        return new String[]{text, url};
                    }
                }
            } catch (Exception e) {
                // A geocoding failure is answered the same way as no match when a listener is
                // waiting.
                if (mLocationChangeListener != null) {
                    String url = "https://maps.google.com/maps?f=q&q=(" + this.latitude + "," + this.longitude + ")";
                    String text = mContext.getString(R.string.share_my_location) + " ";
                    if (this.latitude == 0 && this.longitude == 0) {
                        text = null;
                        url = null;
                    }
                    return new String[]{text, url};
                }
                // Reached only when no listener was waiting; the error is printed and an empty
                // array returned.
                e.printStackTrace();
            }
            return new String[]{};
        }).subscribeOn(LOCATION_SCHEDULER).observeOn(AndroidSchedulers.mainThread()).subscribe((result, e) -> {
            if (mLocationChangeListener != null) {
                // An empty array, from no listener when the work ran, skips onShare while
                // onLocationUpdated still runs.
                if (result != null && result.length == 2) {
                    mLocationChangeListener.onShare(result[0], result[1]);
                }
                mLocationChangeListener.onLocationUpdated(this.latitude, this.longitude);
                // removeCallback runs before the slot is cleared; if it calls removeUpdates, that
                // nulls the slot too, and the next line repeats it.
                mLocationChangeListener.removeCallback();
                mLocationChangeListener = null;
            }
        });
    }

    /**
     * Also disposes unfinished geocoding and saving; a disposed setLocation never reaches its
     * listener, which stays set.
     */
    public void unregisterEventBus() {
        EventBus bus = EventBus.getDefault();
        if (bus != null) {
            if (bus.isRegistered(this)) {
                bus.unregister(this);
            }
        }
        if (mSetLocationDisposable != null && !mSetLocationDisposable.isDisposed()) {
            mSetLocationDisposable.dispose();
        }
        if (mSaveLocationDisposable != null && !mSaveLocationDisposable.isDisposed()) {
            mSaveLocationDisposable.dispose();
        }
    }
}
