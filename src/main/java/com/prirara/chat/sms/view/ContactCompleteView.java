/*
 * A token input field for picking contacts, where each chosen ContactModel appears as a chip
 * inflated from the token layout. The chip shows the phone number for unsaved contacts and the
 * display name otherwise. setPrimaryColor tints the backgrounds of chips created afterwards and
 * picks black or white chip text by brightness. Clicking a chip reports the contact and a screen
 * rectangle to the registered TokenClickListener.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactCompleteView extends TokenCompleteTextView<ContactModel>
{
    /**
     * 0 means no tint, so the token keeps the background its layout defines; a color value of
     * exactly 0 therefore also disables tinting.
     */
    private int primaryColor = 0;
    private TokenClickListener tokenClickListener;

    public ContactCompleteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Suggestions start after one typed character, and the field grows to at most three lines.
        setThreshold(1);
        setMaxLines(3);
    }

    @Override
    protected ContactModel defaultObject(String completionText)
    {
        // No contact is built from free text; this returns null for every completion text.
        return null;
    }

    @Override
    protected View getViewForObject(ContactModel contact)
    {
        // attachToRoot is false, so the inflater does not add the token view to the parent itself.
        final View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.token, (ViewGroup) getParent(), false);
        TextView text = view.findViewById(R.id.token_text);

        // Set color of token background
        if(primaryColor != 0)
        {
            Drawable packageBackground = getResources().getDrawable(R.drawable.rounded_corner_rectangle);

            // Tinting applies only when the resource loads as a GradientDrawable; otherwise the
            // token keeps its layout background and text color.
            if(packageBackground instanceof GradientDrawable)
            {
                GradientDrawable drawable = (GradientDrawable) packageBackground;
                // mutate gives this drawable its own state, so setColor does not recolor other
                // drawables loaded from the same resource.
                drawable.mutate();
                drawable.setColor(primaryColor);
                text.setBackground(drawable);

                if(isLightColor(primaryColor)) text.setTextColor(Color.BLACK);
                else text.setTextColor(Color.WHITE);
            }
        }

        // The contact is kept as the text view's tag.
        text.setTag(contact);
        text.setText(contact.isUnsaved() ? contact.getPhoneNumber() : contact.getDisplayName());

        text.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(tokenClickListener != null)
                {
                    // The Rect is read from the token view's tag at click time. When no Rect has
                    // been stored under token_view_tag, the token view's on-screen bounds are used.
                    Object tag = view.getTag(R.id.token_view_tag);
                    Rect coordinates;
                    if(tag instanceof Rect)
                    {
                        coordinates = (Rect) tag;
                    }
                    else
                    {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        coordinates = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                    }
                    tokenClickListener.onTokenClick(contact, coordinates);
                }
            }
        });

        return view;
    }

    public String getSearchTerm()
    {
        return currentCompletionText();
    }

    /**
     * Weighted brightness of the color. Pure yellow (255,255,0) gives 76.2 + 149.7 = 225.9, which
     * is above 186, so it counts as light and gets black text. Pure blue gives 29.1, which counts
     * as dark and gets white text.
     */
    private boolean isLightColor(int color)
    {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 186;
    }

    /**
     * Only tokens created after this call use the new color; existing tokens keep theirs.
     */
    public void setPrimaryColor(int primaryColor)
    {
        this.primaryColor = primaryColor;
    }

    public void setTokenClickListener(TokenClickListener tokenClickListener)
    {
        this.tokenClickListener = tokenClickListener;
    }

    public interface TokenClickListener
    {
        void onTokenClick(ContactModel contact, Rect coordinates);
    }
}
