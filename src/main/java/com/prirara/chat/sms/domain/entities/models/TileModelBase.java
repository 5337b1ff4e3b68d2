/*
 * Maps a tile's JSON fields through Gson annotations and adds accessors, plus a static filter that
 * decides which tiles in a list to keep and rewrites some of them along the way. getFilteredTiles
 * walks the list once, in order, and routes each tile by its source string: some tiles are
 * dropped, some are rebuilt (payment links, app ids, flight links), and ride and navigation tiles
 * are matched against map tiles to borrow an image and set a relevance flag. State carried across
 * the loop (the collected map tiles and the last ride, navigation and flight tiles) makes the
 * result depend on the order of the input. After the loop, the flight tile is moved toward the
 * front and, when no map tile was seen, an event asks for a map image. Calendar tiles are kept or
 * dropped by times parsed from the dateValue JSON object by the private date helper.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.app.AlarmManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.Utils;

import event.AppEvent;

import com.google.gson.annotations.SerializedName;

/**
 * Fields carry the JSON key in SerializedName, so renaming a field is safe but changing an
 * annotation value breaks parsing; the static helpers work on TileModel instances only through
 * accessors and protected fields.
 */
public class TileModelBase {

    /**
     * Preferred over mPrice when a payment amount is appended to a link in getFilteredTiles.
     */
    @SerializedName("convertedPrice")
    protected String mConvertedPrice;

    @SerializedName("name")
    protected String mName;

    @SerializedName("displayName")
    protected String mDisplayName;


    @SerializedName("number")
    protected String mNumber;

    @SerializedName("imgIcon")
    protected boolean imageIsIcon;

    @SerializedName("rating")
    protected String mRating;

    @SerializedName("title")
    protected String mTitle;

    @SerializedName("noImage")
    protected boolean noImageForWebsite;

    @SerializedName("useWebApp")
    protected boolean mUseWebApp;

    @SerializedName("address")
    protected String mAddress;

    @SerializedName("img")
    protected String mImage;

    @SerializedName("type")
    protected String mType;

    @SerializedName("price")
    protected String mPrice;

    @SerializedName("oldPrice")
    protected String mOldPrice;


    /**
     * Only read through getPrice, which returns it when mPrice is null.
     */
    @SerializedName("uberPrice")
    protected String mUberPrice;

    @SerializedName("event")
    protected String mEvent;

    @SerializedName("startTime")
    protected String mStartTime;

    @SerializedName("latitude")
    protected String mLatitude;

    @SerializedName("longitude")
    protected String mLongitude;

    @SerializedName("app_id")
    protected String mAppId;

    @SerializedName("androidScheme")
    protected String mAndroidScheme;

    @SerializedName("iosScheme")
    protected String mIosScheme;

    @SerializedName("appstore")
    protected String mAppstore;

    @SerializedName("playstore")
    protected String mPlaystore;

    @SerializedName("deeplink")
    protected String mDeeplink;

    @SerializedName("desc")
    protected String mDesctiption;

    @SerializedName("desc2")
    protected String mDesctiption2;


    /**
     * Compared with "request" and "send" when payment links are built.
     */
    @SerializedName("action")
    protected String mAction;

    @SerializedName("href")
    protected String mLink;

    @SerializedName("sourceName")
    protected String sourceName;


    @SerializedName("source")
    protected String mSource;

    @SerializedName("location")
    protected String mLocation;

    @SerializedName("locationType")
    protected String mLocationType;


    @SerializedName("date")
    protected String mDate;

    @SerializedName("contactName")
    protected String mContactName;

    @SerializedName("tut")
    protected boolean tutorial;

    @SerializedName("fromDate")
    protected String mFromDate;

    @SerializedName("toDate")
    protected String mToDate;

    @SerializedName("currencySymbol")
    protected String mCurrency;


    @SerializedName("isIgnored")
    protected boolean isIgnored;

    @SerializedName("destinationAirportCode")
    protected String mDestinationAirportCode;

    @SerializedName("sourceAirportCode")
    protected String mSourceAirportCode;

    /**
     * Has no SerializedName, so Gson falls back to the field name "isSelected" as the key.
     */
    protected boolean isSelected ;


    @SerializedName("dateDescription")
    protected String mDateDescription;

    @SerializedName("hasContacts")
    protected boolean hasContacts ;


