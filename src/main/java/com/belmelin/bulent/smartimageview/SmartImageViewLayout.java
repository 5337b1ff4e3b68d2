/*
 * Arranges up to four image-or-text cells from one inflated layout, like a group avatar, and shows
 * a "+N" label when more items are given. Construction inflates the layout, attaches it and reads
 * the shape attribute. showImages then picks a grid from the item count: it sets row weights,
 * negative gaps and text sizes scaled to the view's width, and hands each cell to bindItem.
 * bindItem chooses between a single letter, a remote image, text with an image over it, plain text
 * and a tinted placeholder, loading through SmartImageView. Cell views are looked up again on
 * every call and reused, so each call resets what earlier calls changed.
 */
package com.belmelin.bulent.smartimageview;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prirara.chat.sms.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.load.engine.GlideException;

public class SmartImageViewLayout extends FrameLayout {

    /**
     * Set by init and used for color lookups and the theme attribute read after construction.
     */
    private Context context;
    private AttributeSet attributes;
    /**
     * The inflated child that holds every cell; every public method looks its cells up inside it.
     */
    private View rootView;
    private int defStyleAttr;
    /**
     * Null until the shape attribute or setShape supplies a value; it is only stored and returned
     * here.
     */
    private Shape shape;
    /**
     * Gap between cells in dp, read at each showImages call. With density 2, 4 dp gives a gap of
     * -8 px and a half gap of -4 px.
     */
    private float marginValueInDp = 4f;


    /**
     * Creates the layout from code.
     *
     * @param context context used to inflate the cells
     */
    public SmartImageViewLayout(Context context) {
        super(context);
        init(context, null, -1);
    }

