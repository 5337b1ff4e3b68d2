/*
 * Shows a horizontal strip of action cards, each built from a tile model, in a RecyclerView, and
 * handles their clicks, long-press drags and image loading. With a ChatPresenterContract supplied,
 * the positions are a leading spacer, one card per tile from getTile(position - 1), and a trailing
 * spacer. Without one, the single tile handed in through onTileChanged fills the list, or a
 * full-size placeholder appears when no tile is set. getItemViewType maps each tile's source
 * string to a numeric view type, onCreateViewHolder inflates the matching layout at tile size, and
 * each TileViewHolder subclass fills its own views in bindModel after the base bindModel resets
 * the shared parts. Clicks and drags look the tile up again by stored index, and images load
 * through loadTileImage or loadModelImage; the latter analyses bitmap pixels off the main thread
 * before styling the view.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.bumptech.glide.request.RequestListener;
import imaging.ImageRequestOptions;

import com.bumptech.glide.request.target.Target;

import app.chat.thread.ChatPresenterContract;
import app.chat.thread.TileActionListener;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.GlideException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;

import app.analytics.GlideAccess;

import app.core.DisplayUtils;
import app.core.ErrorReporter;
import app.core.StyledDialog;
import app.core.Utils;

import com.bumptech.glide.load.DataSource;

import event.AppEvent;

import messaging.model.Message2;

import java.net.URISyntaxException;

import org.json.JSONObject;

import app.text.spans.ScrapingWebView;
import app.text.spans.TileDragShadow;

import app.utils.ColorUtils;

/**
 * Serves both as the list adapter and as the TileActionListener its owner calls back.
 * onTileChanged and refresh each redraw every item with notifyDataSetChanged. Only the flight
 * price callback redraws a single item.
 */
public class MagicCardRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TileActionListener {

    /**
     * Used only as the log tag when the background pixel analysis in styleBitmapAsync throws.
     */
    private static String TAG = "MagicCardRecyclerViewAdapter";

    /**
     * Used for resources, drawables, intents, toasts and image requests. Several click paths act
     * only when this is an Activity that is not finishing, so toasts, the call permission request
     * and the maps launch need an Activity context to run.
     */
    private Context context;
    /**
     * A null value puts the adapter in single-tile mode. A non-null value supplies the tile count
     * and tiles and receives the callbacks fired from clicks and price fetches: resolveName,
     * setRecipient, updateTile, addTile, showConversation and hideKeyboard.
     */
    private ChatPresenterContract tileSource;
    /**
     * The one tile shown when there is no tile source. Only onTileChanged sets it. The long-press
     * handler also uses it when the tile source returns null, and setSelectedState writes the
     * selected flag back into it.
     */
    private TileModel fallbackTile;
    /**
     * Passed as the drag's local state in place of the tile when there is no tile source, so the
     * drop target receives the message instead of the model.
     */
    private Message2 dragCallback;

    /**
     * Tile size in pixels from Utils, read once at construction and written into the layout params
     * of every card view in onCreateViewHolder.
     */
    private int tileWidth;
    /**
     * Stored in onAttachedToRecyclerView. clearRecycledViews dereferences it, so that method may
     * be called only after the adapter is attached.
     */
    private RecyclerView recyclerView;
    private int tileHeight;
    /**
     * Width of the leading spacer, so the first card starts where two and a half cards would fill
     * the rest of the screen.
     */
    private int headerWidth;
    /**
     * Width of the trailing spacer: 10dp converted to pixels.
     */
    private int spacerWidth;

    /**
     * Leaves tileSource null, so this adapter stays in single-tile mode: it shows the full
     * placeholder until onTileChanged provides a tile.
     */
    public MagicCardRecyclerViewAdapter(Context context) {
        this.context = context;

        // The screen width is needed only to size the leading spacer below.
        float screenWidth = DisplayUtils.getScreenWidth(context);
        tileWidth = (int)Utils.getTileWidth(context);
        tileHeight = (int)Utils.getTileHeight(context);

        // Example: a 1080px screen with 300px tiles gives 1080 - 300 * 2.5 = 330px of leading
        // space.
        headerWidth = (int)(screenWidth - tileWidth * 2.5f);
        spacerWidth = (int)Utils.dpToPx(context, 10);
    }

    /**
     * Same sizing as the one-argument constructor, but with a tile source the list gains spacer
     * items around the tiles.
     */
    public MagicCardRecyclerViewAdapter(Context context, ChatPresenterContract tileSource) {
        this.context = context;

        // Setting this makes getItemCount, getItemViewType and onBindViewHolder all shift
        // positions by one for the leading spacer.
        this.tileSource = tileSource;

        float screenWidth = DisplayUtils.getScreenWidth(context);
        tileWidth = (int)Utils.getTileWidth(context);
        tileHeight = (int)Utils.getTileHeight(context);

        headerWidth = (int)(screenWidth - tileWidth * 2.5f);
        spacerWidth = (int)Utils.dpToPx(context, 10);
    }

    @Override
    public int getItemCount() {
        // Adds the leading and trailing spacers. Example: a selection count of 3 gives 5 items:
        // spacer at 0, tiles at 1 to 3 (tile indices 0 to 2), spacer at 4.
        if (tileSource != null) {
            return tileSource.getSelectionCount() + 2;
        }
        // Single-tile mode always has exactly one item: the fallback tile when one is set, else
        // the full placeholder chosen in getItemViewType.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when tiles shift and stays the same when
        // its content changes.
        return position;
    }

    /**
     * Checks run in order: the tile-source case first, then the single fallback tile, then the
     * placeholder. A tile source takes priority even when a fallback tile is also set.
     */
    @Override public int getItemViewType(int pos) {
        if (tileSource != null) {
            if (pos == 0) {
                return 1001; // header
            } else if (pos == tileSource.getSelectionCount() + 1) {
                return 1002; // footer
            } else {
                return getViewTypeForPosition(pos);
            }
        } else if (fallbackTile != null) {
            // In single-tile mode the position is ignored and the fallback tile's source decides
            // the layout.
            return getViewTypeForPosition(pos);
        } else {
            // No source and no tile: onCreateViewHolder builds the full-size placeholder, which
            // onBindViewHolder skips because it is not a TileViewHolder.
            return 1023;
        }
    }

    /**
     * Takes an adapter position, not a tile index. With a tile source it subtracts one for the
     * leading spacer. Sources sharing a code share a holder class, which then branches on the
     * source itself.
     */
    public int getViewTypeForPosition(int pos) {

        TileModelBase tile;

        if (tileSource != null) {
            // Position 1 reads tile index 0. Callers must not pass the header or footer position.
            tile = tileSource.getTile(pos - 1);
        } else {
            tile = fallbackTile;
        }

        // A tile without a source gets the default card, and the switch below is skipped.
        if (tile.getSource() == null) {
            return 1003; // default view
        }

        // A switch on a String compares with equals, so the source must match one of these strings
        // exactly, case included. Any other string falls through to 1003 after the switch.
        switch (tile.getSource()) {
            case "stop":
            case "ub_phone":
            case "add_contact":
            case "copy_code":
            case "open_maps":
            case "ub_email":
                // These six sources share the phone layout. PhoneViewHolder has a case for each of
                // them.
                return 1014;
            case "amazon":
            case "amazonFresh":
            case "drizly":
            case "walmartGroceries":
            case "mr_porter":
            case "net_a_porter":
            case "tesco":
                // All of these share the product layout. AmazonViewHolder picks the corner icon,
                // label and prime badge per source string.
                return 1004;
            case "priceline_rentalcars":
            case "rentalcars":
            case "viator":
            case "fandango":
            case "gameStore":
            case "odeon":
                // These share one layout. FandangoViewHolder sets a per-source corner icon,
                // background colour and label.
                return 1011;
            case "googlemaps":
            case "waze":
                // Both sources use the map layout. GoogleMapsViewHolder handles each of them in
                // its own case.
                return 1006;
            case "justeat":
            case "eat24":
            case "grubhub":
                // Three food sources share one layout. Eat24ViewHolder matches two by name and
                // treats every other source as the third.
                return 1010;
            case "uber":
                // Each of these single-source codes maps to its own layout and holder in
                // onCreateViewHolder.
                return 1007;
            case "yelp":
                return 1005;
            case "flightTickets":
                return 1012;
            case "missing_location":
                return 1021;
            case "share_contact":
                return 1009;
            case "venmo":
            case "lydia":
            case "getyourguide":
            case "meetup":
            case "amazonGeneric":
            case "lendingclub":
            case "zillow":
            case "app":
            case "nerdwallet":
            case "chase":
            case "hsbc":
            case "moneysupermarket":
                // These sources share the generic payment layout. VenmoViewHolder configures
                // padding, background, corner and label per source in its switch.
                return 1008;
            case "calendar":
                // Calendar tiles get their own holder. Their click opens an event editor rather
                // than a link.
                return 1022;
            case "boots":
            case "sephora":
                return 1016;
            case "tmdb":
            case "just_watch":
                return 1017;
            case "wikipedia":
                return 1020;
            case "linkedin":
                return 1013;
            case "twitter":
                return 1018;
            case "ub_website":
                return 1019;
            case "review":
                return 1015;
        }

        // Unlisted source strings use the default card, the same as a null source.
        return 1003;

    }