    /**
     * Starts false and is set by the filter once a ride or navigation tile's address matches a map
     * tile's title; after that, later map tiles no longer overwrite its image.
     */
    protected boolean relevant ;

    @SerializedName("website")
    protected String mWebsite ;

    @SerializedName("providerSlug")
    protected String providerSlug ;

    @SerializedName("providerName")
    protected String providerName ;

    /**
     * Either holds date parts (day, month, year and optional hours, minutes, seconds) directly, or
     * holds them under "from" and "to" sub-objects; see getEventStartTime and getEventEndTime.
     */
    @SerializedName("dateValue")
    protected JsonObject mDateValue  ;

    /**
     * Returns a new list holding the kept tiles in input order, except the flight tile, which may
     * be moved up. Input tiles are changed in place (tutorial flag, titles, links, images, app
     * ids, relevance). A null entry is skipped, and an empty input gives an empty list.
     */
    public static List<TileModel> getFilteredTiles(String pPhoneNumber, boolean pHasMultipleContacts, boolean useNewProvs, LocationModel pLocationModel, List<TileModel> pTileList)
    {
        List<TileModel> filteredTilesList = new ArrayList<>();
        // Map tiles seen so far; ride and navigation tiles that come later borrow their image from
        // these.
        ArrayList<TileModel> mapTiles = new ArrayList<>();
        // Only the last tile of each of these kinds is remembered; an earlier one of the same kind
        // is replaced.
        TileModel flightTile = null;
        TileModel uberTile = null;
        TileModel wazeTile = null;
        for(TileModel tileModel : pTileList)
        {
            if(tileModel == null) continue;
            tileModel.setTutorial(useNewProvs);
            // A "missing_location" tile is shown only when location is turned off; with a null
            // location model it falls through to the branches below.
            if(tileModel.getSource() != null && tileModel.getSource().equals("missing_location") && pLocationModel != null)
            {
                if (!pLocationModel.isLocationEnabled()) filteredTilesList.add(tileModel);
            }
            else if(tileModel.getSource() != null && "amazonFresh".equals(tileModel.getSource()))
            {

            }
            else if(tileModel.getTitle() == null)
            {
                if("googlemaps".equals(tileModel.getSource()))
                {
                    mapTiles.add(tileModel);
                }
            }
            else if(tileModel.getSource() != null && tileModel.getLink() != null && ((tileModel.getTitle() == null || !tileModel.getSource().equals("wikipedia")) || !tileModel.getTitle().isEmpty()) && (!tileModel.getSource().equals("url") && !tileModel.getSource().equals("email") && !tileModel.getSource().equals("phone") && (!tileModel.getSource().equals("share_contact") || tileModel.hasContacts() || (tileModel.getContactName() != null && !tileModel.getContactName().isEmpty()))))
            {
                // Payment tiles are kept only with a valid phone number; whether or not they are
                // kept, continue skips all later handling.
                if(Utils.areExtraTilesEnabled() && tileModel.getSource().equals("venmo"))
                {
                    // The type flips between "charge" and "pay": "request" with a single contact
                    // gives "pay" and the title "Send money"; "request" with several contacts
                    // stays "charge"; "send" with a single contact stays "charge" and the title
                    // becomes "Request money"; any other case, including "send" with several
                    // contacts, gives "pay".
                    String type = "charge";
                    if(Utils.isValidPhoneNumber(pPhoneNumber)) {
                        if (tileModel.mAction.equals("request")) {
                            if (!pHasMultipleContacts) {
                                tileModel.setTitle("Send money");
                                type = "pay";
                            }
                        } else if (tileModel.mAction.equals("send") && !pHasMultipleContacts) {
                            tileModel.setTitle("Request money");
                        } else {
                            type = "pay";
                        }
                        String link = "https://venmo.com/paycharge?txn=" + type + "&recipients=" + pPhoneNumber;
                        String deeplink = "venmo://paycharge?txn=" + type + "&recipients=" + pPhoneNumber;
                        if(tileModel.mConvertedPrice != null) {
                            link = link + "&amount=" + tileModel.mConvertedPrice;
                            deeplink = deeplink + "&amount=" + tileModel.mConvertedPrice;
                        }
                        else if(tileModel.mPrice != null)
                        {
                            link = link + "&amount=" + tileModel.mPrice;
                            deeplink = deeplink + "&amount=" + tileModel.mPrice;
                        }
                        tileModel.setLink(link);
                        tileModel.setDeeplink(deeplink);
                        filteredTilesList.add(tileModel);
                    }
                    continue;
                }
                else if(tileModel.getSource().equals("calendar"))
                {
                    // The end time wins when present. A time of 0, meaning no usable date, keeps
                    // the tile.
                    long eventTime = tileModel.getEventStartTime();
                    long tempTime = tileModel.getEventEndTime();
                    if(tempTime != 0) eventTime = tempTime;
                    if(eventTime == 0) filteredTilesList.add(tileModel);
                    else
                    {
                        // The tile is kept while less than one day has passed since the chosen
                        // time. A future event gives a negative difference and is kept; an event
                        // that ended 30 hours ago is dropped.
                        boolean isPastEvent = System.currentTimeMillis() - eventTime < AlarmManager.INTERVAL_DAY;
                        if(isPastEvent) {
                            filteredTilesList.add(tileModel);
                        }
                    }
                    continue;
                }
                else if(tileModel.getSource().equals("app"))
                {
                    // Takes the app id from the link's "id" query parameter. The tile then
                    // continues through the checks below, since there is no continue here.
                    Uri content= Uri.parse(tileModel.getLink());
                    String appId =  content.getQueryParameter("id");
                    if(appId!=null && !appId.isEmpty()) tileModel.setAppId(appId);
                    // A store link is swapped for the website when the tile asks for the web app
                    // and has a website.
                    if(tileModel.getLink().contains("play.google.com") && tileModel.isUseWebApp() && tileModel.getWebsite() != null) tileModel.setLink(tileModel.getWebsite());
                }
                if(tileModel.getSource().equals("amazon"))
                {
                    tileModel.setAppId("com.amazon.mShop.android.shopping");
                }
                if(tileModel.getSource().equals("flightTickets"))
                {
                    // Strips the "c:USD;" piece from the link; the tile is remembered so it can be
                    // moved up after the loop.
                    String link = tileModel.getLink().replace("c:USD;","");
                    tileModel.setLink(link);
                    flightTile = tileModel;
                }
                // Tiles from these action sources are kept as they are, with no image check; every
                // other source must pass the image tests below.
                if(!tileModel.getSource().equals("ub_phone") && !tileModel.getSource().equals("add_contact") && !tileModel.getSource().equals("copy_code") && !tileModel.getSource().equals("stop") && !tileModel.getSource().equals("ub_website") && !tileModel.getSource().equals("ub_email") && !tileModel.getSource().equals("share_contact") && !tileModel.getSource().equals("open_maps"))
                {
                    // An image is required, the link must not be empty, and one fixed image URL
                    // counts as having no image.
                    if(tileModel.getImage() != null && !tileModel.getLink().isEmpty() && !tileModel.getImage().equals("https://image.tmdb.org/t/p/w300null"))
                    {
                        if(tileModel.getSource().equals("uber") || tileModel.getSource().equals("waze"))
                        {

                            // A ride or navigation tile without both coordinates is dropped.
                            if(tileModel.getLatitude() == null || tileModel.getLongitude() == null || tileModel.getLatitude().isEmpty() || tileModel.getLongitude().isEmpty()) continue;
                            // With no location model, neither tile is added or remembered.
                            if(pLocationModel != null)
                            {
                                double longitude = pLocationModel.getLongitude();
                                double latitude = pLocationModel.getLatitude();
                                // The tile's coordinates are stored as strings and parsed here; a
                                // non-numeric value throws NumberFormatException out of the
                                // method.
                                double distance = Utils.distance(Float.parseFloat(tileModel.getLatitude()), latitude, Float.parseFloat(tileModel.getLongitude()), longitude, 1, 1);
                                // A ride tile is used only when its distance from the current
                                // location lies in (100, 160934]; a nearer or farther one is
                                // dropped.
                                if(distance > 100 && distance <= 160934 && tileModel.getSource().equals("uber"))
                                {

                                    // Until a map tile matches, each map tile in turn supplies the
                                    // image. With map tiles A (no match), B (match) and C, the
                                    // image comes from A, then B, and C is skipped, so the image
                                    // ends up as that of the matching tile, or of the last map
                                    // tile if none match.
                                    for(TileModel mapTile : mapTiles)
                                    {
                                        if(!tileModel.isRelevant())
                                        {
                                            tileModel.setRelevant(isRelevantGoogleMap(tileModel, mapTile));
                                            tileModel.setImage(mapTile.getImage());
                                        }
                                    }
                                    // A fixed default image is cleared to empty, which lets the
                                    // map-image request after the loop fire.
                                    if("https://lh3.googleusercontent.com/nTcQY6kRL6TgNQu4NSG0eBLQGDTTVj2-YOVyA71LFOuePtx057oSmt_xiObOrKdXMlg=s180-rw".equals(tileModel.getImage()))
                                    {
                                        tileModel.setImage("");
                                    }

                                    if(!Utils.isUberHidden()) filteredTilesList.add(tileModel);
                                    // Remembered even when hidden, so a later map tile and the
                                    // post-loop image request can still use it.
                                    uberTile = tileModel;
                                }
                                // A navigation tile uses the wider range (300, 1500000]; both
                                // ranges are checked, but the source test lets only one apply.
                                if(distance > 300 && distance <= 1500000 && tileModel.getSource().equals("waze"))
                                {
                                    for(TileModel mapTile : mapTiles)
                                    {
                                        if(!tileModel.isRelevant())
                                        {
                                            tileModel.setRelevant(isRelevantGoogleMap(tileModel, mapTile));
                                            tileModel.setImage(mapTile.getImage());

                                        }
                                    }
                                    if("https://c.slashgear.com/wp-content/uploads/2018/01/waze_main.jpg".equals(tileModel.getImage()))
                                    {
                                        tileModel.setImage("");
                                    }

                                    if(Utils.areExtraTilesEnabled())
                                    {
                                        filteredTilesList.add(tileModel);
                                    }
                                    wazeTile = tileModel;
                                }
                            }
                        }
                        else if(tileModel.getSource().equals("googlemaps"))
                        {
                            if(uberTile != null && !uberTile.isRelevant())
                            {
                                uberTile.setRelevant(isRelevantGoogleMap(uberTile,tileModel));
                                uberTile.setImage(tileModel.getImage());
                                if(wazeTile != null)
                                {
                                    wazeTile.setImage(tileModel.getImage());
                                }
                            }
                            if(wazeTile != null && !wazeTile.isRelevant())
                            {
                                wazeTile.setRelevant(isRelevantGoogleMap(wazeTile, tileModel));
                                wazeTile.setImage(tileModel.getImage());
                            }
                            // Added even when ignored, so it still serves later ride tiles and
                            // blocks the post-loop map-image request.
                            mapTiles.add(tileModel);
                            if(!tileModel.isIgnored())
                            {
                                filteredTilesList.add(tileModel);
                            }
                        }
                        else if(Utils.areExtraTilesEnabled())
                        {
                            filteredTilesList.add(tileModel);
                        }
                    }
                }
                else
                {
                    filteredTilesList.add(tileModel);
                }
            }
        }
        // Keep the flight tile at the second position at most
        if(flightTile != null && filteredTilesList.indexOf(flightTile) > 1)
        {
            filteredTilesList.remove(flightTile);
            filteredTilesList.add(1, flightTile);
        }

        // Without a map tile to take an image from, request a map image for the ride location
        if(mapTiles.size() == 0 && (uberTile != null || wazeTile != null) && uberTile != null && (uberTile.getImage() == null || uberTile.getImage().isEmpty()))
        {
            String lat = null;
            String lng = null;
             // Coordinates from the navigation tile are used first; the ride tile's are the
             // fallback.
             if(wazeTile != null && wazeTile.getLatitude() != null && !wazeTile.getLatitude().isEmpty() && wazeTile.getLongitude() != null && !wazeTile.getLongitude().isEmpty())
             {
                 lat = wazeTile.getLatitude();
                 lng = wazeTile.getLongitude();
             }
             else if(uberTile.getLatitude() != null && !uberTile.getLatitude().isEmpty() && uberTile.getLongitude() != null && !uberTile.getLongitude().isEmpty())
             {
                 lat = uberTile.getLatitude();
                 lng = uberTile.getLongitude();
             }
             if(lat != null && lng != null)
             {
                 String url = "https://maps.google.com/maps?f=q&q=("+lat+","+lng+")";
                 Utils.postEvent(new AppEvent(url, AppEvent.AppEventType.UPDATE_MAP_IMAGE));
             }
        }
        return filteredTilesList;
    }