    /**
     * Creates the layout from an xml declaration.
     *
     * @param context context used to inflate the cells
     * @param attrs   xml attributes of the view
     */
    public SmartImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }


    /**
     * Initialising passed local vars
     *
     * @param context
     * @param attributeSet
     * @param defStyleAttr
     */
    private void init(Context context, AttributeSet attributeSet, int defStyleAttr) {

        // These fields are stored before inflation because readShapeAttribute, called last, reads
        // context and attributes.
        this.context = context;
        this.attributes = attributeSet;
        this.defStyleAttr = defStyleAttr;

        // Inflated without a parent and then added, so the layout becomes this view's child.
        rootView = LayoutInflater.from(context).inflate(R.layout.smart_image_layout, null);
        addView(rootView);

        readShapeAttribute();
    }


    /**
     * empty state setup and display
     **/
    private void applyEmptyState(int emptyBackgroundColorResId,
                                 SmartImageView imageView,
                                 TextView textView,
                                 FrameLayout _4MoreFrame,
                                 TextView _4MoreTextView) {

        // Alpha is reset because the same frame is reused between calls.
        _4MoreFrame.setAlpha(1f);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        imageView.clearColorFilter();
        // Only the frame's background color remains, so the cell becomes a plain colored block.
        // Unlike bindItem, -1 is not treated here as "keep the current background".
        _4MoreFrame.setBackgroundColor(ContextCompat.getColor(context, emptyBackgroundColorResId));
    }

    /**
     * occupied state setup and display
     **/
    private void bindItem(String imgUrl,
                          int backgroundColorResId,
                          String text,
                          SmartImageView imageView,
                          TextView textView,
                          FrameLayout _4MoreFrame
    ) {
        // Baseline for a reused cell: it undoes the tint and CENTER_INSIDE scale that the
        // placeholder branch below sets, and starts with the image hidden and the text shown.
        _4MoreFrame.setAlpha(1f);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        imageView.clearColorFilter();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A url of only spaces counts as missing and falls to the text or placeholder branches.
        if (imgUrl != null && !imgUrl.trim().isEmpty()) {
            // matches needs the whole string to fit, so this catches only empty or null text, or
            // text that is a single digit, '+' or '('. Such text is treated as absent: "7" or "+"
            // counts as no text, while "+7" counts as real text.
            if ((text == null || text.isEmpty() || text.matches("[\\d+(]"))) {
                //single character display
                if (imgUrl.length() == 1) {
                    // Cancels any request left from an earlier bind of this cell, so it cannot
                    // replace the letter later.
                    imageView.clearImage();
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    int _4MoreBgResId = backgroundColorResId;
                    // -1 means keep the frame's current background. Otherwise the background color
                    // and the contentColor text color are applied together.
                    if (_4MoreBgResId != -1) {
                        int textColor = ContextCompat.getColor(getContext(), R.color.contentColor);
                        _4MoreFrame.setBackgroundColor(ContextCompat.getColor(context, _4MoreBgResId));
                        textView.setTextColor(textColor);
                    }
                    textView.setText(imgUrl);
                }
                //or icon display
                else {
                    if (backgroundColorResId != -1) {
                        _4MoreFrame.setBackgroundColor(ContextCompat.getColor(context, backgroundColorResId));
                    }
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);

                    // Placeholder shown before the Glide load below starts.
                    imageView.setImageResource(R.drawable.ic_no_photo);
                    //apply provided image
                    imageView.loadImage(imgUrl, new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });


                }

            }
            //text display
            else {
                // Image and text are both shown: the text stays visible while the image loads and
                // is hidden only once a drawable arrives.
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                int _4MoreBgResId = backgroundColorResId;
                if (_4MoreBgResId != -1) {
                    int textColor = ContextCompat.getColor(getContext(), R.color.contentColor);
                    _4MoreFrame.setBackgroundColor(ContextCompat.getColor(context, _4MoreBgResId));
                    textView.setTextColor(textColor);
                }
                textView.setText(text);

                //apply provided image
                imageView.loadImage(imgUrl, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // On failure the text remains the cell's content.
                        textView.setVisibility(View.VISIBLE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // A null drawable leaves the text showing.
                        if (resource != null) {
                            textView.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
            }
        }
        //text display
        else if (text != null && !text.isEmpty() && !text.matches("[\\d+(]")) {
            // Cancels a request left from an earlier bind of this reused cell.
            imageView.clearImage();


            int _4MoreBgResId = backgroundColorResId;
            if (_4MoreBgResId != -1) {
                int textColor = ContextCompat.getColor(getContext(), R.color.contentColor);
                _4MoreFrame.setBackgroundColor(ContextCompat.getColor(context, _4MoreBgResId));
                textView.setTextColor(textColor);
            }
            textView.setText(text);

        }
        //empty display
        else {
            // Neither url nor real text: a tinted placeholder icon fills the cell.
            if (backgroundColorResId != -1) {
                _4MoreFrame.setBackgroundColor(ContextCompat.getColor(context, backgroundColorResId));
            }
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            imageView.clearImage();
            imageView.setImageResource(R.drawable.ic_no_photo);//set no photo
            // CENTER_INSIDE keeps the icon whole; the reset at the top of the next bind restores
            // CENTER_CROP.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // MULTIPLY with contentColor tints the icon; clearColorFilter at the top of the next
            // bind removes it.
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.contentColor), PorterDuff.Mode.MULTIPLY);//set no photo tint color
        }
    }


    /**
     * reading shape setup from xml
     */
    private void readShapeAttribute() {

        // The shape attribute is optional; without a theme or a typed array, shape keeps its
        // current value.
        if (context.getTheme() != null) {
            TypedArray styledAttrs = context.getTheme().
                    obtainStyledAttributes(
                            attributes,
                            R.styleable.SmartImageViewLayout,
                            0,
                            0);
            if (styledAttrs != null) {
                // -1 is the fallback when the attribute is absent, and it leaves shape unchanged.
                int shapeIteration = styledAttrs.getInt(R.styleable.SmartImageViewLayout_shape, -1);
                if (shapeIteration != -1) {
                    // The attribute's integer is used as an index into Shape's declaration order:
                    // 0 gives SQUARE and 1 gives CIRCLE.
                    Shape _4MoreShape = Shape.values()[styledAttrs.getInt(R.styleable.SmartImageViewLayout_shape, -1)];
                    setShape(_4MoreShape);
                }
                // Returns the array to the framework; it must not be read after this.
                styledAttrs.recycle();
            }
        }
    }



    /**
     * displays only the first item with the given drawable
     *
     * @param backgrountDrawable drawable resource shown in the first cell
     */
    public void showSingleImage(int backgrountDrawable) {

        // This path bypasses bindItem, so a tint left by the placeholder branch is removed
        // directly here.
        SmartImageView imageView1st =     rootView.findViewById(R.id.image1);
        imageView1st.clearColorFilter();
        TextView tvText1st =      rootView.findViewById(R.id.text1);
        LinearLayout llRow1      =  rootView.findViewById(R.id.row1);
        LinearLayout llRow2      = rootView.findViewById(R.id.row2);
        LinearLayout llRow3      = rootView.findViewById(R.id.row3);
        FrameLayout flItem1 =  rootView.findViewById(R.id.frame1);
        FrameLayout flItem4 =  rootView.findViewById(R.id.frame4);
        FrameLayout flItem5 =  rootView.findViewById(R.id.frame5);
        // Weight sums of 1 plus hiding row3, frame4, frame5 and the label match the one-item
        // arrangement in showImages.
        llRow1.setWeightSum(1);
        llRow2.setWeightSum(1);
        flItem1.setAlpha(1f);
        // These are the live layout params, so editing their fields changes the views; the
        // requestLayout calls below apply the change.
        MarginLayoutParams tvText1StLP =  (MarginLayoutParams) tvText1st.getLayoutParams();
        MarginLayoutParams imageView1stLP = (MarginLayoutParams) imageView1st.getLayoutParams();
        TextView tvMoreText =  rootView.findViewById(R.id.moreText);

        // Cancels any pending Glide load, so it cannot overwrite the drawable resource set next.
        imageView1st.clearImage();
        imageView1st.setImageResource(backgrountDrawable);

        imageView1st.setVisibility(VISIBLE);
        tvText1st.setVisibility(GONE);
        tvMoreText.setVisibility(GONE);
        flItem4.setVisibility(GONE);
        llRow3.setVisibility(GONE);
        flItem5.setVisibility(GONE);
        // White replaces any cell color left by an earlier showImages call.
        flItem1.setBackgroundColor(Color.WHITE);
        // Margins are zeroed to undo the negative gaps that a multi-cell showImages call may have
        // left.
        tvText1StLP.rightMargin  = 0;
        tvText1StLP.bottomMargin = 0;
        imageView1stLP.rightMargin  = 0;
        imageView1stLP.bottomMargin = 0;
        // The image takes the text view's size, so both cover the same area of the single cell.
        imageView1stLP.height =  tvText1StLP.height;
        imageView1stLP.width =  tvText1StLP.width;
        tvText1st.requestLayout();
        imageView1st.requestLayout();

    }



    /**
     * displays images from url path
     *
     * @param allItemsBackgroundColorResIds background color resources of the items
     * @param allItemsImageUrls             image urls of the items
     * @param allItemsTexts                 texts of the items
     */
    public void showImages(
            int[] allItemsBackgroundColorResIds,
            String[] allItemsImageUrls,
            String[] allItemsTexts) {

        // The url array's length picks the layout. Each case reads that many entries from all
        // three arrays, and the default case reads four.
        int itemCount = allItemsImageUrls.length;
        SmartImageView imageView1st =     rootView.findViewById(R.id.image1);
        SmartImageView imageView2nd =  rootView.findViewById(R.id.image2);
        SmartImageView imageView3rd =  rootView.findViewById(R.id.image3);
        SmartImageView imageView4th =  rootView.findViewById(R.id.image4);

        TextView tvText1st =  rootView.findViewById(R.id.text1);
        TextView  tvText2nd =  rootView.findViewById(R.id.text2);
        TextView  tvText3rd =  rootView.findViewById(R.id.text3);
        TextView  tvText4th =  rootView.findViewById(R.id.text4);

        LinearLayout llRow1 =  rootView.findViewById(R.id.row1);
        LinearLayout llRow2 = rootView.findViewById(R.id.row2);
        LinearLayout llRow3 = rootView.findViewById(R.id.row3);

        FrameLayout flItem1 =  rootView.findViewById(R.id.frame1);
        FrameLayout flItem2 =  rootView.findViewById(R.id.frame2);
        FrameLayout flItem3 =  rootView.findViewById(R.id.frame3);
        FrameLayout flItem4 =  rootView.findViewById(R.id.frame4);
        FrameLayout flItem5 =  rootView.findViewById(R.id.frame5);

        MarginLayoutParams tvText1StLP =  (MarginLayoutParams) tvText1st.getLayoutParams();
        MarginLayoutParams tvText2NdLP =  (MarginLayoutParams) tvText2nd.getLayoutParams();
        MarginLayoutParams tvText3RdLP =  (MarginLayoutParams) tvText3rd.getLayoutParams();
        MarginLayoutParams tvText4ThLP =  (MarginLayoutParams) tvText4th.getLayoutParams();
        MarginLayoutParams imageView1stLP = (MarginLayoutParams) imageView1st.getLayoutParams();
        MarginLayoutParams imageView2ndLP = (MarginLayoutParams) imageView2nd.getLayoutParams();
        MarginLayoutParams imageView3rdLP = (MarginLayoutParams) imageView3rd.getLayoutParams();
        MarginLayoutParams imageView4thLP = (MarginLayoutParams) imageView4th.getLayoutParams();
        TextView tvMoreText =  rootView.findViewById(R.id.moreText);

        // Width in px divided by 40 dp in px, which is the width in dp over 40. For example, 240
        // px at density 2 is 120 dp, giving a ratio of 3 and 63 sp text for a single cell. A
        // MATCH_PARENT or WRAP_CONTENT width is a negative constant, so the ratio is negative and
        // text sizes are left alone.
        float ratioPixelsDp = getLayoutParams().width / (40f * getResources().getDisplayMetrics().density);

        // Gaps are negative pixel margins truncated toward zero. With 4 dp at density 2.5 the gap
        // is -10 px and the half gap -5 px.
        int marginGap = -(int) (marginValueInDp * getResources().getDisplayMetrics().density);
        int marginHalfGap = -(int) ((marginValueInDp * getResources().getDisplayMetrics().density) / 2f);

        // Each case sets the margins it relies on, because views keep values from earlier calls.
        // It then shows or hides cells and binds the items last.
        switch (itemCount) {

            case 1:
                //single cell layout
                llRow1.setWeightSum(1);
                llRow2.setWeightSum(1);
                tvText1StLP.rightMargin  = 0;
                tvText1StLP.bottomMargin = 0;
                imageView1stLP.rightMargin = 0;
                imageView1stLP.bottomMargin = 0;
                // The image takes the text view's size, as in showSingleImage.
                imageView1stLP.height =  tvText1StLP.height;
                imageView1stLP.width =  tvText1StLP.width;
                tvText1st.requestLayout();
                imageView1st.requestLayout();
                flItem4.setVisibility(GONE);
                tvMoreText.setVisibility(GONE);
                llRow3.setVisibility(GONE);
                flItem5.setVisibility(GONE);
                // Skipped when the width is not a fixed size; see ratioPixelsDp.
                if (ratioPixelsDp > 0) {
                    tvText1st.setTextSize(21f * ratioPixelsDp);
                }
                bindItem(allItemsImageUrls[0], allItemsBackgroundColorResIds[0], allItemsTexts[0], imageView1st, tvText1st, flItem1);
                break;
            case 2:
                //2 cells side by side
                llRow1.setWeightSum(2);
                llRow2.setWeightSum(1);
                llRow3.setWeightSum(1);
                tvText1StLP.rightMargin  = marginGap;
                tvText1StLP.bottomMargin = 0;
                tvText2NdLP.leftMargin   = marginGap;
                tvText2NdLP.bottomMargin = 0;
                imageView1stLP.rightMargin  = marginGap;
                imageView1stLP.bottomMargin = 0;
                imageView2ndLP.leftMargin   = marginGap;
                imageView2ndLP.bottomMargin = 0;
                tvText1st.requestLayout();
                tvText2nd.requestLayout();
                imageView1st.requestLayout();
                imageView2nd.requestLayout();
                flItem4.setVisibility(GONE);
                tvMoreText.setVisibility(GONE);
                llRow3.setVisibility(VISIBLE);
                flItem5.setVisibility(GONE);
                if (ratioPixelsDp > 0) {
                    tvText1st.setTextSize(12f * ratioPixelsDp);
                    tvText2nd.setTextSize(12f * ratioPixelsDp);
                }
                bindItem(allItemsImageUrls[0], allItemsBackgroundColorResIds[0], allItemsTexts[0], imageView1st, tvText1st, flItem1);
                bindItem(allItemsImageUrls[1], allItemsBackgroundColorResIds[1], allItemsTexts[1], imageView2nd, tvText2nd, flItem2);
                break;
            case 3:
                //3 cells layout
                //layout spaces
                llRow1.setWeightSum(2);
                llRow2.setWeightSum(1);
                llRow3.setWeightSum(2);
                tvText1StLP.rightMargin  = marginGap;
                tvText1StLP.bottomMargin = 0;
                tvText2NdLP.leftMargin   = marginGap;
                tvText2NdLP.bottomMargin = marginHalfGap;
                tvText3RdLP.leftMargin   = marginGap;
                tvText3RdLP.topMargin    = marginGap;
                imageView1stLP.rightMargin  = marginGap;
                imageView1stLP.bottomMargin = 0;
                imageView2ndLP.leftMargin   = marginGap;
                imageView2ndLP.bottomMargin = marginHalfGap;
                imageView3rdLP.leftMargin   = marginGap;
                imageView3rdLP.topMargin    = marginGap;
                tvText1st.requestLayout();
                tvText2nd.requestLayout();
                tvText3rd.requestLayout();
                imageView1st.requestLayout();
                imageView2nd.requestLayout();
                imageView3rd.requestLayout();
                tvMoreText.setVisibility(GONE);
                flItem4.setVisibility(GONE);
                llRow3.setVisibility(VISIBLE);
                // Frame5 is shown here but receives no item; only the first three items are bound.
                flItem5.setVisibility(VISIBLE);
                if (ratioPixelsDp > 0) {
                    tvText1st.setTextSize(12f * ratioPixelsDp);
                    tvText2nd.setTextSize(8f * ratioPixelsDp);
                    tvText3rd.setTextSize(8f * ratioPixelsDp);
                }
                bindItem(allItemsImageUrls[0], allItemsBackgroundColorResIds[0], allItemsTexts[0], imageView1st, tvText1st, flItem1);
                bindItem(allItemsImageUrls[1], allItemsBackgroundColorResIds[1], allItemsTexts[1], imageView2nd, tvText2nd, flItem2);
                bindItem(allItemsImageUrls[2], allItemsBackgroundColorResIds[2], allItemsTexts[2], imageView3rd, tvText3rd, flItem3);
                break;
            case 4:
                //4 cells 2 rows layout
                //layout spaces
                llRow1.setWeightSum(2);
                llRow2.setWeightSum(2);
                llRow3.setWeightSum(2);
                tvText1StLP.rightMargin  = marginGap;
                tvText1StLP.bottomMargin = marginHalfGap;
                tvText2NdLP.leftMargin   = marginGap;
                tvText2NdLP.bottomMargin = marginHalfGap;
                tvText3RdLP.leftMargin   = marginGap;
                tvText3RdLP.topMargin    = marginGap;
                tvText4ThLP.rightMargin  = marginGap;
                tvText4ThLP.topMargin    = marginGap;
                imageView1stLP.rightMargin  = marginGap;
                imageView1stLP.bottomMargin = marginHalfGap;
                imageView2ndLP.leftMargin   = marginGap;
                imageView2ndLP.bottomMargin = marginHalfGap;
                imageView3rdLP.leftMargin   = marginGap;
                imageView3rdLP.topMargin    = marginGap;
                imageView4thLP.rightMargin  = marginGap;
                imageView4thLP.topMargin    = marginGap;
                tvText1st.requestLayout();
                tvText2nd.requestLayout();
                tvText3rd.requestLayout();
                tvText4th.requestLayout();
                imageView1st.requestLayout();
                imageView2nd.requestLayout();
                imageView3rd.requestLayout();
                imageView4th.requestLayout();
                tvMoreText.setVisibility(GONE);
                flItem4.setVisibility(VISIBLE);
                llRow3.setVisibility(VISIBLE);
                flItem5.setVisibility(VISIBLE);
                if (ratioPixelsDp > 0) {
                    tvText1st.setTextSize(8f * ratioPixelsDp);
                    tvText2nd.setTextSize(8f * ratioPixelsDp);
                    tvText3rd.setTextSize(8f * ratioPixelsDp);
                    tvText4th.setTextSize(8f * ratioPixelsDp);
                }
                // Items go to cells in the order 1, 4, 2, 3: the second item is shown by image4 in
                // frame4.
                bindItem(allItemsImageUrls[0], allItemsBackgroundColorResIds[0], allItemsTexts[0], imageView1st, tvText1st, flItem1);
                bindItem(allItemsImageUrls[1], allItemsBackgroundColorResIds[1], allItemsTexts[1], imageView4th, tvText4th, flItem4);
                bindItem(allItemsImageUrls[2], allItemsBackgroundColorResIds[2], allItemsTexts[2], imageView2nd, tvText2nd, flItem2);
                bindItem(allItemsImageUrls[3], allItemsBackgroundColorResIds[3], allItemsTexts[3], imageView3rd, tvText3rd, flItem3);
                break;

            // Any other count. Three items are bound, and the fourth slot shows how many remain:
            // with 7 items the label reads "+4".
            default:
                //4 cells 2 rows layout plus "+N" label on the last cell
                //layout spaces
                llRow1.setWeightSum(2);
                llRow2.setWeightSum(2);
                llRow3.setWeightSum(2);
                tvText1StLP.rightMargin  = marginGap;
                tvText1StLP.bottomMargin = marginHalfGap;
                tvText2NdLP.leftMargin   = marginGap;
                tvText2NdLP.bottomMargin = marginHalfGap;
                tvText3RdLP.leftMargin   = marginGap;
                tvText3RdLP.topMargin    = marginGap;
                tvText4ThLP.rightMargin  = marginGap;
                tvText4ThLP.topMargin    = marginGap;
                // Only this case shows the more label, so its margins are set only here.
                MarginLayoutParams tvMoreTextLP = (MarginLayoutParams) tvMoreText.getLayoutParams();
                tvMoreTextLP.leftMargin = marginGap;
                tvMoreTextLP.topMargin  = marginGap;
                imageView1stLP.rightMargin  = marginGap;
                imageView1stLP.bottomMargin = marginHalfGap;
                imageView2ndLP.leftMargin   = marginGap;
                imageView2ndLP.bottomMargin = marginHalfGap;
                imageView3rdLP.leftMargin   = marginGap;
                imageView3rdLP.topMargin    = marginGap;
                imageView4thLP.rightMargin  = marginGap;
                imageView4thLP.topMargin    = marginGap;
                tvText1st.requestLayout();
                tvText2nd.requestLayout();
                tvText3rd.requestLayout();
                tvText4th.requestLayout();
                tvMoreText.requestLayout();
                imageView1st.requestLayout();
                imageView2nd.requestLayout();
                imageView3rd.requestLayout();
                imageView4th.requestLayout();
                // With 5 items the label reads "+2", the count of items beyond the three shown.
                tvMoreText.setText("+" + (itemCount-3));
                flItem4.setVisibility(VISIBLE);
                tvMoreText.setVisibility(VISIBLE);
                llRow3.setVisibility(VISIBLE);
                flItem5.setVisibility(VISIBLE);
                if (ratioPixelsDp > 0) {
                    tvText1st.setTextSize(8f * ratioPixelsDp);
                    tvText2nd.setTextSize(8f * ratioPixelsDp);
                    tvText3rd.setTextSize(8f * ratioPixelsDp);
                    tvText4th.setTextSize(8f * ratioPixelsDp);
                }
                bindItem(allItemsImageUrls[0], allItemsBackgroundColorResIds[0], allItemsTexts[0], imageView1st, tvText1st, flItem1);
                bindItem(allItemsImageUrls[1], allItemsBackgroundColorResIds[1], allItemsTexts[1], imageView4th, tvText4th, flItem4);
                bindItem(allItemsImageUrls[2], allItemsBackgroundColorResIds[2], allItemsTexts[2], imageView2nd, tvText2nd, flItem2);
                // The fourth slot shows no item: its image and text are hidden, and frame5 takes
                // the fourth item's background color behind the label.
                applyEmptyState(allItemsBackgroundColorResIds[3], imageView3rd, tvText3rd, flItem5, tvMoreText);
                break;
        }
    }

    /**
     * tints the image of the first cell
     *
     * @param tintColor tint color
     */
    public void setImageTint(int tintColor) {
        // Only the first cell's image is tinted.
        ImageViewCompat.setImageTintList(
                (SmartImageView) rootView.findViewById(R.id.image1),
                ColorStateList.valueOf(tintColor));
    }

    /**
     * Get rendering shape property
     *
     * @return User determined CIRCLE or SQUARE enum
     */
    public Shape getShape() {
        return shape;
    }

    public void setMarginValueInDp(float marginInDp){
        // Takes effect at the next showImages call, which reads this value to compute the gaps.
        this.marginValueInDp = marginInDp;
    }

    /**
     * @param shape rendering shape
     */
    public void setShape(Shape shape) {
        // Only stores the value; no layout or redraw is triggered here.
        this.shape = shape;
    }

    /**
     * change text size value globally in all cells in any layout type
     *
     * @param textSize in sp
     */
    public void setTextSize(int textSize) {
        // Sizes are in sp for all four cells. A later showImages call with a fixed width
        // overwrites them with its scaled sizes, and errors here are printed, not rethrown.
        try{
            TextView tvText1st =      rootView.findViewById(R.id.text1);
            TextView  tvText2nd =   rootView.findViewById(R.id.text2);
            TextView  tvText3rd =   rootView.findViewById(R.id.text3);
            TextView  tvText4th =   rootView.findViewById(R.id.text4);

            tvText1st.setTextSize(textSize);
            tvText2nd.setTextSize(textSize);
            tvText3rd.setTextSize(textSize);
            tvText4th.setTextSize(textSize);
        }catch (Exception e) { e.printStackTrace();}

    }


    /**
     * Declaration order must match the shape attribute's integer values, because
     * readShapeAttribute indexes values() with them.
     */
    enum Shape {
        SQUARE, CIRCLE
    }
}
