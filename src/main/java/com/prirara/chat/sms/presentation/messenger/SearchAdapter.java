/*
 * Feeds search results from a Cursor into list rows. Each row view is inflated once and keeps a
 * ViewHolder in its tag. On every bind, the current cursor row becomes a ThreadModel, which is
 * handed with the holder and the query to the MessengerPresenter. The holder's setters set the
 * title and message text, highlight the first match of the query regardless of case and accents,
 * choose a text size from an index 0 to 3, and show avatars. Clicks go back to the presenter with
 * the row's model. swapCursor and getCount catch exceptions, so a cursor failure shows as an empty
 * list instead of a crash.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import androidx.cursoradapter.widget.CursorAdapter;

import app.core.ErrorReporter;
import app.core.StringUtils;

import app.location.ContactAvatarView;

public class SearchAdapter extends CursorAdapter {
    Context context;
    /**
     * Fills each row and receives its clicks; bindView calls it directly, so it must be set before
     * the first bind.
     */
    MessengerPresenter callback;
    /**
     * Read on every bind and inside the holder's setters; when it is empty, text is shown with no
     * highlight.
     */
    String query;
    private RequestManager requestManager;

    /**
     * cursor and z go straight to the CursorAdapter(Context, Cursor, boolean autoRequery)
     * constructor.
     */
    public SearchAdapter(MessengerPresenter messengerPresenter, RequestManager requestManager, Context context, Cursor cursor, boolean z, String str) {
        super(context, cursor, z);
        this.requestManager = requestManager;
        this.query = str;
        this.callback = messengerPresenter;
        this.context = context;
    }

    /**
     * Any exception from the superclass swap is printed and not rethrown, so callers never see a
     * failed swap; the old cursor is then not handed back.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        try {
            return super.swapCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A new model is built from the cursor's current row on each bind, and the click listener
        // below captures this instance.
        final ThreadModel threadModel = new ThreadModel(context, cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Row views are recycled, so this child is set to GONE (8) on every bind rather than only
        // once.
        view.findViewById(2131363209).setVisibility(8);
        // Rendering is delegated to the presenter, which receives the holder, the model and the
        // current query.
        this.callback.bindThreadView(viewHolder, threadModel, this.query);
        // Each bind replaces the listener, so a recycled view reports the thread from its latest
        // bind, not from an earlier row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchAdapter.this.callback.onThreadClicked(threadModel);
            }
        });
    }

    @Override
    public int getCount() {
        // Any exception while counting is reported as zero rows, so the list shows as empty.
        try {
            return super.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The view is inflated against the parent for its layout params but not attached (false).
        // The holder stored in the tag is what bindView reads back, so every row view must come
        // from this method.
        View inflate = LayoutInflater.from(context).inflate(2131558842, viewGroup, false);
        inflate.setTag(new ViewHolder(inflate));
        return inflate;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }

    class ViewHolder implements ContactAvatarView {
        @BindView(2131362015)
        SmartImageViewLayout mAvatarImageView;
        @BindView(2131362825)
        LinearLayout mMessageFailed;
        @BindView(2131362827)
        TextView mMessageTextView;
        @BindView(2131362925)
        RelativeLayout mNotifierLayout;
        @BindView(2131363352)
        TextView mTimeTextView;
        @BindView(2131363359)
        TextView mTitleTextView;
        @BindView(2131363425)
        TextView mUnreadBubble;

        /**
         * ButterKnife.bind must run first so the fields are set before these calls. The failure
         * layout, unread bubble and notifier start as GONE, and nothing in this class makes them
         * visible again.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            this.mMessageFailed.setVisibility(8);
            this.mUnreadBubble.setVisibility(8);
            this.mNotifierLayout.setVisibility(8);
        }

        @Override
        public void setAvatarWithColor(String str, int i) {
            if (str == null) {
                this.mMessageTextView.setText("");
                return;
            }
            String removeAccents = StringUtils.removeAccents(str);
            String lowerCase = removeAccents.toLowerCase();
            String removeAccents2 = StringUtils.removeAccents(SearchAdapter.this.query);
            String lowerCase2 = removeAccents2.toLowerCase();
            // Matching ignores case and accents. For example, query "cafe" against "Café au lait"
            // gives index 0 and span 0..4. Text is shown as plain text whether or not it
            // matches.
            if (SearchAdapter.this.query == null || SearchAdapter.this.query.isEmpty() || !lowerCase.contains(lowerCase2)) {
                this.mMessageTextView.setText(str);
            } else {
                // Highlight the first occurrence of the search query
                SpannableString spannableString = new SpannableString(str);
                // Both offsets are applied to the original str. The check below keeps the span
                // non-empty and within 0..str.length(); if it fails, the text is shown without a
                // highlight.
                int indexOf = lowerCase.indexOf(lowerCase2);
                int length = SearchAdapter.this.query.length() + indexOf;
                if (indexOf >= 0 && length > indexOf && indexOf <= spannableString.length() && length <= spannableString.length()) {
                    try {
                        // If resolving the color or setting the span throws, the error is logged
                        // with the query, and the text is still set below without a highlight.
                        spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(SearchAdapter.this.context, 2131099900)), indexOf, length, 0);
                    } catch (Exception e) {
                        ErrorReporter.logError("SearchAdapter", e, "query: " + SearchAdapter.this.query);
                    }
                }
                this.mMessageTextView.setText(spannableString);
            }
            Resources resources = this.mMessageTextView.getContext().getResources();
            // The index picks a dimension resource, read in pixels and applied with unit 0
            // (TypedValue.COMPLEX_UNIT_PX). Any value outside 0 to 3 leaves the current size
            // unchanged.
            if (i == 0) {
                this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166811));
            } else if (i == 1) {
                this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166808));
            } else if (i == 2) {
                this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166810));
            } else if (i == 3) {
                this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166809));
            }
        }

        @Override
        public void setGroupAvatars(String[] strArr, String[] strArr2, int[] iArr) {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            String[] strArr3 = new String[strArr.length];
            for (int i = 0; i < strArr.length; i++) {
                strArr3[i] = strArr[i];
            }
            this.mAvatarImageView.showImages(iArr, strArr3, strArr2);
        }

        @Override
        public void setAvatarsForGroup(String[] strArr, boolean z, int[] iArr) {
            if (z) {
                this.mAvatarImageView.setVisibility(0);
                this.mAvatarImageView.showSingleImage(2131232366);
                return;
            }
            this.mAvatarImageView.setVisibility(0);
            this.mAvatarImageView.showImages(iArr, new String[strArr.length], strArr);
        }

        @Override
        public void setAvatarForThread(String str, int i, boolean z, boolean z2) {
            if (str == null) {
                this.mTitleTextView.setText("");
                return;
            }
            String removeAccents = StringUtils.removeAccents(str);
            String lowerCase = removeAccents.toLowerCase();
            String removeAccents2 = StringUtils.removeAccents(SearchAdapter.this.query);
            String lowerCase2 = removeAccents2.toLowerCase();
            if (SearchAdapter.this.query == null || SearchAdapter.this.query.isEmpty() || !lowerCase.contains(lowerCase2)) {
                this.mTitleTextView.setText(Html.fromHtml(str));
            } else {
                // Highlight the first occurrence of the search query
                SpannableString spannableString = new SpannableString(str);
                int indexOf = lowerCase.indexOf(lowerCase2);
                int length = SearchAdapter.this.query.length() + indexOf;
                if (indexOf >= 0 && length > indexOf && indexOf <= spannableString.length() && length <= spannableString.length()) {
                    try {
                        spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(SearchAdapter.this.context, 2131099900)), indexOf, length, 0);
                    } catch (Exception e) {
                        ErrorReporter.logError("SearchAdapter", e, "query: " + SearchAdapter.this.query);
                    }
                }
                this.mTitleTextView.setText(spannableString);
            }
            Resources resources = this.mTitleTextView.getContext().getResources();
            // Titles use their own four dimension resources, separate from those used for the
            // message line.
            if (i == 0) {
                this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166816));
            } else if (i == 1) {
                this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166813));
            } else if (i == 2) {
                this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166815));
            } else if (i == 3) {
                this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(2131166814));
            }
        }

        @Override
        public void setAvatarImageFromUri(String[] strArr) {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showImages(new int[]{-1}, strArr, new String[]{null});
        }

        @Override
        public void setAvatarUnknown(int i) {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showImages(new int[]{i}, new String[]{null}, new String[]{null});
        }

        @Override
        public void setAvatarFromName(String str, boolean z, int i) {
            // The only effect is to put str into the time text view.
            this.mTimeTextView.setText(str);
        }
    }

    /**
     * Only stores the query. Rows that are already bound keep their old highlight until they are
     * bound again, and this method does not trigger a rebind.
     */
    public void setQuery(String str) {
        this.query = str;
    }
}
