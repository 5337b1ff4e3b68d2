/*
 * Drives one avatar slot made of a text view for names, an image view, an optional card holding a
 * multi-image layout, and an optional action button, switching which of them is visible.
 * bindAvatar loads a photo URI through Glide with a circle crop. When the URI is empty or the load
 * fails, it falls back to a white default icon or to the name on a coloured badge. bindContacts
 * uses that path for a single contact and the multi-image layout for any other count. The card,
 * layout and button may be null, and each use of them is guarded; the text and image views must be
 * non-null.
 */
package app.chat.thread;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.core.CircleCropTransform;
import app.core.StringUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ContactAvatarView {

    private final TextView initialsText;
    private final ImageView imageView;
    private final RequestManager requestManager;
    private final ImageButton actionButton;
    private final CardView cardView;
    /**
     * Made visible only by the multi-contact path of bindContacts.
     */
    private final SmartImageViewLayout multiAvatarLayout;

    public ContactAvatarView(TextView initialsView, ImageView imageView, RequestManager requestManager, ImageButton actionButton, CardView cardView, SmartImageViewLayout multiAvatarLayout) {
        this.initialsText = initialsView;
        this.imageView = imageView;
        this.requestManager = requestManager;
        this.actionButton = actionButton;
        this.cardView = cardView;
        this.multiAvatarLayout = multiAvatarLayout;
    }

    /**
     * Shows the whole name string on the badge, tinted with colorResId. The image is made
     * INVISIBLE rather than GONE, so it keeps its space. The badge background must resolve to a
     * GradientDrawable for the cast below to succeed.
     */
    private void showInitials(final String name, final int colorResId) {
        if (cardView != null) {
            cardView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.INVISIBLE);
        initialsText.setVisibility(View.VISIBLE);
        initialsText.setText(name);
        initialsText.setTextColor(ContextCompat.getColor(imageView.getContext(), R.color.white));
        // The badge is set again on every call because showBlankAvatar swaps in a placeholder
        // background, and the tint below must land on a fresh badge.
        initialsText.setBackgroundResource(R.drawable.avatar_background_badge);
        ((GradientDrawable) initialsText.getBackground()).setColor(ContextCompat.getColor(initialsText.getContext(), colorResId));
    }

    /**
     * Draws no_profile_icon tinted white over a badge coloured with colorResId. bindAvatar clears
     * this tint before loading a photo.
     */
    private void showDefaultIcon(final int colorResId) {
        if (cardView != null) {
            cardView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        initialsText.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.no_profile_icon);
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(imageView.getContext(), R.color.white)));
        imageView.setBackgroundResource(R.drawable.avatar_background_badge);
        ((GradientDrawable) imageView.getBackground()).setColor(ContextCompat.getColor(imageView.getContext(), colorResId));
    }

    public void hideActionButton() {
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
    }

    public void bindAvatar(final String uri, final String name, final int colorResId) {
        // Removes the white tint that showDefaultIcon may have left, so a loaded photo is drawn in
        // its own colours.
        ImageViewCompat.setImageTintList(imageView, null);
        if (cardView != null) {
            cardView.setVisibility(View.GONE);
        }
        if (multiAvatarLayout != null) {
            multiAvatarLayout.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        initialsText.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(uri)) {
            // Cancels any earlier Glide load into this view, so a late photo cannot replace the
            // fallback drawn below.
            requestManager.clear(imageView);
            // name must be non-null. matches() tests the whole string against a one-character
            // class, so only a single digit, '+' or '(' (for example "5") gets the icon;
            // "+15551234" is longer and is shown as text.
            if (name.isEmpty() || name.matches("[\\d+(]")) {
                showDefaultIcon(colorResId);
            } else {
                showInitials(name, colorResId);
            }
        } else {
            // The listener draws a fallback on failure or on a null resource. Otherwise Glide
            // places the circle-cropped photo into imageView itself.
            CircleCropTransform transform = new CircleCropTransform();
            ((RequestBuilder<Drawable>) requestManager
                    .load(uri)
                    .transform(transform))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (name.isEmpty() || name.matches("[\\d+(]")) {
                                showDefaultIcon(colorResId);
                            } else {
                                showInitials(name, colorResId);
                            }
                            // Returning true marks the failure as handled, so Glide does not put
                            // its own error drawable over the fallback just drawn.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                if (name.isEmpty() || name.matches("[\\d+(]")) {
                                    showDefaultIcon(colorResId);
                                } else {
                                    showInitials(name, colorResId);
                                }
                            }
                            // Returning false lets Glide set the resource on imageView as usual;
                            // the null check above only covers an empty result.
                            return false;
                        }
                    })
                    .into(imageView);


        }
    }

    /**
     * Exactly one contact goes through bindAvatar with a capitalised name. Any other count,
     * including zero, builds one colour, URI and name per contact, in list order, for the
     * multi-image layout. getContacts() must be non-null.
     */
    public void bindContacts(TopContact topContact) {
        if (topContact.getContacts().size() == 1) {
            TopContact.LightContact contact = topContact.getContacts().get(0);
            String capitalizedName = StringUtils.capitalizeFirst(contact.getName());
            bindAvatar(contact.getUri(), capitalizedName, contact.getColorResId());
        } else {
            int contactSize = topContact.getContacts().size();
            int[] colors = new int[contactSize];
            String[] uris = new String[contactSize];
            String[] names = new String[contactSize];
            for (int i = 0; i < contactSize; i++) {
                colors[i] = topContact.getContacts().get(i).getColorResId();
                uris[i] = topContact.getContacts().get(i).getUri();
                names[i] = StringUtils.capitalizeFirst(topContact.getContacts().get(i).getName());
            }
            if (multiAvatarLayout != null) {
                multiAvatarLayout.showImages(colors, uris, names);
                multiAvatarLayout.setVisibility(View.VISIBLE);
            }
            if (cardView != null) {
                cardView.setVisibility(View.VISIBLE);
            }
            // Both single views are removed from layout, so the card alone fills the slot.
            imageView.setVisibility(View.GONE);
            initialsText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an empty text view over a placeholder drawable taken from the application context,
     * with the image view removed from layout.
     */
    public void showBlankAvatar() {
        if (cardView != null) {
            cardView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.GONE);
        initialsText.setVisibility(View.VISIBLE);
        initialsText.setBackground(ContextCompat.getDrawable(AndroidApplicationBase.getAppContext(), R.drawable.avatar_placeholder));
        initialsText.setText("");
    }

    /**
     * Besides showing the button, it sets the add badge image; with no button it does nothing.
     */
    public void showActionButton() {
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.avatar_add_badge);
        }
    }

    public void setActionButtonVisible(boolean visible) {
        if (actionButton != null) {
            actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