    /**
     * Builds a navigation tile from a ride tile and also rewrites the ride tile's title, address
     * and app id. With no address, the title must be non-null, since the address is cut out of it
     * by removing the "Request uber for " or "Directions for " prefix.
     */
    private static TileModel getWazeTile(TileModel pTileModel)
    {
        TileModel wazeTile = new TileModel();
        wazeTile.setSource("waze");
        String address = pTileModel.getAddress() != null ? pTileModel.getAddress() : pTileModel.getTitle().replace("Request uber for ","").replace("Directions for ","");
        pTileModel.setTitle("Request Uber for "+address);
        pTileModel.setAddress(address);
        pTileModel.setAppId("com.ubercab");
        wazeTile.setAddress(address);
        // A null image stays null; the fixed default ride image is swapped for a fixed navigation
        // image, and any other image is shared.
        if(pTileModel.getImage() != null)
        {
            if(!pTileModel.getImage().equals("https://lh3.googleusercontent.com/nTcQY6kRL6TgNQu4NSG0eBLQGDTTVj2-YOVyA71LFOuePtx057oSmt_xiObOrKdXMlg=s180-rw"))
            {
                wazeTile.setImage(pTileModel.getImage());
            }
            else
            {
                wazeTile.setImage("https://c.slashgear.com/wp-content/uploads/2018/01/waze_main.jpg");
            }
        }
        wazeTile.setTitle("Navigate to "+address);
        String addressPart = "q="+wazeTile.getAddress();
        // Coordinates replace the address query when both are set. Passing them through
        // Float.parseFloat normalizes the text, so "40.71280" becomes "40.7128", and a non-numeric
        // value throws.
        if(pTileModel.getLatitude() != null && pTileModel.getLongitude() != null)
        {
            addressPart = "ll="+Float.parseFloat(pTileModel.getLatitude())+","+Float.parseFloat(pTileModel.getLongitude());
        }
        wazeTile.setLink("https://waze.com/ul?"+addressPart+"&navigate=yes&zoom=8");
        wazeTile.setPlaystore("https://play.google.com/store/apps/details?id=com.waze");
        wazeTile.setDeeplink("https://waze.com/ul?"+addressPart+"&navigate=yes&zoom=8");
        wazeTile.setUseWebApp(false);
        wazeTile.setAppstore("https://itunes.apple.com/us/app/waze-navigation-live-traffic/id323229106?mt=8");
        wazeTile.setIosScheme("waze://");
        wazeTile.setAppId("com.waze");
        return wazeTile;
    }