    /**
     * Keeps the attached RecyclerView so that clearRecycledViews can reach its recycled view pool.
     */
    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Spacer and full placeholder holders are not TileViewHolder instances, so binding does
     * nothing for them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TileViewHolder) {

            TileViewHolder tileViewHolder = (TileViewHolder)holder;

            TileModel tile;
            if (tileSource != null) {
                // Adapter positions are one ahead of tile indices because of the leading spacer.
                tile = tileSource.getTile(position - 1);
            } else {
                tile = fallbackTile;
            }

            if (tileSource != null) {
                // The holder keeps the tile index, not the adapter position. The click and
                // long-press handlers pass it straight to getTile, and the click bounds check
                // compares it with the selection count.
                tileViewHolder.position = position - 1;
            } else {
                tileViewHolder.position = 0;
            }

            // When a fallback tile exists, its selected flag is restored first, and
            // setSelectedState also reinstalls the click listener. Otherwise the click listener is
            // rebuilt from the holder's current selected flag alone.
            if (fallbackTile != null) {
                tileViewHolder.setSelectedState(fallbackTile.isSelected());
            } else {
                tileViewHolder.bindClickListener();
            }

            // bindModel receives the adapter position, not the tile index. FlightTicketsViewHolder
            // uses it for notifyItemChanged when a fetched price arrives.
            tileViewHolder.bindModel(tile, position);
        }
    }

    /**
     * Each known view type inflates its own layout against the parent with attachToRoot false, so
     * the view gets layout params of the parent's type, which are then sized to one tile. Any type
     * not matched falls through to the spacer layout at the end.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1003) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_tile, parent, false);
            // The layout params exist only because the view was inflated with a parent. Setting
            // width and height here fixes every card to the tile size before it is attached.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new DefaultTileViewHolder(view);
        }

        if (viewType == 1004) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.amazon_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new AmazonViewHolder(view);
        }

        if (viewType == 1010) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eat24_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new Eat24ViewHolder(view);
        }

        if (viewType == 1011) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fandango_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            // This branch alone calls requestLayout after resizing. The other branches rely on the
            // view not yet having been laid out.
            view.requestLayout();
            return new FandangoViewHolder(view);
        }

        if (viewType == 1012) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flight_tickets_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new FlightTicketsViewHolder(view);
        }

        if (viewType == 1006) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.googlemaps_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new GoogleMapsViewHolder(view);
        }

        if (viewType == 1014) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new PhoneViewHolder(view);
        }

        if (viewType == 1013) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linkedin_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new LinkedinViewHolder(view);
        }

        if (viewType == 1005) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yelp_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new YelpViewHolder(view);
        }

        if (viewType == 1007) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uber_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new UberViewHolder(view);
        }

        if (viewType == 1008) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.venmo_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new VenmoViewHolder(view);
        }

        if (viewType == 1009) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_contact_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new ShareContactViewHolder(view);
        }

        if (viewType == 1015) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new ReviewViewHolder(view);
        }

        if (viewType == 1016) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sephora_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new SephoraViewHolder(view);
        }

        if (viewType == 1017) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmdb_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new TmdbViewHolder(view);
        }

        if (viewType == 1020) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wikipedia_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new WikipediaViewHolder(view);
        }

        if (viewType == 1019) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.website_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new WebsiteViewHolder(view);
        }

        if (viewType == 1018) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new TwitterViewHolder(view);
        }

        if (viewType == 1021) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.missing_location_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new PlaceholderViewHolder(view);
        }

        if (viewType == 1022) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = tileWidth;
            params.height = tileHeight;
            return new CalendarViewHolder(view);
        }

        if (viewType == 1023) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_full_tile, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The placeholder reads the tile size again from the parent's context instead of the
            // cached fields. The Utils helpers are the same ones the constructors use.
            params.width = (int)Utils.getTileWidth(parent.getContext());
            params.height = (int)Utils.getTileHeight(parent.getContext());
            return new FullScreenViewHolder(view);
        }

        // header and footer spacers
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_spacer_tile, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only the header type gets the wide leading width. The footer type 1002 and any other
        // unmatched type get the 10dp trailing width.
        if (viewType == 1001) {
            params.width = headerWidth;
        } else {
            params.width = spacerWidth;
        }
        return new SpacerViewHolder(view);
    }

    /**
     * Used for tiles whose source is missing_location. Only the base binding runs, and a click on
     * such a tile hides the keyboard through the tile source.
     */
    public class PlaceholderViewHolder extends TileViewHolder {

        PlaceholderViewHolder(View property){
            super(property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);
        }
    }

    /**
     * Shows an event suggestion: a title line, a time line and an optional location row whose
     * presence changes how many lines the time may use.
     */
    public class CalendarViewHolder extends TileViewHolder {

        @BindView(R.id.calendar_tile_title) TextView calendarTileTitle;
        @BindView(R.id.calendar_tile_time) TextView calendarTileTime;
        @BindView(R.id.calendar_tile_location) TextView calendarTileLocation;
        @BindView(R.id.calendar_layout_time) RelativeLayout calendarTimeLayout;
        @BindView(R.id.calendar_tile_sub_title) TextView calendarSubTileTitle;
        @BindView(R.id.calendar_tile_location_layout) RelativeLayout calendarLocationLayout;

        CalendarViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The calendar corner icon is set on every bind because reused holders may still show
            // another tile's icon.
            tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.calendar_tile_corner));

            if (model.getTitle() != null && !model.getTitle().isEmpty()) {
                calendarTileTitle.setVisibility(View.VISIBLE);
                calendarTileTitle.setText(model.getTitle());
            } else {
                calendarTileTitle.setVisibility(View.GONE);
            }

            // The subtitle is never shown. The title carries either the tile title or the event
            // prompt.
            calendarSubTileTitle.setVisibility(View.GONE);

            // An event name overrides any title. Example: an event named Lunch shows as: Add
            // 'Lunch' to calendar.
            if (model.getEvent() != null && !model.getEvent().isEmpty()) {
                calendarTileTitle.setVisibility(View.VISIBLE);
                calendarTileTitle.setText("Add '"+model.getEvent()+"' to calendar");
            }

            // The readable date description wins. The raw start time is shown only when there is
            // none, and may itself be null, which clears the text.
            if (model.getDateDescription() != null) {
                calendarTileTime.setText(model.getDateDescription());
            } else {
                calendarTileTime.setText(model.getStartTime());
            }

            // With a location the time gets 2 lines to leave room for the location row. Without
            // one the row is hidden and the time may use 3.
            if (model.getLocation() != null && !model.getLocation().isEmpty()) {
                calendarLocationLayout.setVisibility(View.VISIBLE);
                calendarTileLocation.setText(model.getLocation());
                calendarTileTime.setMaxLines(2);
            } else {
                calendarLocationLayout.setVisibility(View.GONE);
                calendarTileTime.setMaxLines(3);
            }
        }
    }

    /**
     * A profile card: title, subtitle and an image that loadTileImage fetches with the
     * profile-image options for this source.
     */
    public class LinkedinViewHolder extends TileViewHolder {

        @BindView(R.id.linkedin_tile_title) TextView linkedinTileTitle;
        @BindView(R.id.linkedin_tile_sub_title) TextView linkedinTileSubtitle;
        @BindView(R.id.linkedin_tile_image_view) ImageView linkedinImageView;

        LinkedinViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            // Typefaces are set once per holder, in the constructor, since they do not vary with
            // the bound tile.
            Typeface defaultTypeface = Typeface.DEFAULT;
            linkedinTileTitle.setTypeface(defaultTypeface);
            linkedinTileSubtitle.setTypeface(defaultTypeface);

        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.linkedin_tile_corner));
            linkedinTileTitle.setText(model.getTitle());
            linkedinTileSubtitle.setText(model.getDescription());

            // Clipping makes the image follow the view's outline, so the loaded image is cut to
            // the view's background shape.
            linkedinImageView.setClipToOutline(true);

            // For this source loadTileImage takes its second branch, using the profile-image
            // request options and the adapter context.
            loadTileImage(model.getImage(), linkedinImageView, model.getSource());
        }

    }

    /**
     * Same structure as the profile card above, with its own corner icon. Its image is also loaded
     * with the profile-image options.
     */
    public class TwitterViewHolder extends TileViewHolder {

        @BindView(R.id.twitter_tile_title) TextView twitterTileTitle;
        @BindView(R.id.twitter_tile_sub_title) TextView twitterTileSubTitle;
        @BindView(R.id.twitter_tile_layout) ImageView twitterImageView;

        TwitterViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            twitterTileTitle.setTypeface(defaultTypeface);
            twitterTileSubTitle.setTypeface(defaultTypeface);

        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.twitter_tile_corner));

            loadTileImage(model.getImage(), twitterImageView, model.getSource());

            twitterTileTitle.setText(model.getTitle());
            twitterTileSubTitle.setText(model.getDescription());
        }

    }

    /**
     * A link preview card. How the preview image is loaded and scaled depends on whether an image
     * exists, on its file extension and on whether the model marks it as an icon.
     */
    public class WebsiteViewHolder extends TileViewHolder {

        @BindView(R.id.website_tile_description) TextView websiteTileDescription;
        @BindView(R.id.website_tile_title) TextView websiteTileTitle;
        @BindView(R.id.website_tile_image_view) ImageView websiteTileImageView;

        WebsiteViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The title is written as-is, so a null title clears the text.
            websiteTileTitle.setText(model.getTitle());

            // Both images are cleared first so that a reused holder does not show the previous
            // tile's pictures while the new load runs.
            this.tileCornerImageView.setImageBitmap(null);
            this.websiteTileImageView.setImageBitmap(null);

            // The extension is taken from the image URL and may be null, for example when the URL
            // is null.
            String extension = Utils.getExtension(model.getImage());

            // Padding and background are reset on every bind. loadModelImage's analysis may add
            // padding or change the background later.
            websiteTileImageView.setPadding(0,0,0,0);
            websiteTileImageView.setBackgroundColor(Color.WHITE);

            // A null image goes to loadModelImage, which shows the missing-website drawable only
            // when the model reports hasNoImageForWebsite, and otherwise leaves the view empty.
            if (model.getImage() == null) {

                loadModelImage(model.getImage(), websiteTileImageView, model);

            } else if (extension != null
                    && (extension.equalsIgnoreCase("png")
                    || extension.equalsIgnoreCase("ico")
                    || extension.equalsIgnoreCase("svg")
                    || extension.isEmpty())) {


                // Covers png, ico, svg or extensionless URLs. Icons are drawn whole through
                // loadTileImage. Other images go through loadModelImage, whose pixel analysis
                // chooses padding, scaling and background.
                if (model.imageIsIcon()) {
                    // use glide
                    websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    loadTileImage(model.getImage(), websiteTileImageView, model.getSource());

                } else {
                    websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    loadModelImage(model.getImage(), websiteTileImageView, model);
                }

            } else {

                // Any other extension, including one that could not be read. Loading always goes
                // straight through loadTileImage here, and only the scale type differs.
                if (model.imageIsIcon()) {

                    // Icons whose URL contains this particular host path are cropped to fill. All
                    // other icons are drawn whole inside the view.
                    if (model.getImage() != null && model.getImage().contains("logo.clearbit.com/hal.stationf.co")) {
                        websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                    loadTileImage(model.getImage(), websiteTileImageView, model.getSource());

                } else {
                    // Non-icon images of other types are cropped to fill the view.
                    websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    loadTileImage(model.getImage(), websiteTileImageView, model.getSource());
                }
            }

            // The description is written last and as-is, so null clears it.
            this.websiteTileDescription.setText(model.getDescription());
        }

    }

    /**
     * An encyclopedia card with a fixed label and a single text line chosen from the description
     * or the title.
     */
    public class WikipediaViewHolder extends TileViewHolder {

        @BindView(R.id.wikipedia_tile_title) TextView wikipediaTileTitle;
        @BindView(R.id.wikipedia_tile_description) TextView wikipediaTileDescription;

        WikipediaViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            wikipediaTileTitle.setTypeface(defaultTypeface);
            wikipediaTileDescription.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wikipedia_tile_corner));

            // The description view always shows the fixed label, while the tile's description text
            // goes into the title view below.
            this.wikipediaTileDescription.setText("WIKIPEDIA");

            // A missing or empty description falls back to the title.
            if (model.getDescription() != null && !model.getDescription().equals("")) {
                this.wikipediaTileTitle.setText(model.getDescription());
            } else {
                this.wikipediaTileTitle.setText(model.getTitle());
            }
        }

    }

    /**
     * A film or show card: poster, title, label, corner icon and an optional star rating. The
     * label and corner depend on which of the two routed sources the tile has.
     */
    public class TmdbViewHolder extends TileViewHolder {

        @BindView(R.id.tmdb_tile_image_view) ImageView tmdbTileImageView;
        @BindView(R.id.tmdb_tile_description) TextView tmdbTileDescription;
        @BindView(R.id.tmdb_tile_title) TextView tmdbTileTitle;
        @BindView(R.id.tmdb_tile_rating) RatingBar tmdbTileRating;

        TmdbViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            tmdbTileTitle.setTypeface(defaultTypeface);
            tmdbTileDescription.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            tmdbTileRating.setVisibility(View.GONE);

            // The rating is hidden first because holders are reused, and shown only for a
            // parseable value. The literal text "null" counts as absent. A non-numeric rating
            // stays hidden.
            if (model.getRating() != null && !"null".equals(model.getRating())) {
                try {
                    // round down to half stars
                    float rating = (int) (Float.parseFloat(model.getRating()) * 2.0f) / 2.0f;
                    tmdbTileRating.setRating(rating);
                    tmdbTileRating.setVisibility(View.VISIBLE);
                } catch (NumberFormatException e) {
                    // leave the rating hidden
                }
            }

            // Only the two sources mapped to this holder have cases. Any other source would skip
            // the label, corner and margin changes.
            switch (model.getSource()) {
                case "tmdb":
                    tileCornerImageView.setImageResource(R.drawable.tmdb_tile_corner);
                    tmdbTileDescription.setText("TMDb");

                    if (tmdbTileTitle != null) {
                        // The title's top margin is set to 0 and the other margins are kept, so
                        // the title sits flush under the label for both sources.
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tmdbTileTitle.getLayoutParams();
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                        tmdbTileTitle.requestLayout();
                    }
                    break;
                case "just_watch":
                    // The provider name is shown in upper case. A missing name or the literal text
                    // null falls back to the fixed label.
                    if (model.getProviderName() != null && !"null".equals(model.getProviderName())) {
                        this.tmdbTileDescription.setText(model.getProviderName().toUpperCase());
                    } else {
                        this.tmdbTileDescription.setText("JUST WATCH");
                    }

                    if (model.getProviderSlug() != null && !"null".equals(model.getProviderSlug())) {
                        // The provider slug becomes a drawable resource name. Example:
                        // some-provider looks up some_provider. getIdentifier returns 0 when no
                        // such drawable exists, which leaves the corner icon as it was.
                        String iconName = model.getProviderSlug().replace("-", "_");
                        int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        if (resId > 0) {
                            try {
                                tileCornerImageView.setImageResource(resId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (tmdbTileTitle != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tmdbTileTitle.getLayoutParams();
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                        tmdbTileTitle.requestLayout();
                    }
                    break;
            }

            // The title and image are set after the switch so that both sources share this code.
            tmdbTileTitle.setText(model.getTitle());

            loadTileImage(model.getImage(), tmdbTileImageView, model.getSource());
        }

    }

    /**
     * A review card: title, rating, an image and the host name of the review link as description.
     * The shared corner icon is hidden.
     */
    public class ReviewViewHolder extends TileViewHolder {

        @BindView(R.id.review_tile_rating) RatingBar reviewTileRating;
        @BindView(R.id.review_tile_description) TextView reviewTileDescription;
        @BindView(R.id.review_tile_title) TextView reviewTileTitle;
        @BindView(R.id.review_tile_image_view) ImageView reviewTileImageView;

        ReviewViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            reviewTileTitle.setTypeface(defaultTypeface);
            reviewTileDescription.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            reviewTileRating.setVisibility(View.GONE);

            if (model.getRating() != null && !"null".equals(model.getRating())) {
                // The rating is used at full precision, unlike the half-star rounding in
                // TmdbViewHolder.
                float rating = Float.parseFloat(model.getRating());
                reviewTileRating.setRating(rating);
                reviewTileRating.setVisibility(View.VISIBLE);
            }

            // The corner icon is hidden after super made it visible. The rating is hidden above
            // when the tile has none.
            tileCornerImageView.setVisibility(View.GONE);

            reviewTileTitle.setText(model.getTitle());

            try {
                // The description is the host of the tile link. If parsing throws
                // URISyntaxException, the view keeps whatever text it had before.
                String host = Utils.getHost(model.getLink());
                reviewTileDescription.setText(host);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // The image loads last, after all the text has been set.
            loadTileImage(model.getImage(), reviewTileImageView, model.getSource());
        }

    }

    /**
     * A product card for the two beauty sources mapped to it. The corner icon and label come from
     * the source and the price from the model.
     */
    public class SephoraViewHolder extends TileViewHolder {

        @BindView(R.id.sephora_tile_description) TextView sephoraTileDescription;
        @BindView(R.id.sephora_tile_price) TextView sephoraTilePrice;
        @BindView(R.id.sephora_tile_title) TextView sephoraTileTitle;
        @BindView(R.id.sephora_tile_image_view) ImageView sephoraTileImageView;

        SephoraViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            sephoraTilePrice.setTypeface(defaultTypeface);
            sephoraTileDescription.setTypeface(defaultTypeface);
            sephoraTileTitle.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The title is written as-is, so a null title clears the text.
            sephoraTileTitle.setText(model.getTitle());

            // The price is cleared, then written only when present. The literal text "null"
            // counts as missing.
            sephoraTilePrice.setText("");
            if (model.getPrice() != null && !model.getPrice().equals("null")) {
                sephoraTilePrice.setText(model.getPrice());
            }

            // The image is requested before the source check below, which only changes the corner
            // icon and label.
            loadTileImage(model.getImage(), sephoraTileImageView, model.getSource());

            // Only two sources reach this holder, so anything other than sephora is treated as the
            // second one.
            if (model.getSource().equals("sephora")) {
                tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sephora_tile_corner));
                this.sephoraTileDescription.setText("SEPHORA");
            } else {
                tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.boots_tile_corner));
                this.sephoraTileDescription.setText("BOOTS");
            }
        }

    }

    /**
     * A flight fare card. When a fare is not yet known it starts a background scrape and redraws
     * the item once a price comes back.
     */
    public class FlightTicketsViewHolder extends TileViewHolder {

        /**
         * Holds the scraping view for this holder's pending fare request. It is cleared when a
         * price is parsed, and replaced when a later bind starts another fetch.
         */
        ScrapingWebView priceFetcher;

        @BindView(R.id.flight_tickets_cities_label) TextView flightTicketsCitiesLabel;
        @BindView(R.id.flight_tickets_description) TextView flightTicketsDescription;
        @BindView(R.id.flight_tickets_price_label) TextView flightTicketsPriceLabel;
        @BindView(R.id.flight_tickets_title) TextView flightTicketsTitle;

        FlightTicketsViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.flight_tickets_tile_corner));

            // The corner icon gets 2dp padding on the top and left and 6dp on the right and
            // bottom, in pixels.
            int padding2 = (int)Utils.dpToPx(context, 2);
            int lrPadding = (int)Utils.dpToPx(context, 6);

            this.tileCornerImageView.setPadding(padding2, padding2, lrPadding, lrPadding);

            // The provider label follows the same Utils.usesPriceline flag that decides below
            // whether a fetch is started at all.
            if (!Utils.usesPriceline()) {
                this.flightTicketsDescription.setText("GOOGLE FLIGHTS");
            } else {
                this.flightTicketsDescription.setText("PRICELINE");
            }

            this.flightTicketsCitiesLabel.setText(model.getDescription2());
            this.flightTicketsTitle.setText(model.getTitle());
            // The price label is cleared first and written again at the end only when the model
            // has a usable price.
            this.flightTicketsPriceLabel.setText("");

            // get price
            if (!Utils.usesPriceline() && model.getLink() != null && !model.isPriceProcessed
                    && model.getDestinationAirportCode() != null && !model.getDestinationAirportCode().isEmpty()) {

                // The link is captured as final for the callback, which passes it to setRecipient
                // together with the parsed price.
                final String link = model.getLink();

                // Before the fetch, the model price is set from resolveName for this link, so a
                // value the tile source already has for it shows at once. Without a tile source
                // the price becomes an empty string, which the final check shows as empty text.
                String priceFromLink = tileSource != null ? tileSource.resolveName(link) : "";

                model.setPrice(priceFromLink);

                // Request parameters for the scraper: a provider name and a keywords string built
                // from the airport codes and dates.
                JsonObject params = new JsonObject();
                params.addProperty("provider", "biggerpan_flight");

                // add keywords

                String keywords = "";

                // Example: source AAA, destination BBB, dates X and Y give AAA+BBB+X+Y. Without a
                // source code the string starts with +BBB. A return date is added only when an
                // outbound date exists.
                if (model.getSourceAirportCode() != null && !model.getSourceAirportCode().isEmpty()) {
                    keywords += model.getSourceAirportCode();
                }

                keywords += "+"+model.getDestinationAirportCode();

                if (model.getFromDate() != null && !model.getFromDate().isEmpty()) {
                    keywords += "+"+model.getFromDate();
                    if (model.getToDate() != null && !model.getToDate().isEmpty()) {
                        keywords += "+"+model.getToDate();
                    }
                }

                params.addProperty("keywords", keywords);

                // A new scraper is created on each bind that meets the conditions. Only the field
                // keeps a reference to it, and the listener is attached right after construction.
                priceFetcher = new ScrapingWebView(context, null, new Gson(), params, null);
                priceFetcher.setOnFlightPriceListener(new ScrapingWebView.FlightPriceListener() {

                    @Override
                    public void onFlightPriceParsed(String price) {
                        // A null price changes nothing, so isPriceProcessed stays false and the
                        // next bind starts another fetch.
                        if (price != null) {
                            // Marking the model processed first means the rebind triggered below
                            // shows the price instead of starting a new fetch.
                            model.isPriceProcessed = true;
                            model.setPrice(price);
                            // Without a tile source only the model and this item are updated.
                            if (tileSource != null) {
                                tileSource.setRecipient(link, price);
                            }
                            // Redraws this item through onBindViewHolder. The position is the
                            // adapter position captured when this bind ran.
                            notifyItemChanged(position);
                            priceFetcher = null;
                            if (tileSource != null) {
                                tileSource.updateTile(model);
                            }
                        }
                    }
                });
            }


            // The literal text null counts as no price, as elsewhere in this adapter. An empty
            // price leaves the label empty.
            if (model.getPrice() != null && !model.getPrice().equals("null")) {
                this.flightTicketsPriceLabel.setText(model.getPrice());
            }
        }
    }

    /**
     * A place card. A tile without description and address shows its title on two lines with the
     * fixed label; otherwise the description and address fill the title and subtitle.
     */
    public class YelpViewHolder extends TileViewHolder {

        @BindView(R.id.yelp_tile_image_view) ImageView yelpTileImageView;
        @BindView(R.id.yelp_tile_description) TextView yelpTileDescription;
        @BindView(R.id.yelp_tile_title) TextView yelpTileTitle;
        @BindView(R.id.yelp_tile_sub_title) TextView yelpTileSubtitle;

        YelpViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            yelpTileTitle.setTypeface(defaultTypeface);
            yelpTileSubtitle.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // Both null means no place details. In that case the title gets two lines and the
            // fixed label shows. Either field present switches to the one-line title with the
            // address below.
            if (model.getDescription() == null && model.getAddress() == null) {
                yelpTileTitle.setText(model.getTitle());
                yelpTileTitle.setMaxLines(2);
                yelpTileSubtitle.setText("");
                yelpTileDescription.setText("YELP");
            } else {
                yelpTileTitle.setText(model.getDescription());
                yelpTileTitle.setMaxLines(1);
                yelpTileSubtitle.setText(model.getAddress());
                yelpTileDescription.setText("");
            }

            // The corner icon is set on every bind. The base bindModel has already made it
            // visible, and the host check below may hide it again.
            this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yelp_tile_corner));

            // Images from this asset host carry no corner icon.
            if (model.getImage() != null && model.getImage().contains("api-assets.cards.example")) {
                this.tileCornerImageView.setVisibility(View.GONE);
            }

            // Padding and scaling are reset on every bind because holders are reused. Icon images
            // then get 8dp padding and are drawn whole rather than cropped.
            yelpTileImageView.setPadding(0,0,0,0);
            yelpTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (model.imageIsIcon()) {
                int iconPadding = (int)Utils.dpToPx(context, 8);
                yelpTileImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                yelpTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            loadTileImage(model.getImage(), yelpTileImageView, model.getSource());

        }

    }

    /**
     * A product card shared by several shopping sources. Each source branch sets its corner icon,
     * label, badge visibility and price, and image margins depend on one special title.
     */
    public class AmazonViewHolder extends TileViewHolder {

        @BindView(R.id.amazon_tile_prime_image_view) ImageView amazonTilePrimeImageView;
        @BindView(R.id.amazon_tile_image_view) ImageView amazonTileImageView;
        @BindView(R.id.amazon_tile_price) TextView amazonTilePrice;
        @BindView(R.id.amazon_tile_description) TextView amazonTileDescription;
        @BindView(R.id.amazon_tile_title) TextView amazonTileTitle;

        AmazonViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            amazonTileTitle.setTypeface(defaultTypeface);
            amazonTileDescription.setTypeface(defaultTypeface);
            amazonTilePrice.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The title is trimmed of spaces. A null title leaves the previous text in a reused
            // holder.
            if (model.getTitle() != null) {
                amazonTileTitle.setText(model.getTitle().trim());
            }
            // Scale type and price are reset before the source branches, which may set the price
            // again.
            amazonTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            amazonTilePrice.setText("");

            // Only the first source shows the prime badge and an empty label. Every other branch
            // hides the badge and writes its own label. A price is shown only when it is non-null,
            // not the literal text null and not empty.
            if (model.getSource().equals("amazon")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.amazon_tile_corner));

                this.amazonTileDescription.setText("");

                this.amazonTilePrimeImageView.setVisibility(View.VISIBLE);

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    amazonTilePrice.setText(model.getPrice());
                }

            } else if (model.getSource().equals("drizly")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drizly_tile_corner));

                this.amazonTilePrimeImageView.setVisibility(View.GONE);
                this.amazonTileDescription.setText("DRIZLY");

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    amazonTilePrice.setText(model.getPrice());
                }

            } else if (model.getSource().equals("tesco")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tesco_tile_corner));

                this.amazonTilePrimeImageView.setVisibility(View.GONE);
                this.amazonTileDescription.setText("TESCO");

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    amazonTilePrice.setText(model.getPrice());
                }

            } else if (model.getSource().equals("amazonFresh")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.amazon_fresh_tile_corner));

                this.amazonTilePrimeImageView.setVisibility(View.GONE);
                this.amazonTileDescription.setText("AMAZON FRESH");

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    amazonTilePrice.setText(model.getPrice());
                    // With a price present, this source's label is shortened so that it fits next
                    // to the price.
                    this.amazonTileDescription.setText("FRESH");
                }

            } else if (model.getSource().equals("walmartGroceries")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.walmart_groceries_tile_corner));

                this.amazonTilePrimeImageView.setVisibility(View.GONE);
                this.amazonTileDescription.setText("WALMART");

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    amazonTilePrice.setText(model.getPrice());
                }

            } else if (model.getSource().equals("mr_porter")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mr_porter_tile_corner));

                this.amazonTilePrimeImageView.setVisibility(View.GONE);
                this.amazonTileDescription.setText("MR PORTER");

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    // This source's price is trimmed of surrounding spaces before display.
                    amazonTilePrice.setText(model.getPrice().trim());
                }

            } else if (model.getSource().equals("net_a_porter")) {

                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.net_a_porter_tile_corner));

                this.amazonTilePrimeImageView.setVisibility(View.GONE);
                this.amazonTileDescription.setText("NET-A-PORTER");

                if (model.getPrice() != null && !model.getPrice().equals("null") && !model.getPrice().isEmpty()) {
                    amazonTilePrice.setText(model.getPrice());
                }
            }



            // A tile with exactly this title gets a full-bleed cropped image with no margins or
            // padding. Every other tile gets an inset image drawn whole.
            if ("Browse Walmart Groceries".equals(model.getTitle())) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)amazonTileImageView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);

                amazonTileImageView.setPadding(0,0,0,0);
                amazonTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                amazonTileImageView.setAdjustViewBounds(true);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)amazonTileImageView.getLayoutParams();
                // The inset image leaves 42dp on the left and 6dp on the right, in pixels, and
                // gets 4dp padding on every side.
                params.setMargins((int)Utils.dpToPx(context, 42), 0, (int)Utils.dpToPx(context, 6), 0);

                int padding = (int)Utils.dpToPx(context, 4);
                amazonTileImageView.setPadding(padding,padding,padding,padding);
                amazonTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                amazonTileImageView.setAdjustViewBounds(false);
            }

            // The image loads after the layout params change. The new margins take effect on the
            // next layout pass.
            loadTileImage(model.getImage(), amazonTileImageView, model.getSource());
        }

    }

    /**
     * A map card for the two navigation sources mapped to it. It shows a location-type icon, a
     * label, the tile title as subtitle and a map image.
     */
    public class GoogleMapsViewHolder extends TileViewHolder {

        @BindView(R.id.googlemaps_tile_image_view) ImageView googlemapsTileImageView;
        @BindView(R.id.googlemaps_tile_description) TextView googlemapsTileDescription;
        @BindView(R.id.googlemaps_tile_title) TextView googlemapsTileTitle;
        @BindView(R.id.googlemaps_location_image_view) ImageView googlemapsLocationImageView;
        @BindView(R.id.googlemaps_tile_subtitle) TextView googlemapsTileSubtitle;

        GoogleMapsViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            googlemapsTileSubtitle.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // Only the two sources routed here have cases. Each one hides the title view and puts
            // the tile title in the subtitle.
            switch (model.getSource()) {
                case "googlemaps":
                    // The location icon is cleared first, so a null location type leaves it empty
                    // rather than showing a reused holder's icon.
                    this.googlemapsLocationImageView.setImageBitmap(null);
                    this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.google_maps_tile_corner));

                    if (model.getLocationType() != null) {
                        // Several related location types share one icon. Any type not listed
                        // clears the icon.
                        switch (model.getLocationType()) {
                            case "restaurant":
                            case "restaurant_item":
                            case "food_item":
                            case "restaurant_franchise":
                            case "cuisine":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_maps_restaurant_icon));
                                break;
                            case "coffee_shop":
                            case "coffee_shop_franchise":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_coffee_ico));
                                break;
                            case "bar_item":
                            case "bar":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cocktail_glass_icon));
                                break;
                            case "bakery":
                            case "bakery_item":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baguette_icon));
                                break;
                            case "theater_location":
                            case "theater":
                            case "movie_event":
                            case "movie":
                            case "movie_theater":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_local_movies));
                                break;
                            case "candy_shop":
                            case "candy_shop_item":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lollipop_icon));
                                break;
                            case "ice_cream_item":
                            case "ice_cream_shop":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_coffee_to_go_icon));
                                break;
                            case "supermarket":
                            case "store":
                            case "store_franchise":
                                googlemapsLocationImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shopping_basket_icon));
                                break;
                            default:
                                googlemapsLocationImageView.setImageBitmap(null);

                        }
                    }

                    this.googlemapsTileSubtitle.setText(model.getTitle());
                    this.googlemapsTileTitle.setVisibility(View.GONE);

                    this.googlemapsTileDescription.setText("GOOGLE MAPS");
                    this.googlemapsTileDescription.setVisibility(View.VISIBLE);

                    loadTileImage(model.getImage(), googlemapsTileImageView, model.getSource());
                    break;
                case "waze":
                    this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.waze_tile_corner));

                    // This source also clears the title text and the location icon on each bind.
                    this.googlemapsTileTitle.setVisibility(View.GONE);
                    this.googlemapsTileTitle.setText("");

                    this.googlemapsTileDescription.setVisibility(View.VISIBLE);
                    this.googlemapsTileDescription.setText("WAZE");
                    this.googlemapsLocationImageView.setImageBitmap(null);

                    this.googlemapsTileSubtitle.setText(model.getTitle());

                    loadTileImage(model.getImage(), googlemapsTileImageView, model.getSource());
                    break;
            }
        }

    }

    /**
     * A compact action card for phone, email, contact, code, map and stop tiles. Each source sets
     * its corner icon and decides which of the description and subtitle lines is shown.
     */
    public class PhoneViewHolder extends TileViewHolder {

        @BindView(R.id.phone_sub_title) TextView phoneSubtitle;
        @BindView(R.id.phone_tile_description) TextView phoneTileDescription;
        @BindView(R.id.phone_tile_title) TextView phoneTileTitle;

        PhoneViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // Text in the description shrinks to fit between 6sp and 18sp in 1sp steps. API 26 and
            // later call the view directly, and older versions go through TextViewCompat.
            if (Build.VERSION.SDK_INT >= 26) {
                phoneTileDescription.setAutoSizeTextTypeUniformWithConfiguration(6, 18, 1, TypedValue.COMPLEX_UNIT_SP);
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(phoneTileDescription, 6, 18, 1, TypedValue.COMPLEX_UNIT_SP);
            }

            // The description is made visible on every bind because the open_maps case hides it
            // and holders are reused.
            phoneTileDescription.setVisibility(View.VISIBLE);

            // Most cases show the tile link, such as a number, address or code, in the description
            // and hide the subtitle.
            switch (model.getSource()) {
                case "add_contact":
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_contact));
                    phoneTileTitle.setText(model.getTitle());
                    phoneTileDescription.setText(model.getLink());
                    phoneSubtitle.setVisibility(View.GONE);
                    break;
                case "stop":
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop));
                    phoneTileTitle.setText(model.getTitle());
                    phoneTileDescription.setText(model.getLink());
                    phoneSubtitle.setVisibility(View.GONE);
                    break;
                case "copy_code":
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_copy_code));
                    phoneTileTitle.setText(model.getTitle());
                    phoneTileDescription.setText(model.getLink());
                    phoneSubtitle.setVisibility(View.GONE);
                    break;
                case "open_maps":
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.google_maps_tile_corner));
                    phoneTileTitle.setText(model.getTitle());
                    // The map case shows the description in a subtitle of up to 4 lines and hides
                    // the description line, although its text is still set.
                    phoneSubtitle.setMaxLines(4);
                    phoneSubtitle.setVisibility(View.VISIBLE);
                    phoneSubtitle.setText(model.getDescription());
                    phoneTileDescription.setVisibility(View.GONE);
                    phoneTileDescription.setText(model.getDescription());
                    break;
                case "ub_email":
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_tile_corner));
                    phoneTileTitle.setText(model.getTitle());
                    phoneTileDescription.setText(model.getLink());
                    phoneSubtitle.setVisibility(View.GONE);
                    break;
                case "ub_phone":
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone_tile_corner));
                    phoneTileTitle.setText(model.getTitle());
                    phoneTileDescription.setText(model.getLink());
                    // A phone tile shows a one-line subtitle only when its description has
                    // non-space text. Otherwise the subtitle is hidden.
                    if (model.getDescription() != null && !model.getDescription().trim().isEmpty()) {
                        phoneSubtitle.setMaxLines(1);
                        phoneSubtitle.setText(model.getDescription());
                        phoneSubtitle.setVisibility(View.VISIBLE);
                        break;
                    }
                    phoneSubtitle.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * A ride card: the tile title goes in the subtitle, the title view is hidden, and the label
     * carries a fixed product name with the price when one exists.
     */
    public class UberViewHolder extends TileViewHolder {

        @BindView(R.id.uber_tile_image_view) ImageView uberTileImageView;
        @BindView(R.id.uber_tile_description) TextView uberTileDescription;
        @BindView(R.id.uber_tile_title) TextView uberTileTitle;
        @BindView(R.id.uber_tile_sub_title) TextView uberTileSubtitle;

        UberViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            uberTileTitle.setTypeface(defaultTypeface);
            uberTileSubtitle.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.uber_tile_corner));

            this.uberTileTitle.setVisibility(View.GONE);

            loadTileImage(model.getImage(), this.uberTileImageView, model.getSource());

            this.uberTileSubtitle.setText(model.getTitle());

            // Example: a price of 12 gives the label followed by a dash and 12. A null price shows
            // the label alone.
            if (model.getPrice() == null) {
                this.uberTileDescription.setText("UberX");
            } else {
                this.uberTileDescription.setText("UberX - " + model.getPrice());
            }

        }
    }

    /**
     * A food ordering card for three sources. Two are matched by name, and any other source gets
     * the third source's corner icon and label.
     */
    public class Eat24ViewHolder extends TileViewHolder {

        @BindView(R.id.eat24_tile_image_view) ImageView eat24TileImageView;
        @BindView(R.id.eat24_tile_description) TextView eat24TileDescription;
        @BindView(R.id.eat24_tile_title) TextView eat24TileTitle;

        Eat24ViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            eat24TileDescription.setTypeface(defaultTypeface);
            eat24TileTitle.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            this.eat24TileTitle.setText(model.getTitle());

            // The image is requested before the source branches, which change only the corner icon
            // and label.
            loadTileImage(model.getImage(), this.eat24TileImageView, model.getSource());

            if (model.getSource().equals("eat24")) {
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eat24_tile_corner));
                this.eat24TileDescription.setText("EAT24");
            } else if (model.getSource().equals("grubhub")) {
                // A tile whose image is exactly this URL gets no corner icon. Every other tile of
                // this source gets the source's own icon.
                if ("https://lh3.googleusercontent.com/g_oNJbW0NKSivfYHmTy6ygWJfMCrCXjP1HVelsceuIoVxjJk57nfeAGGXP2hT8wIloOn=s180-rw".equals(model.getImage())) {
                    this.tileCornerImageView.setImageDrawable(null);
                } else {
                    this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_grubhub_ico));
                }
                this.eat24TileDescription.setText("GRUBHUB");
            } else {
                // Every source other than the two matched above, which in practice is the third
                // food source routed here.
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.justeat_tile_corner));
                this.eat24TileDescription.setText("JUST EAT");
            }
        }
    }

    /**
     * An events, travel and games card shared by six sources. Each branch sets the corner icon and
     * label and, for two sources, a white image background.
     */
    public class FandangoViewHolder extends TileViewHolder {

        @BindView(R.id.fandango_tile_image_view) ImageView fandangoTileImageView;
        @BindView(R.id.fandango_tile_description) TextView fandangoTileDescription;
        @BindView(R.id.fandango_tile_title) TextView fandangoTileTitle;
        @BindView(R.id.fandango_tile_sub_title) TextView fandangoTileSubtitle;

        FandangoViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);

            Typeface defaultTypeface = Typeface.DEFAULT;
            fandangoTileTitle.setTypeface(defaultTypeface);
            fandangoTileSubtitle.setTypeface(defaultTypeface);
            fandangoTileDescription.setTypeface(defaultTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The image background is reset to the shared colour on every bind. The two car rental
            // branches override it with white.
            this.fandangoTileImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.fandango_bg));

            if (model.getSource().equals("fandango")) {
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fandango_tile_corner));
                this.fandangoTileDescription.setText("FANDANGO");

                // Images from this asset host drop the corner icon.
                if (model.getImage() != null && model.getImage().contains("api-assets.cards.example")) {
                    this.tileCornerImageView.setImageDrawable(null);
                }
            } else if (model.getSource().equals("viator")) {
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.viator_tile_corner));
                this.fandangoTileDescription.setText("VIATOR");
            } else if (model.getSource().equals("rentalcars")) {
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rentalcars_tile_corner));
                this.fandangoTileImageView.setBackgroundColor(Color.WHITE);
                this.fandangoTileDescription.setText("RENTALCARS");
            } else if (model.getSource().equals("priceline_rentalcars")) {
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.priceline_tile_corner));
                this.fandangoTileImageView.setBackgroundColor(Color.WHITE);
                this.fandangoTileDescription.setText("PRICELINE CARS");
            } else if (model.getSource().equals("odeon")) {
                this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.odeon_tile_corner));
                this.fandangoTileDescription.setText("ODEON");
            } else if (model.getSource().equals("gameStore")) {
                // The games source has no corner icon. Its label is the provider name in upper
                // case, or a fixed label when the name is null or empty.
                tileCornerImageView.setImageDrawable(null);
                if (model.getProviderName() != null && !model.getProviderName().isEmpty()) {
                    this.fandangoTileDescription.setText(model.getProviderName().toUpperCase());
                } else {
                    this.fandangoTileDescription.setText("GAMESTORE");
                }

            }

            // The title view is always hidden. The tile title goes in the subtitle instead.
            this.fandangoTileTitle.setVisibility(View.GONE);

            this.fandangoTileSubtitle.setText(model.getTitle());

            loadTileImage(model.getImage(), fandangoTileImageView, model.getSource());
        }

    }

    /**
     * A generic card for payments, finance, property, tours, meetups and app links. Every case
     * sets padding, scale type, background, title, corner, label and price, because holders are
     * reused across sources.
     */
    public class VenmoViewHolder extends TileViewHolder {

        @BindView(R.id.venmo_tile_image_view) ImageView venmoTileImageView;
        @BindView(R.id.venmo_tile_description) TextView venmoTileDescription;
        @BindView(R.id.venmo_tile_title) TextView venmoTileTitle;
        @BindView(R.id.venmo_tile_price) TextView venmoTilePrice;

        VenmoViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The title typeface is set on each bind rather than in the constructor. The other
            // typefaces are left as the layout defines them.
            this.venmoTileTitle.setTypeface(Typeface.DEFAULT);

            // A source with no case leaves every view as the previous bind set it. Most cases show
            // an upper-cased display name when one is present and otherwise a fixed label.
            switch (model.getSource()) {
                case "amazonGeneric":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setBackgroundColor(Color.WHITE);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.amazon_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("AMAZON");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "meetup":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.getyourguide_bg));
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageBitmap(null);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    this.venmoTileDescription.setText("MEETUP");
                    this.venmoTilePrice.setText("");
                    break;

                case "getyourguide":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.getyourguide_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageBitmap(null);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    this.venmoTileDescription.setText("GET YOUR GUIDE");
                    this.venmoTilePrice.setText("");
                    break;

                case "zillow":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.darkest_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.zillow_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("ZILLOW");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "zoopla":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.blue));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.zoopla_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("ZOOPLA");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "lendingclub":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.middle_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.lendingclub_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("LENDINGCLUB");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "app":
                    {
                        // App tiles draw their icon whole with 8dp padding on white, unlike the
                        // full-bleed cases.
                        int padding = (int) Utils.dpToPx(context, 8);
                        venmoTileImageView.setPadding(padding, padding, padding, padding);
                        venmoTileImageView.setBackgroundColor(Color.WHITE);
                        venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // The app id is read from the id query parameter of the tile link. A link
                        // without it yields null, and the title is then left unchanged.
                        Uri uri = Uri.parse(model.getLink());

                        String appId = uri.getQueryParameter("id");

                        String title = model.getTitle();
                        // An installed app, or one set to use its web version, turns Install into
                        // Open. Example: Install X becomes Open X. Otherwise Open X becomes
                        // Install X.
                        if (appId != null) {
                            if (ColorUtils.isAppInstalled(appId, context) || model.isUseWebApp()) {
                                title = title.replace("Install", "Open");
                            } else {
                                title = title.replace("Open", "Install");
                            }
                        }

                        this.venmoTileTitle.setText(title);
                        this.tileCornerImageView.setImageBitmap(null);
                        loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                        this.venmoTileDescription.setText("OPEN");
                        this.venmoTilePrice.setText("");
                    }
                    break;
                case "hsbc":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.middle_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.hsbc_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("HSBC");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "chase":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.darkest_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.chase_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("CHASE");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "moneysupermarket":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.money_super_market_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.money_super_market_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("MONEYSUPERMARKET");
                    }
                    this.venmoTilePrice.setText("");
                    break;

                case "lydia":
                case "venmo":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.darkest_bg));
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    this.venmoTileTitle.setText(model.getTitle());

                    // Both payment sources share this case. Only one of them has its own corner
                    // icon, and the other clears the corner image.
                    if (model.getSource().equals("lydia")) {
                        this.tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lydia_tile_corner));
                        this.venmoTileDescription.setText("LYDIA");
                    } else {
                        this.tileCornerImageView.setImageBitmap(null);
                        this.venmoTileDescription.setText("VENMO");
                    }

                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());

                    // The price text stays empty unless a converted price, or a price, is present.
                    String text = "";

                    // A converted price takes priority over the plain price. Examples: 12 with
                    // currency GBP gives £12, 12 with dollars gives $12, 12 with EUR gives 12 EUR.
                    // With no currency the symbol follows the source: £ for lydia, $ otherwise.
                    if (model.getConvertedPrice() != null) {
                        if (model.getCurrency() != null) {
                            if (model.getCurrency().equals("$")
                                    || model.getCurrency().equals("dollars")) {
                                text = "$" + model.getConvertedPrice();
                            } else if (model.getCurrency().equals("£")
                                    || model.getCurrency().equals("pounds")
                                    || model.getCurrency().equals("GBP")) {
                                text = "£" + model.getConvertedPrice();
                            } else {
                                text = model.getConvertedPrice() + " " + model.getCurrency();
                            }
                        } else {
                            if (model.getSource().equals("lydia")) {
                                text = "£" + model.getConvertedPrice();
                            } else {
                                text = "$" + model.getConvertedPrice();
                            }
                        }
                    } else if (model.getCurrency() != null && model.getPrice() != null) {
                        if (model.getCurrency().equals("$")
                                || model.getCurrency().equals("dollars")) {
                            text = "$" + model.getPrice();
                        } else if (model.getCurrency().equals("£")
                                || model.getCurrency().equals("pounds")
                                || model.getCurrency().equals("GBP")) {
                            text = "£" + model.getPrice();
                        } else {
                            text = model.getPrice() + " " + model.getCurrency();
                        }
                    } else if (model.getPrice() != null) {
                        // A price without a currency takes its symbol from the source alone, £ for
                        // lydia and $ for the other source in this case.
                        if (model.getSource().equals("lydia")) {
                            text = "£" + model.getPrice();
                        } else {
                            text = "$" + model.getPrice();
                        }
                    }

                    this.venmoTilePrice.setText(text);
                    break;

                case "nerdwallet":
                    venmoTileImageView.setPadding(0,0,0,0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(context.getResources().getColor(R.color.nerdwallet_bg));

                    this.venmoTileTitle.setText(model.getTitle());
                    this.tileCornerImageView.setImageResource(R.drawable.nerdwallet_tile_corner);
                    loadTileImage(model.getImage(), venmoTileImageView, model.getSource());
                    if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
                        this.venmoTileDescription.setText(model.getDisplayName().toUpperCase());
                    } else {
                        this.venmoTileDescription.setText("NERDWALLET");
                    }
                    this.venmoTilePrice.setText("");
                    break;
            }
        }
    }

    /**
     * A card inviting the user to share a contact. Its text comes from a string resource formatted
     * with the tile's contact name.
     */
    public class ShareContactViewHolder extends TileViewHolder {

        @BindView(R.id.share_contact_tile_title) TextView shareContactTileTitle;

        ShareContactViewHolder(View property) {
            super(property);
            ButterKnife.bind(this, property);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            // The corner icon is cleared on every bind, since the base binding has made the corner
            // view visible.
            tileCornerImageView.setImageDrawable(null);

            // The resource string is used as a format pattern, with the contact name as its first
            // argument.
            String text = String.format(context.getString(R.string.tile_description), model.getContactName());

            this.shareContactTileTitle.setText(text);
        }
    }

    /**
     * Base holder for every card. It binds the shared views, sets up drag on long press and touch
     * tracking once in the constructor, resets shared state in bindModel, and turns clicks into
     * actions chosen by the tile's source.
     */
    public abstract class TileViewHolder extends RecyclerView.ViewHolder {

        /**
         * These shared views are bound in this constructor. Each subclass constructor binds its
         * own fields afterwards with a second ButterKnife.bind call.
         */
        @BindView(R.id.property_overlay_view) protected View overlayView;
        @BindView(R.id.property_cv) protected CardView cv;
        @BindView(R.id.property_tile_corner_image_view) protected ImageView tileCornerImageView;
        @BindView(R.id.property_image_view) protected ImageView tileImageView;

        /**
         * While true, the card shows its overlay and accepts no clicks. setSelectedState is the
         * only place it is set.
         */
        private boolean selected;

        /**
         * touchX and touchY hold the last touch-down point, used to anchor the drag shadow.
         * position is the tile index set in onBindViewHolder, 0 in single-tile mode.
         */
        int touchX, touchY;
        int position;

        public TileViewHolder(final View property) {
            super(property);

            ButterKnife.bind(this, property);

            // The listener is attached once per holder, and each long press reads the tile again
            // through the current position, so it follows whichever tile is bound at the time.
            property.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    // The clip data is empty. The drop target receives the tile, or the message in
                    // single-tile mode, as the drag's local state instead.
                    ClipData data = ClipData.newPlainText("", "");
                    TileDragShadow shadowBuilder = new TileDragShadow(property, touchX, touchY);

                    TileModelBase tile = null;

                    if (tileSource != null) {
                        // getTile is called with the stored tile index. A null result falls back
                        // to the single tile.
                        tile = tileSource.getTile(position);
                    }

                    if (tile == null) {
                        tile = fallbackTile;
                    }

                    // do not support some cards
                    if (tile == null || "calendar".equals(tile.getSource()) || "ub_phone".equals(tile.getSource())
                            || "add_contact".equals(tile.getSource()) || "copy_code".equals(tile.getSource())
                            || "stop".equals(tile.getSource()) || "ub_email".equals(tile.getSource())
                            || "open_maps".equals(tile.getSource()) || "share_contact".equals(tile.getSource())
                            || "missing_location".equals(tile.getSource())) {
                        // Returning false leaves the long press unconsumed and starts no drag, for
                        // tiles that are missing or whose source is in the list above.
                        return false;
                    }

                    cv.setDrawingCacheEnabled(true);

                    // The local state is a one-element array: the tile when a tile source exists,
                    // otherwise the stored Message2. The flags argument is 0.
                    property.startDrag(data, shadowBuilder, tileSource != null ? new Object[]{tile} : new Object[]{dragCallback}, 0);

                    Utils.performDragFeedback(property.getContext());

                    return true;
                }
            });

            // Records where the finger went down so that the drag shadow can be anchored at that
            // point. Returning false lets the click and long-click handling carry on.
            property.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    int action = event.getAction();
                    // Masking with ACTION_MASK removes the pointer index bits, so a first
                    // touch-down is recognised whatever the index.
                    if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        touchX = (int)event.getX();
                        touchY = (int)event.getY();
                    }

                    return false;
                }
            });
        }

        /**
         * Runs at the start of every subclass bindModel. It resets the shared image view and shows
         * the corner icon. Subclasses then set or hide the corner per source.
         */
        public void bindModel(TileModel model, int position) {

            String imageUrl = model.getImage();
            // does not make sense for some tiles
            String source = model.getSource();
            // For sources outside this list that have an image URL, the shared image view is
            // cleared to transparent, so the previous tile's picture does not remain while the
            // subclass binds.
            if (imageUrl != null && !source.equals("ub_phone") && !source.equals("copy_code")
                    && !source.equals("stop") && !source.equals("add_contact")
                    && !source.equals("ub_email") && !source.equals("open_maps")
                    && !source.equals("amazon") && !source.equals("drizly")
                    && !source.equals("tesco") && !source.equals("linkedin")
                    && !source.equals("twitter") && !source.equals("fandango")
                    && !source.equals("odeon")   && !source.equals("wikipedia")
                    && !source.equals("googlemaps") && !source.equals("uber")
                    && !source.equals("flightTickets") && !source.equals("eat24") && !source.equals("grubhub")
                    && !source.equals("justeat") && !source.equals("venmo")
                    && !source.equals("lydia") && !source.equals("ub_website")
                    && !source.equals("calendar") && !source.equals("sephora") && !source.equals("boots")) {
                tileImageView.setImageResource(android.R.color.transparent);
            }

            // The corner is made visible whenever a source exists. Subclasses that need no corner
            // hide it again afterwards.
            if (source != null) {
                tileCornerImageView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stores the flag, copies it into the single tile when there is one, and rebuilds the
         * click handling so that the overlay and clickability match.
         */
        public void setSelectedState(boolean selected) {
            this.selected = selected;

            if (fallbackTile != null) {
                fallbackTile.setSelected(selected);
            }

            bindClickListener();
        }

        /**
         * Rebuilds click handling from the selected flag and returns that flag. A selected card
         * shows the overlay and takes no clicks. An unselected card gets a new listener that looks
         * its tile up at click time.
         */
        public boolean bindClickListener() {
            overlayView.setVisibility(this.selected ? View.VISIBLE : View.GONE);
            // The old listener is removed before anything else, so a selected card ends with no
            // listener at all.
            itemView.setOnClickListener(null);
            itemView.setClickable(!this.selected);
            itemView.setFocusable(!this.selected);

            if (this.selected) {
                return this.selected;
            }

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TileModel displayedTile;

                    // Single-tile mode counts one tile, so index 0 passes the bounds check below.
                    int selectionCount = 1;
                    if (tileSource != null) {
                        selectionCount = tileSource.getSelectionCount();
                    }

                    // Clicks on an index outside 0 to count - 1 are ignored, which covers tiles
                    // removed after this holder was bound.
                    if (position >= selectionCount || position < 0) {
                        return ;
                    }

                    if (tileSource != null) {
                        displayedTile = tileSource.getTile(position);
                    } else {
                        displayedTile = fallbackTile;
                    }

                    final TileModel tile = displayedTile;
                    String source = tile.getSource();

                    if (source != null) {
                        JSONObject properties = new JSONObject();
                        // Every click on a tile with a source logs a per-source event, with a
                        // tutorial prefix when the tile is a tutorial tile, and a generic click
                        // event.
                        String prefix = tile.isTutorial() ? "Tut-" : "";
                        Utils.trackEvent(context, prefix + "MC click - " + source, properties);
                        Utils.trackEvent(context, "Any MC click", properties);
                        // The listed sources are in-app actions and skip the provider click event.
                        // Every other source logs it.
                        switch (source) {
                            case "calendar":
                            case "share_contact":
                            case "ub_website":
                            case "add_contact":
                            case "copy_code":
                            case "stop":
                            case "ub_email":
                            case "ub_phone":
                                // nothing here
                                break;
                            default:
                                Utils.trackEvent(context, "Any MCprov click", properties);
                        }
                        // These extra events follow the tile source's current editing, group chat
                        // and sending states, and fire only when a tile source exists.
                        if (tileSource != null) {
                            if (tileSource.isEditing()) {
                                Utils.trackEvent(context, "MC Group first click", properties);
                            }

                            if (tileSource.isGroupChat()) {
                                Utils.trackEvent(context, "MCint Group first click", properties);
                            }

                            if (tileSource.isSending()) {
                                Utils.trackEvent(context, "MCprov Group first click", properties);
                            }
                        }

                        if (source.equals("uber")) {

                            // Ride tiles open only when both coordinates are present. Otherwise
                            // the click does nothing beyond the tracking events.
                            if (tile.getLatitude() != null && tile.getLongitude() != null) {
                                openTileModel(tile);
                            }

                        } else if (source.equals("ub_phone")) {

                            if (tile.getLink() != null) {
                                try {
                                    // The dialer is opened with the number from the tile link,
                                    // which needs no call permission.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", tile.getLink(), null));
                                    context.startActivity(intent);
                                    Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                                } catch (ActivityNotFoundException ex) {
                                    // With no dialer available the code tries a direct call. If
                                    // the call permission is missing, it shows a toast and
                                    // requests the permission, but only when the context is an
                                    // Activity that is not finishing.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                        try {
                                            if (context instanceof Activity) {
                                                if (!((Activity)context).isFinishing()) {

                                                    try {
                                                        Toast.makeText(context, "Messages app is not allowed to make calls, you can change that in your settings.", Toast.LENGTH_LONG).show();
                                                    } catch (Exception e) {

                                                    }

                                                    // The request code 2020 comes back to the Activity's
                                                    // permission result callback. A finishing Activity
                                                    // returns before this point with no event posted.
                                                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CALL_PHONE}, 2020);
                                                } else {
                                                    return ;
                                                }
                                            }
                                        } catch (Exception ex2) {

                                        }

                                        Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                                    } else {
                                        // With the permission granted, a direct call starts in a
                                        // new task. A missing handler is only printed.
                                        Intent callIntent = new Intent(Intent.ACTION_CALL,
                                                Uri.parse("tel:" + tile.getLink()));
                                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        try {
                                            context.startActivity(callIntent);
                                            Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                                        } catch (ActivityNotFoundException ae) {
                                            ae.printStackTrace();
                                        }
                                    }
                                }
                            }

                        } else if (source.equals("add_contact")) {

                            if (tile.getLink() != null) {
                                try {
                                    // The first attempt shows an existing contact for the number
                                    // or creates one, forced to create.
                                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + tile.getLink()));
                                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                                    context.startActivity(intent);
                                    Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                                } catch (ActivityNotFoundException ex) {

                                    try {
                                        // The fallback inserts a new contact with the number as
                                        // its phone field. If that also has no handler, a toast
                                        // appears when the context is an Activity that is not
                                        // finishing.
                                        Intent intent = new Intent(Intent.ACTION_INSERT);
                                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, tile.getLink());
                                        context.startActivity(intent);
                                        Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                                    } catch (ActivityNotFoundException es) {
                                        try {
                                            if (context instanceof Activity) {
                                                if (!((Activity)context).isFinishing()) {
                                                    Toast.makeText(context, R.string.no_device_contacts, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception ex2) {

                                        }
                                    }
                                }
                            }

                        } else if (source.equals("stop")) {
                            try {
                                final TileModel stopTile = tile;
                                // Asks for confirmation before acting. getPosition2 is read from
                                // the tile source while the dialog is built, and any exception
                                // from building or showing the dialog is caught and dropped.
                                new StyledDialog.Builder(context)
                                        .setPendingLevel(tileSource.getPosition2())
                                        .setTitle(R.string.send_stop_dialog_title)
                                        .setMessage(String.format(context.getString(R.string.send_stop_dialog_body), tile.getDescription(), tile.getLink()))
                                        .setPositiveButton(R.string.send_stop_dialog_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Confirming does nothing without a tile source,
                                                // since both steps below need it.
                                                if (tileSource == null) {
                                                    return;
                                                }

                                                // The contact info goes to the tile source first.
                                                // The tile is added back only after the shrink
                                                // animation below ends.
                                                tileSource.setContactInfo(stopTile.getDescription(), stopTile.getLink());
                                                // Shrinks the card from full size to nothing around
                                                // its centre over 500ms. Fill-after keeps it shrunk
                                                // once the animation ends.
                                                final Animation animation = new ScaleAnimation(1.f, 0.f, 1.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                animation.setFillAfter(true);
                                                animation.setDuration(500);
                                                animation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {

                                                        if (context instanceof Activity) {
                                                            if (!((Activity)context).isFinishing()) {
                                                                try {
                                                                    Toast toast = Toast.makeText(context, R.string.stop_sent_confirmation, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                } catch (Exception ex) {

                                                                }
                                                            }
                                                        }

                                                        // Runs after the toast check, whether or not the
                                                        // toast was shown.
                                                        tileSource.addTile(stopTile);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                TileViewHolder.this.itemView.startAnimation(animation);
                                            }
                                        }).setNegativeButton(R.string.cancel, null).show();
                            } catch (Exception ex) {

                            }
                        } else if (source.equals("open_maps")) {

                            // The tap animation plays first, and the maps app opens only when it
                            // ends and the context is an Activity that is not finishing.
                            final Animation animation = AnimationUtils.loadAnimation(context, R.anim.coupons_click);
                            final TileModel mapTile = tile;
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    if (!(context instanceof Activity)) return;
                                    if (((Activity)context).isFinishing()) return;

                                    Uri location = Uri.parse(mapTile.getLink());
                                    Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, location);
                                    // The intent is limited to the maps app package. Only the
                                    // Activity checks above guard this launch, and no TILE_CLICK
                                    // event is posted on this path.
                                    googleMapIntent.setPackage("com.google.android.apps.maps");
                                    context.startActivity(googleMapIntent);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            TileViewHolder.this.itemView.startAnimation(animation);

                        } else if (source.equals("copy_code")) {

                            if (tile.getLink() != null) {

                                // The code is copied to the clipboard at once, before the
                                // animation. The toast after the animation only confirms the copy.
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(tile.getLink(), tile.getLink());
                                clipboard.setPrimaryClip(clip);

                                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.coupons_click);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        if (!(context instanceof Activity)) return;
                                        if (((Activity)context).isFinishing()) return;

                                        Toast toast = Toast.makeText(context, R.string.copy_code_confirmation, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        try {
                                            toast.show();
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                TileViewHolder.this.itemView.startAnimation(animation);
                            }

                        } else if (source.equals("ub_email")) {

                            // A mailto intent for the address in the tile link, shown through a
                            // chooser titled Send email.
                            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", tile.getLink(), null));
                            try {
                                context.startActivity(Intent.createChooser(intent, "Send email..."));
                                Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                            } catch (android.content.ActivityNotFoundException ex) {
                                try {
                                    if (!(context instanceof Activity)) return;
                                    if (((Activity)context).isFinishing()) return;
                                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex2) {

                                }
                            }

                        } else if (source.equals("calendar")) {

                            // Opens an event editor filled from the tile. Start and end times are
                            // added only when non-zero, and the location and title only when
                            // non-empty.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");

                            long startTime = tile.getEventStartTime();
                            long endTime = tile.getEventEndTime();

                            if (startTime != 0) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                            }

                            if (endTime != 0) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                            }

                            if (tile.getLocation() != null && !tile.getLocation().isEmpty()) {
                                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, tile.getLocation());
                            }

                            if (tile.getEvent() != null && !tile.getEvent().isEmpty()) {
                                intent.putExtra(CalendarContract.Events.TITLE, tile.getEvent());
                            }

                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {

                                try {
                                    // When no activity takes the event intent, the store page for
                                    // a calendar app opens. If that fails too, a toast says no
                                    // calendar app is available.
                                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                                    playStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.calendar"));
                                    context.startActivity(playStoreIntent);
                                } catch (Exception e2) {
                                    Utils.showToast(context, R.string.no_calendar_app);
                                }
                            }

                            // The click event is posted whichever path ran, including when no
                            // calendar or store opened.
                            Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));

                        } else if (source.equals("share_contact")) {
                            // Opens the conversation for the tile's contact name through the tile
                            // source.
                            tileSource.showConversation(tile.getContactName());
                            Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                        } else if (source.equals("missing_location")) {
                            tileSource.hideKeyboard();
                        } else if (source.equals("app")) {

                            // App tiles read the app id from the model here, not from the link's
                            // query parameter the way the bind does.
                            String appId = tile.getAppId();

                            if (appId != null && ColorUtils.isAppInstalled(appId, context)) {

                                // check if this is our app id
                                if (context.getPackageName().equals(tile.getAppId())) {

                                    // The tile for this app always points to the store page, using
                                    // a default store link when the tile has none.
                                    if (tile.getPlaystore() == null) {
                                        tile.setPlaystore("https://play.google.com/store/apps/details?id=com.prirara.chat.sms");
                                    }

                                    // always open on playstore if this is our app
                                    if (!launchUri(tile.getPlaystore(), "com.android.vending")) {

                                        if (!launchUri(tile.getPlaystore(), "com.android.chrome")) {
                                            // fallback
                                            launchUri(tile.getPlaystore(), null);
                                        }

                                    }

                                } else {

                                    try {
                                        // A null launch intent is turned into
                                        // ActivityNotFoundException, so a package without a
                                        // launcher activity falls back to openTileModel.
                                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appId);
                                        if (launchIntent == null) throw new ActivityNotFoundException();
                                        context.startActivity(launchIntent);
                                        Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                                    } catch (ActivityNotFoundException ex) {
                                        openTileModel(tile);
                                    }

                                }

                            } else {

                                // An app that is not installed, or a null app id, goes to
                                // openTileModel, which may open the store page or the link.
                                openTileModel(tile);

                            }

                        } else {

                            // The generic fallback for every other source opens the tile only when
                            // it has a link.
                            if (tile.getLink() != null) {
                                openTileModel(tile);
                            }

                        }

                    }
                }
            });

            return selected;
        }

        /**
         * Chooses where a tile opens. An installed target app gets the deeplink or the link first.
         * Otherwise the store page is used when the tile has one and does not prefer the web app.
         * Failures fall back to the browser package and then to any handler.
         */
        private void openTileModel(TileModel tile) {

            boolean deeplinkLaunched;

            // try deeplink exclusively on designated app
            if (tile.getAppId() != null && !tile.getAppId().isEmpty() && ColorUtils.isAppInstalled(tile.getAppId(), context)) {

                if (tile.getDeeplink() != null && !tile.getDeeplink().isEmpty()) {

                    // The deeplink is tried only inside the tile's own app. If no activity there
                    // accepts it, the plain link is tried in the browser package and then in any
                    // app.
                    deeplinkLaunched = launchUri(tile.getDeeplink(), tile.getAppId());

                    if (!deeplinkLaunched) {

                        // try forced chrome
                        if (!launchUri(tile.getLink(), "com.android.chrome")) {
                            // fallback
                            launchUri(tile.getLink(), null);
                        }

                    }

                } else {

                    // just a link, try it in the designated app
                    deeplinkLaunched = launchUri(tile.getLink(), tile.getAppId());

                    if (!deeplinkLaunched) {

                        // try forced chrome
                        if (!launchUri(tile.getLink(), "com.android.chrome")) {
                            // fallback
                            launchUri(tile.getLink(), null);
                        }

                    }
                }

            } else if (!tile.isUseWebApp() && tile.getPlaystore() != null && !tile.getPlaystore().isEmpty()) {

                // try play store
                if (!launchUri(tile.getPlaystore(), "com.android.vending")) {

                    // try forced chrome
                    if (!launchUri(tile.getPlaystore(), "com.android.chrome")) {
                        // fallback
                        launchUri(tile.getPlaystore(), null);
                    }

                }


            } else {

                // try forced chrome
                if (!launchUri(tile.getLink(), "com.android.chrome")) {
                    // fallback
                    launchUri(tile.getLink(), null);
                }

            }

        }

        /**
         * Opens the link with a view intent, optionally limited to one package, and returns
         * whether an activity started. A null or empty link returns false, so callers move on to
         * their next fallback.
         */
        private boolean launchUri(String link, String packageName) {

            if (link == null || link.isEmpty()) {
                return false;
            }

            Uri uri;
            try {
                uri = Uri.parse(link).normalizeScheme();
            } catch (Exception ex) {
                uri = Uri.parse(link);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null package name leaves the intent unrestricted, so any matching activity can
            // take it.
            intent.setPackage(packageName);

            try {
                // The click event is posted only when startActivity returns. Only
                // ActivityNotFoundException is caught and turned into false. Any other exception
                // propagates to the caller.
                context.startActivity(intent);
                Utils.postEvent(new AppEvent(null, AppEvent.AppEventType.TILE_CLICK));
                return true;
            } catch (ActivityNotFoundException exs) {

            }

            return false;
        }
    }

    /**
     * The default card for null or unknown sources and a few named sources. It shows a top image
     * with an optional gradient, title, description, rating and price, and the source switch
     * adjusts the corner icon, gradient and description.
     */
    public class DefaultTileViewHolder extends TileViewHolder {

        @BindView(R.id.property_bottom_container_rv) RelativeLayout tileBottomContainer;
        @BindView(R.id.property_top_container_image_view) ImageView tileTopContainerImageView;
        @BindView(R.id.property_top_container_image_view2) ImageView tileTopContainerImageView2;
        @BindView(R.id.property_top_container_gradient) View tileTopContainerGradient;
        @BindView(R.id.tile_description) TextView tileDescription;
        @BindView(R.id.tile_title) TextView tileTitle;
        @BindView(R.id.tile_rating) RatingBar tileRating;
        @BindView(R.id.tile_price) TextView tilePrice;

        DefaultTileViewHolder(View property) {
            super(property);

            ButterKnife.bind(this, property);

            Typeface myTypeface = Typeface.DEFAULT;
            tileTitle.setTypeface(myTypeface);
            tileDescription.setTypeface(myTypeface);
            tilePrice.setTypeface(myTypeface);
        }

        @Override
        public void bindModel(TileModel model, int position) {
            super.bindModel(model, position);

            String tileTitle = model.getTitle();
            String tileDescription = model.getDescription();
            String tileImageUrl = model.getImage();
            String source = model.getSource();

            // Null title or description leaves the previous text in a reused holder, but the
            // description is cleared a few lines below regardless.
            if (tileTitle != null) {
                this.tileTitle.setText(tileTitle);
            }

            if (tileDescription != null) {
                this.tileDescription.setText(tileDescription);
            }

            // The second top image is hidden on every bind. Only the video case shows it.
            tileTopContainerImageView2.setVisibility(View.GONE);

            this.tileDescription.setText("");

            // The top image loads only when both the image URL and the source are present.
            // Otherwise it keeps whatever it showed before.
            if (tileImageUrl != null) {
                if (source != null) {
                    loadTileImage(tileImageUrl, tileTopContainerImageView, source);
                }
            }

            // A null source matches no case and keeps the defaults set above.
            switch (source == null ? "" : source) {
                case "stubhub":
                    tileCornerImageView.setVisibility(View.GONE);
                    tileTopContainerGradient.setVisibility(View.GONE);
                    tileTopContainerImageView.setVisibility(View.VISIBLE);

                    // The description is the source name in upper case.
                    this.tileDescription.setText(source.toUpperCase());
                    break;
                case "hotel":

                    // Both hotel cases hide the gradient, show the top image and show a corner
                    // icon of their own.
                    this.tileTopContainerGradient.setVisibility(View.GONE);
                    this.tileTopContainerImageView.setVisibility(View.VISIBLE);
                    this.tileCornerImageView.setVisibility(View.VISIBLE);
                    this.tileCornerImageView.setImageResource(R.drawable.booking_tile_corner);

                    this.tileDescription.setText("BOOKING");
                    break;
                case "priceline_hotel":

                    this.tileTopContainerGradient.setVisibility(View.GONE);
                    this.tileTopContainerImageView.setVisibility(View.VISIBLE);
                    this.tileCornerImageView.setVisibility(View.VISIBLE);
                    this.tileCornerImageView.setImageResource(R.drawable.priceline_tile_corner);

                    this.tileDescription.setText("PRICELINE HOTELS");
                    break;
                case "video":

                    // Video tiles overlay a second image drawable on the top image, hide the
                    // corner and gradient, and show the link's host as description.
                    tileTopContainerImageView2.setVisibility(View.VISIBLE);
                    tileTopContainerImageView2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_google_signin_btn_text_dark_normal));
                    tileCornerImageView.setVisibility(View.GONE);
                    tileTopContainerGradient.setVisibility(View.GONE);

                    try {
                        String host = Utils.getHost(model.getLink());
                        this.tileDescription.setText(host);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    break;

                case "opentable":

                    this.tileCornerImageView.setVisibility(View.GONE);
                    this.tileTopContainerGradient.setVisibility(View.GONE);

                    this.tileDescription.setText("OPENTABLE");
                    break;

                case "news":

                    // The corner drawable is set and then hidden straight away, so it is not
                    // visible for this source.
                    this.tileCornerImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.news_tile_corner, null));
                    this.tileCornerImageView.setVisibility(View.GONE);
                    this.tileTopContainerGradient.setVisibility(View.GONE);

                    try {
                        // As with videos, the host of the link becomes the description. A
                        // URISyntaxException leaves it empty, since it was cleared above.
                        String host = Utils.getHost(model.getLink());
                        this.tileDescription.setText(host);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;

                case "url":
                    // Link tiles show a dedicated corner icon and keep the empty description set
                    // earlier.
                    tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.url_tile_corner));
                    tileCornerImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Holds the leading and trailing spacers. It has no binding, since their width is fixed in
     * onCreateViewHolder.
     */
    public class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View property) {
            super(property);
        }
    }

    /**
     * Holds the full-size placeholder shown when the adapter has neither a tile source nor a tile.
     * It is never bound.
     */
    public class FullScreenViewHolder extends RecyclerView.ViewHolder {

        public FullScreenViewHolder(View property) {
            super(property);
        }
    }

    /**
     * Switches the single tile and the drag payload, then redraws everything. In single-tile mode
     * this is the only way to show a tile.
     */
    @Override public void onTileChanged(TileModel tile, Message2 message) {
        this.fallbackTile = tile;
        this.dragCallback = message;
        this.notifyDataSetChanged();
    }

    /** Redraws every tile (the tile source's data changed). */
    @Override public void refresh() {
        this.notifyDataSetChanged();
    }


    /**
     * Empties the recycled view pool so that holders are created fresh on the next layout, for
     * example after tile sizes change. Must be called only after the adapter is attached.
     */
    public void clearRecycledViews() {
        recyclerView.getRecycledViewPool().clear();
    }

    /**
     * Loads a card image. An empty URL clears the view, an encoded image URL is decoded in place,
     * and anything else is fetched with a square request the size of a tile. Profile sources use
     * their own request options.
     */
    private void loadTileImage(final String url, final ImageView imageView, String source) {

        // Clearing on null or empty stops a reused holder from keeping the previous tile's image.
        if (url == null || url.isEmpty()) {
            imageView.setImageBitmap(null);
            return ;
        }

        // Encoded image data is decoded synchronously on the calling thread and set directly, with
        // no network request.
        if (Utils.isEncodedImage(url)) {
            Bitmap bitmap = Utils.decodeImage(url);
            imageView.setImageBitmap(bitmap);
            return;
        }

        // The square size is the tile width read from the application context, so images are
        // requested at tile width on both sides.
        int imageWidth = (int)Utils.getTileWidth(context.getApplicationContext());

        // Any source other than the two profile sources goes through the application context with
        // the default options.
        if (!source.equals("linkedin") && !source.equals("twitter")) {

            // When image loading is off, the method returns without a request and leaves the view
            // as it was, apart from the clearing done by the callers.
            if (!Utils.canLoadImages(context)) {
                return ;
            }

            GlideAccess.withContext(context.getApplicationContext()).load(url)
                    .withSquareSize(imageWidth)
                    .listener(new RequestListener() {
                        // Returning false from both callbacks leaves Glide to place the image, or
                        // its error handling, into the view as usual. The listener does not change
                        // the result.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return handleResource((Drawable)resource, model, target, dataSource, isFirstResource);
                        }

                        public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new ImageRequestOptions().applyDefaults())
                    .into(imageView);

        } else {

            if (!Utils.canLoadImages(context)) {
                return ;
            }

            // Profile images use the adapter context and the profile image options, and have no
            // listener.
            GlideAccess.withContext(context).load(url)
                    .withSquareSize(imageWidth)
                    .apply(ImageRequestOptions.profileImageOptions())
                    .into(imageView);
        }

    }

    /**
     * Analyses a loaded bitmap on a background thread, then on the main thread sets padding,
     * background and scale type from the result and starts a fresh image request for the same URL.
     */
    private void styleBitmapAsync(final String url, final Bitmap bitmap, final ImageView imageView) {
        AsyncTask<Void, Void, Boolean[]> task = new AsyncTask<Void, Void, Boolean[]>() {

            // checks whether the bitmap only holds black and white pixels, and whether it holds black ones
            private Boolean[] analyzeBitmap(Void... params) {

                // edgePix stays true while every scanned pixel is pure black or pure white.
                // isBlack turns true once a pure black pixel is seen before the scan stops.
                boolean edgePix = true;
                boolean isBlack = false;

                try {

                    // A bitmap recycled before the scan begins yields null, which makes applyStyle
                    // load the image with no styling.
                    if (bitmap.isRecycled()) {
                        return null;
                    }

                    int h = bitmap.getHeight();
                    int w = bitmap.getWidth();

                    // The scan runs column by column and stops early when the bitmap is recycled
                    // mid-scan or a pixel that is neither pure black nor pure white is found.
                    for (int x = 0; x < w && !bitmap.isRecycled(); x++) {

                        for (int y = 0; y < h && !bitmap.isRecycled(); y++) {

                            // Masking with 0xFFFFFF drops the alpha byte, so only the RGB value is
                            // compared. Fully transparent black and opaque black both come out as
                            // 0.
                            int pix = bitmap.getPixel(x, y) & 0xFFFFFF;

                            if (pix == 0) {
                                isBlack = true;
                            }

                            // 16777215 equals 0xFFFFFF, the masked value of pure white. Example: a
                            // black logo on white keeps edgePix true, while a photo stops at its
                            // first grey pixel.
                            if (pix != 16777215 && pix != 0 ) {
                                edgePix = false;
                                break;
                            }
                        }

                        if (!edgePix) {
                            break;
                        }
                    }

                } catch (Exception ex) {
                    // An exception is logged, and the flags found so far are still returned.
                    ErrorReporter.logException(TAG, ex);
                }

                // Index 0 holds the edgePix result and index 1 the isBlack result.
                return new Boolean[]{edgePix, isBlack};
            }

            // Runs on the main thread after the scan. Each branch checks Utils.canLoadImages
            // before its request, so with loading off the styling may be applied with no image
            // requested.
            private void applyStyle(Boolean[] images) {
                super.onPostExecute(images);

                int imageWidth = (int)Utils.getTileWidth(context);
                int imageHeight = (int)Utils.getTileHeight(context);

                // A null result, meaning the bitmap was recycled, loads the image at tile size
                // with default options and no styling.
                if (images == null) {

                    if (!Utils.canLoadImages(context)) {
                        return ;
                    }

                    GlideAccess.withContext(context).load(url)
                            .withSize(imageWidth, imageHeight)
                            .apply(new ImageRequestOptions().applyDefaults().applyImageDefaults())
                            .into(imageView);
                    return;
                }

                int padding8 = (int)Utils.dpToPx(context, 8);

                // All black and white, such as a line logo: 8dp padding, the image, and the dark
                // background from resources.
                if (images[0]) {
                    imageView.setPadding(padding8, padding8, padding8, padding8);

                    if (!Utils.canLoadImages(context)) {
                        return ;
                    }

                    GlideAccess.withContext(context).load(url)
                            .withSize(imageWidth, imageHeight)
                            .apply(new ImageRequestOptions().applyDefaults().applyImageDefaults())
                            .into(imageView);


                    imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_bg));

                } else {

                    // Any colour image gets a white background. One where black was seen is
                    // cropped to fill with adjusted bounds; otherwise it is padded by 8dp and
                    // drawn whole.
                    imageView.setBackgroundColor(Color.WHITE);

                    if (images[1]) {
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView.setPadding(padding8, padding8, padding8, padding8);
                        imageView.setAdjustViewBounds(false);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                    if (!Utils.canLoadImages(context)) {
                        return ;
                    }

                    GlideAccess.withContext(context).load(url)
                            .withSize(imageWidth, imageHeight)
                            .apply(new ImageRequestOptions().applyDefaults().applyImageDefaults())
                            .into(imageView);
                }

            }

            // The pixel scan runs off the main thread in doInBackground, and the result reaches
            // applyStyle through onPostExecute on the main thread.
            @Override
            protected Boolean[] doInBackground(Void... voids) {
                return analyzeBitmap(voids);
            }

            @Override
            protected void onPostExecute(Boolean[] booleans) {
                applyStyle(booleans);
            }
        };

        // Started once per loaded bitmap from handleBitmap. Nothing cancels it when the holder is
        // rebound, so a slow result can style a view that now shows another tile.
        task.execute();
    }

    /**
     * Loads a website preview image. A missing URL may show the missing-website drawable, and
     * encoded data is decoded inline. Network images are first fetched as a bitmap for pixel
     * analysis and then loaded again into the view in a style chosen by styleBitmapAsync.
     */
    private void loadModelImage(final String url, final ImageView imageView, final TileModel model) {

        if (url == null || url.isEmpty()) {

            // With no image URL the placeholder appears only when the model reports
            // hasNoImageForWebsite. Otherwise the view stays as the caller left it.
            if (model.hasNoImageForWebsite()) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.missing_website);
            }
            return ;
        }

        if (Utils.isEncodedImage(url)) {
            // A decode failure of any Throwable, including errors, is caught and replaced by the
            // missing-website drawable.
            try {
                Bitmap bitmap = Utils.decodeImage(url);
                imageView.setImageBitmap(bitmap);
            } catch (Throwable th) {
                // replace with default image
                imageView.setImageResource(R.drawable.missing_website);
            }
            return;
        }

        // The bitmap is requested at the full tile width and height, not as a square.
        int imageWidth = (int)Utils.getTileWidth(context);
        int imageHeight = (int)Utils.getTileHeight(context);

        // Profile sources skip the analysis and load directly with the profile options, as in
        // loadTileImage.
        if (!model.getSource().equals("linkedin") && !model.getSource().equals("twitter")) {

            if (!Utils.canLoadImages(context)) {
                return ;
            }

            // submit fetches the bitmap without placing it into any view. The image reaches the
            // view only through the request styleBitmapAsync starts later.
            GlideAccess.withContext(context).asBitmap().loadUrl(url).apply(new ImageRequestOptions().applyDefaults()
                    .applyImageDefaults()
                    .resize(imageWidth, imageHeight))

                    .listener(new RequestListener() {
                        // On failure, the missing-website drawable is drawn whole. Returning true
                        // tells Glide the failure has been handled.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object target, Target dataSourceType, boolean isFirstResource) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.missing_website);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object target, Target dataSourceType, DataSource result, boolean isFirstResource) {
                            return handleBitmap((Bitmap) resource, target, dataSourceType, result, isFirstResource);
                        }

                        // Hands the fetched bitmap to the background analysis and returns true,
                        // marking the resource as handled.
                        public boolean handleBitmap(Bitmap bitmap, Object target, Target dataSourceType, DataSource result, boolean isFirstResource) {
                            styleBitmapAsync(url, bitmap, imageView);
                            return true;
                        }
                    }).submit();

        } else {

            if (!Utils.canLoadImages(context)) {
                return ;
            }

            // Profile images are loaded straight into the view at tile size with the profile image
            // options.
            GlideAccess.withContext(context).load(url)
                    .withSize(imageWidth, imageHeight)
                    .apply(ImageRequestOptions.profileImageOptions())
                    .into(imageView);
        }

    }
}