    /**
     * Returns true only when the tile's title, with the "Request Uber for ", "Directions for " and
     * "Navigate to " prefixes removed, equals the map tile's title with "Directions for " removed.
     * A null map title gives false. As a side effect, the tile's address is set to the stripped
     * title, and that tile's title must be non-null.
     */
    private static boolean isRelevantGoogleMap(TileModel pTileModel, TileModel pMapTile)
    {
        String googleAddress = pMapTile.getTitle() == null ? null : pMapTile.getTitle().replace("Directions for ","");
        String uberAddress = pTileModel.getTitle().replace("Request Uber for ","").replace("Directions for ","").replace("Navigate to ","");
        pTileModel.setAddress(uberAddress);
        return uberAddress.equals(googleAddress);
    }

    private void setHasContacts(boolean hasContacts)
    {
        this.hasContacts = hasContacts;
    }

    /**
     * Two tiles are equal when this tile's link is non-null and equals the other's link; otherwise
     * identity is used. The check is one-sided, because a null link on this tile never matches by
     * link.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof TileModel)
        {
            TileModel aParams = (TileModel) obj;
            if((getLink() != null && getLink().equals(aParams.getLink())))
                return true;
        }
        return super.equals(obj);
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppstore() {
        return mAppstore;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getConvertedPrice() {
        return mConvertedPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getDate() {
        return mDate;
    }

    public String getDateDescription() {
        return mDateDescription;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public String getDescription() {
        return mDesctiption;
    }

    public String getDescription2() {
        return mDesctiption2;
    }

    public String getDestinationAirportCode() {
        return mDestinationAirportCode;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEvent() {
        return mEvent;
    }

    /**
     * Returns the "to" date in milliseconds for a calendar tile, or 0 when the source is not
     * "calendar", no date value is set, or the date cannot be parsed; mSource must be non-null.
     */
    public long getEventEndTime() {
        if(mSource.equals("calendar") && mDateValue!=null && mDateValue.has("to"))
        {
            return getDate(mDateValue.get("to").getAsJsonObject());
        }
        return 0;
    }

    /**
     * Reads the "from" sub-object if present, otherwise treats the whole date value as the date
     * itself; 0 means no usable time.
     */
    public long getEventStartTime() {
        if(mSource.equals("calendar") && mDateValue!=null)
        {
            if(mDateValue.has("from")) return getDate(mDateValue.get("from").getAsJsonObject());
            return getDate(mDateValue);
        }
        return 0;
    }

    public String getFromDate() {
        return mFromDate;
    }

    public String getImage() {
        return mImage;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLink() {
        return mLink;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getLocationType() {
        return mLocationType;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getOldPrice() {
        return mOldPrice;
    }

    public String getPlaystore() {
        return mPlaystore;
    }

    /**
     * Falls back to mUberPrice, so a tile with only that key still reports a price.
     */
    public String getPrice() {
        return mPrice!=null? mPrice : mUberPrice;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderSlug() {
        return providerSlug;
    }

    public String getRating() {
        return mRating;
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceAirportCode() {
        return mSourceAirportCode;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getToDate() {
        return mToDate;
    }

    public String getType() {
        return mType;
    }

    public String getWebsite() {
        return mWebsite;
    }

    protected boolean hasContacts() {
        return hasContacts;
    }

    public boolean hasNoImageForWebsite() {
        return noImageForWebsite;
    }

    public boolean imageIsIcon() {
        return imageIsIcon;
    }

    public boolean isIgnored() {
        return isIgnored;
    }

    public boolean isRelevant() {
        return relevant;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public boolean isUseWebApp() {
        return mUseWebApp;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setAppstore(String mAppstore) {
        this.mAppstore = mAppstore;
    }

    public void setDeeplink(String mDeeplink) {
        this.mDeeplink = mDeeplink;
    }

    public void setDescription(String mDesctiption) {
        this.mDesctiption = mDesctiption;
    }

    public void setIgnored(boolean ignored) {
        isIgnored = ignored;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public void setImageIsIcon(boolean imageIsIcon) {
        this.imageIsIcon = imageIsIcon;
    }

    public void setIosScheme(String mIosScheme) {
        this.mIosScheme = mIosScheme;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public void setNoImageForWebsite(boolean noImageForWebsite) {
        this.noImageForWebsite = noImageForWebsite;
    }

    public void setPlaystore(String mPlaystore) {
        this.mPlaystore = mPlaystore;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public void setRelevant(boolean relevant) {
        this.relevant = relevant;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    public void setType(String mType) {
        this.mType = mType;
    }


    public void setUseWebApp(boolean mUseWebApp) {
        this.mUseWebApp = mUseWebApp;
    }

    /**
     * The "day" value must hold a weekday name and a day number, because the pattern joins day,
     * month and year as "EEEE dd, MMMM, yyyy"; for example "Monday 05", "March" and 2024 become
     * "Monday 05, March, 2024". The format uses the device's default locale for the names. Missing
     * parts or a parse failure give 0.
     */
    private long getDate(JsonObject pJsonObject)
    {
        if(pJsonObject.has("day") && pJsonObject.has("month") && pJsonObject.has("year"))
        {
            String date = pJsonObject.get("day").getAsString()+", "+pJsonObject.get("month").getAsString()+", "+pJsonObject.get("year").getAsInt();
            DateFormat df = new SimpleDateFormat("EEEE dd, MMMM, yyyy");
            Date dateObj;
            try {
                dateObj = df.parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateObj);
                // Time parts are applied only when present, so a date without them stays at the
                // start of the parsed day; Calendar.HOUR is the 12-hour field of the calendar.
                if(pJsonObject.has("hours")) cal.set(Calendar.HOUR, pJsonObject.get("hours").getAsInt());
                if(pJsonObject.has("minutes")) cal.set(Calendar.MINUTE, pJsonObject.get("minutes").getAsInt());
                if(pJsonObject.has("seconds")) cal.set(Calendar.SECOND, pJsonObject.get("seconds").getAsInt());
                return cal.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    public int index;
    public boolean isPriceProcessed;
}
