package com.prirara.chat.sms.presentation.chat.floatingactivity;
import ui.listeners.OnVisibilityListener;
import app.chat.thread.ChatScreenView;

import app.chat.adapter.EmojiAdapter;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import app.giphy.GiphyGridView;
import butterknife.BindView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import app.core.ErrorReporter;
import app.core.Utils;
import app.time.DateFormatter;
import app.utils.Logger;
import app.utils.RetryLogManager;
import app.utils.SimInfo;
import messaging.model.MessageContent;

/**
 * <p>Chat screen that runs as a floating activity.</p>
 */
@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {

    private String draftText = "";
    private ArrayList hiddenViews = new ArrayList<>();

    /**
     * Forwards composer visibility changes to setComposerVisible.
     */
    private OnVisibilityListener inputHelper = visible -> ChatFloatingActivity.this.setComposerVisible(visible);

    @BindView
    RelativeLayout mContentView;
    @BindView
    RelativeLayout mStickyHeader;
    @BindView
    RelativeLayout mStickyHeaderModel;
    @BindView
    RelativeLayout mStickyHeaderSecond;
    @BindView
    TextView mStickyHeaderDateValue;
    @BindView
    TextView mStickyHeaderSecondDateValue;
    private ArrayList mPendingMessages = new ArrayList();
    /**
     * Scroll state kept between callbacks. pinnedView is the row the header currently tracks.
     * pinned is set once the header has reached the model position and handed over to a row.
     * stickyUp marks a header that reappeared while dy was positive.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        float scrollSpeed = 0.0f;
        long lastScrollTime = 0;
        private View pinnedView;
        private int lastDelta = 0;
        private boolean pinned = false;
        private boolean stickyUp = false;
        int headerHeight = 0;
        boolean scrolling;

        // Reads o2 first, so the order is newest date first. A missing or non-Date tag throws
        // inside the try, and the pair then compares as equal.
        private static int compareByDate(View o1, View o2) {
            try {
                Date t1 = (Date) o2.getTag(R.id.messageDateTag);
                Date t2 = (Date) o1.getTag(R.id.messageDateTag);
                return t1.compareTo(t2);
            } catch (Exception e) {
                return 0;
            }
        }

        @SuppressLint("RestrictedApi")
        private void refreshHeaderDate(View centerView) {
            if (centerView != null && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) centerView.getTag(R.id.messageDateTag)));
            }
        }

        @SuppressLint("RestrictedApi")
        private void setHeaderDateFromView(View belowView) {
            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) belowView.getTag(R.id.messageDateTag)));
        }

        private void clearAnimationAfterScroll() {
            mStickyHeader.clearAnimation();
        }

        private void clearAnimationOnStart() {
            mStickyHeader.clearAnimation();
        }

        private void clearAnimationOnStop() {
            mStickyHeader.clearAnimation();
        }

        // selectedItems is sorted newest first, and then each row is shown or hidden against the
        // header's screen y. While the header is visible, a row whose top is above the header is
        // hidden only if it has a date tag, and untagged rows keep their current visibility. When
        // the header is not visible every row is shown.
        private void updateRowVisibility() {
            Utils.sortListWith((ArrayList<View>) selectedItems, (o1, o2) -> compareByDate(o1, o2));
            for (View item : (ArrayList<View>) selectedItems) {
                if (mStickyHeader.getVisibility() == View.VISIBLE) {
                    int[] headerLocation = new int[2];
                    int[] itemViewLocation = new int[2];
                    mStickyHeader.getLocationOnScreen(headerLocation);
                    item.getLocationOnScreen(itemViewLocation);
                    if (itemViewLocation[1] < headerLocation[1]) {
                        if (item.getTag(R.id.messageDateTag) != null) {
                            item.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    item.setVisibility(View.VISIBLE);
                }
            }
        }

        // The row under the probe becomes the pinned row, and its bubble is hidden so the header
        // stands in for it. When the last selected row has reached the model position, pinned is
        // set, the row is shown again and the header parks on the model. With selectedItems empty,
        // itemViewLoc stays {0, 0}, so the test passes only when the model's screen y is at or
        // above 0.
        private void handleTopView(View topView) {
            int[] headerModelLoc = new int[2];
            int[] itemViewLoc = new int[2];
            pinnedView = topView;
            if (pinnedView != null) {
                if (!selectedItems.contains(pinnedView) && pinnedView.getTag(R.id.bubble) != null) {
                    selectedItems.add(pinnedView);
                }
                if (pinnedView.getTag(R.id.bubble) != null) {
                    pinnedView.setVisibility(View.INVISIBLE);
                }
            }
            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
            mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
            if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                View lastItem = (View) selectedItems.get(selectedItems.size() - 1);
                lastItem.getLocationOnScreen(itemViewLoc);
            }
            if ((headerModelLoc[1] - itemViewLoc[1]) <= 0) {
                pinned = true;
                if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                    ((View) selectedItems.get(selectedItems.size() - 1)).setVisibility(View.VISIBLE);
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                }
            }
        }

        // Same hand-off as handleTopView but for the downward direction. It ends the stickyUp
        // state instead of setting pinned.
        private void resetDownwardPin() {
            int[] headerModelLoc = new int[2];
            int[] clipViewLoc = new int[2];
            mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
            if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                View lastItem = (View) selectedItems.get(selectedItems.size() - 1);
                lastItem.getLocationOnScreen(clipViewLoc);
            }
            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
            if ((headerModelLoc[1] - clipViewLoc[1]) <= 0) {
                stickyUp = false;
                if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                    ((View) selectedItems.get(selectedItems.size() - 1)).setVisibility(View.VISIBLE);
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                }
            }
        }

            // Probes the list at the horizontal middle of the display at three depths: y 0 for
            // centerView, one header height plus the margin above the list top for topView, and
            // the same distance below it for bottomView. With a 60 px header and a 30 px margin
            // the probes sit at -90, 0 and 90. mStickyHeaderModel is the fixed reference, and the
            // header is parked at its y whenever it is not following a row.
            private void updateStickyHeader(RecyclerView recyclerView, int dx, int dy) {
                // 15dp margin above and below the sticky header
                int margin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15,
                        getContext().getResources().getDisplayMetrics());

                headerHeight = mStickyHeaderModel.getHeight();

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                RecyclerView messagesListView = getMessagesList();

                View centerView = messagesListView.findChildViewUnder(width / 2, 0);
                View topView = getMessagesList().findChildViewUnder(width / 2, -(headerHeight + margin));
                View bottomView = getMessagesList().findChildViewUnder(width / 2, headerHeight + margin);

                // Show the date of the row at the header position when it has changed
                if (centerView != null && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                    final View finalResource = centerView;
                    if (mStickyHeaderDateValue.getText() != null
                            && centerView.getTag(R.id.messageDateTag) != null
                            && !mStickyHeaderDateValue.getText().toString().contains(centerView.getTag(R.id.messageDateTag).toString())) {
                        // The text is changed on a later pass of the message queue rather than
                        // inside this callback. Both dates are set to the same day, so the range
                        // covers a single day until a second header appears.
                        mContentView.post(() -> refreshHeaderDate(finalResource));
                        mStartDate = (Date) centerView.getTag(R.id.messageDateTag);
                        mEndDate = (Date) centerView.getTag(R.id.messageDateTag);
                    }
                } else if (bottomView != null && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                    final View finalResource = bottomView;
                    if (mStickyHeaderDateValue.getText() != null
                            && finalResource.getTag(R.id.messageDateTag) != null
                            && !mStickyHeaderDateValue.getText().toString().contains(finalResource.getTag(R.id.messageDateTag).toString())) {
                        mContentView.post(() -> setHeaderDateFromView(finalResource));
                        mStartDate = (Date) bottomView.getTag(R.id.messageDateTag);
                        mEndDate = (Date) bottomView.getTag(R.id.messageDateTag);
                    }
                }
                int count = recyclerView.getChildCount();

                int[] teaserTopLocation = new int[2];
                int[] teaserBottomLocation = new int[2];

                // getChildAt returns null when the list has no children, and every use below
                // checks for that.
                View teasedView = recyclerView.getChildAt(count - 1);
                if (teasedView != null) {
                    mStickyHeaderModel.getLocationOnScreen(teaserTopLocation);
                    teasedView.getLocationOnScreen(teaserBottomLocation);
                }

                // The 1 px tolerance absorbs rounding between the two screen positions. When the
                // last child reaches the model while dy is negative, the header hands over to that
                // row: both headers are hidden and the row's own date shows.
                if (teasedView != null && (teaserTopLocation[1] - teaserBottomLocation[1]) <= 1 && dy < 0) {
                    pinned = true;
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeader.setVisibility(View.INVISIBLE);
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                    teasedView.setVisibility(View.VISIBLE);
                    updateRowVisibility();
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) teasedView.getTag(R.id.messageDateTag)));
                    mEndDate = (Date) teasedView.getTag(R.id.messageDateTag);
                } else {

                    // canScrollVertically(1) is false once the list cannot move further toward its
                    // end. That case is handled by the else branch at the bottom.
                    if (recyclerView.canScrollVertically(1)) {

                        // At the top of the list and not pinned yet
                        if (!recyclerView.canScrollVertically(-1) && teasedView != null && !pinned && dy < 0) {
                            int[] header = new int[2];
                            int[] teased_top = new int[2];
                            mStickyHeaderModel.getLocationOnScreen(header);
                            teasedView.getLocationOnScreen(teased_top);
                            int headerY = header[1];
                            if ((headerY - teased_top[1]) <= 1) {
                                pinned = true;
                                mStickyHeader.setY(headerY);
                                teasedView.setVisibility(View.VISIBLE);
                                mStickyHeader.setVisibility(View.INVISIBLE);
                                mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                            }
                        } else if (teasedView != null
                                && mStickyHeader.getVisibility() == View.INVISIBLE
                                && teasedView.getVisibility() == View.VISIBLE
                                && pinned && dy > 0) {
                            // Reverse of the hand-off above. With dy positive and the row's top
                            // within 1 px of the model, the header shows again and the row's
                            // bubble hides. stickyUp records this so that resetDownwardPin can end
                            // it.
                            int[] header = new int[2];
                            int[] teased_top = new int[2];
                            mStickyHeaderModel.getLocationOnScreen(header);
                            teasedView.getLocationOnScreen(teased_top);
                            if ((teased_top[1] - header[1]) <= 1) {
                                pinned = false;
                                stickyUp = true;
                                mStickyHeader.setY(mStickyHeaderModel.getY());
                                mStickyHeader.setVisibility(View.VISIBLE);
                                if (teasedView.getTag(R.id.bubble) != null) {
                                    teasedView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (!pinned) {
                                if (mStickyHeader.getVisibility() != View.VISIBLE) {
                                    mStickyHeader.setVisibility(View.VISIBLE);
                                }
                            }
                            // Repositioning runs only while the direction matches lastDelta.
                            // lastDelta is written only in the else branch below. So the first
                            // callback after a change of direction, or the first one with
                            // lastDelta 0, just records the new sign and skips this block.
                            if (lastDelta < 0 && dy < 0 || lastDelta > 0 && dy > 0) {
                                if (mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                                    int[] headerModelLoc = new int[2];
                                    int[] clipViewLoc = new int[2];
                                    mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                                    mStickyHeader.getLocationOnScreen(clipViewLoc);
                                    int clipviewY = clipViewLoc[1];
                                    int originalHeaderY = headerModelLoc[1];
                                    if (clipviewY > originalHeaderY) {
                                        mStickyHeader.setY(originalHeaderY);
                                    }
                                }

                                if (dy < 0) {
                                    View rowView = getMessagesList().findChildViewUnder((float) dx, 0);
                                    if (rowView != null && topView != null) {
                                        updateDualHeaders(rowView, topView);
                                    } else if (rowView != null && topView == null && !pinned) {
                                        handleTopView(rowView);
                                    } else if (centerView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                                        updateHeaderDates(centerView, topView);
                                    } else {
                                        updateStickyPosition(topView);
                                    }

                                } else if (dy > 0) {
                                    View rowView = getMessagesList().findChildViewUnder((float) dx, headerHeight + margin);
                                    if (rowView != null && bottomView != null) {
                                        updateSecondHeader(rowView, bottomView);
                                    } else if (stickyUp && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                                        resetDownwardPin();
                                    } else if (bottomView != null) {
                                        updateHeaderForView(bottomView);
                                    } else {
                                        updateHeaderPosition();
                                    }
                                }
                            } else {
                                lastDelta = dy;
                            }
                        }
                        // If the header still has no text after the direction handling, the first
                        // non-null view of centerView, bottomView and topView supplies it.
                        if (mStickyHeaderDateValue.getText() != null) {
                            if (mStickyHeaderDateValue.getText().toString().isEmpty()) {
                                if (centerView != null) {
                                    updateDateForView(centerView);
                                } else if (bottomView != null) {
                                    updateDateForView(bottomView);
                                } else if (topView != null) {
                                    updateDateForView(topView);
                                }
                            }
                        }
                    } else {
                        // At the end of the list only one header is used, and it is parked at the
                        // model. An empty header is hidden. A bubble row at the header depth is
                        // shown in place of the header.
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        mStickyHeader.setY(mStickyHeaderModel.getY());
                        if (mStickyHeaderDateValue.getText() != null) {
                            if (mStickyHeaderDateValue.getText().toString().isEmpty()) {
                                mStickyHeader.setVisibility(View.INVISIBLE);
                            }
                        }
                        View topRecyclerViewItem = getMessagesList().findChildViewUnder(width / 2, (float) headerHeight);
                        if (topRecyclerViewItem != null && topRecyclerViewItem.getTag(R.id.bubble) != null) {
                            pinnedView = topRecyclerViewItem;
                            pinnedView.setVisibility(View.VISIBLE);
                            runOnUiThread(this::clearAnimationAfterScroll);
                            mStickyHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // A move of 120 px in 20 ms gives a speed of 6 and exceeds the limit in either
                // direction. On such fast scrolls both headers snap back to the model position and
                // the second header is hidden. At the end of the list the pinned row is shown
                // again and the header hides.
                if (scrollSpeed > 5.0 || scrollSpeed < -5.0) {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);

                    if (!pinned) {
                        mStickyHeader.setVisibility(View.VISIBLE);
                    }
                    if (!recyclerView.canScrollVertically(1)) {
                        if (pinnedView != null) {
                            pinnedView.setVisibility(View.VISIBLE);
                            mStickyHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                    updateRowVisibility();
                }

                // An empty text hides the header instead of styling it, so neither header is left
                // showing without a date.
                if (mStickyHeaderDateValue.getText() != null && !mStickyHeaderDateValue.getText().toString().isEmpty()) {
                    applyHeaderStyle(mStickyHeaderDateValue);
                } else {
                    mStickyHeader.setVisibility(View.INVISIBLE);
                }
                if (mStickyHeaderSecondDateValue.getText() != null && !mStickyHeaderSecondDateValue.getText().toString().isEmpty()) {
                    applyHeaderStyle(mStickyHeaderSecondDateValue);
                } else {
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                }
            }

        // The parameter named bottomView is the row being pinned. The one named
        // teaserBottomLocation only supplies mStartDate. A previously pinned row that was hidden
        // is shown before pinnedView moves on. Exceptions, such as a non-Date tag, are printed and
        // swallowed.
        private void updateSecondHeader(View bottomView, View teaserBottomLocation) {
            Date startDate = (Date) teaserBottomLocation.getTag(R.id.messageDateTag);
            try {
                int[] stickyLocation = new int[2];
                int[] bottomViewLocation = new int[2];
                int[] headerModelLoc = new int[2];
                bottomView.getLocationOnScreen(bottomViewLocation);
                mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                mStartDate = startDate;
                if (pinnedView != null && pinnedView != bottomView && pinnedView.getVisibility() == View.INVISIBLE) {
                    pinnedView.setVisibility(View.VISIBLE);
                }
                pinnedView = bottomView;
                if (pinnedView != null) {
                    if (!selectedItems.contains(pinnedView) && pinnedView.getTag(R.id.bubble) != null) {
                        selectedItems.add(pinnedView);
                    }
                }
                // Once the row's top reaches the bottom of the model header, both headers show:
                // the first on the row and the second one header height above it. This happens
                // only when both mStartDate and mEndDate are set.
                if ((bottomViewLocation[1] - (headerModelLoc[1] + headerHeight)) <= 0) {
                    if (mEndDate != null && mStartDate != null) {
                        mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mEndDate));
                        mStickyHeaderSecond.setVisibility(View.VISIBLE);
                        mStickyHeader.setY(bottomViewLocation[1] + mStatusBarHeight);
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mStartDate));
                        mStickyHeader.getLocationOnScreen(stickyLocation);
                        mStickyHeaderSecond.setY(bottomViewLocation[1] + mStatusBarHeight - headerHeight);
                        mStickyHeader.setVisibility(View.VISIBLE);
                        if (bottomView.getTag(R.id.bubble) != null) {
                            bottomView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Before that point, the second header sits two header heights plus
                    // mStatusBarHeight above the first header's current y.
                    mStickyHeaderSecond.setY(mStickyHeader.getY() - mStatusBarHeight - headerHeight * 2);
                    mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mEndDate));
                    mStickyHeaderSecond.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Does nothing unless both rows carry a date. The casts run before the try, so a non-Date
        // tag throws out to onScrolled. The header moves onto the row only once the row's top is
        // at or below the model.
        private void updateDualHeaders(View centerView, View topView) {
            Date start = (Date) centerView.getTag(R.id.messageDateTag);
            Date end = (Date) topView.getTag(R.id.messageDateTag);
            if (start != null && end != null) {
                try {
                    int[] centerViewLocation = new int[2];
                    int[] headerModelLoc = new int[2];
                    centerView.getLocationOnScreen(centerViewLocation);
                    mStickyHeaderSecond.setY(centerViewLocation[1] + mStatusBarHeight - headerHeight);
                    mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                    mStickyHeaderSecond.setVisibility(View.VISIBLE);
                    pinnedView = centerView;
                    if (pinnedView != null) {
                        if (!selectedItems.contains(pinnedView) && pinnedView.getTag(R.id.bubble) != null) {
                            selectedItems.add(pinnedView);
                        }
                    }
                    if ((headerModelLoc[1] - centerViewLocation[1]) <= 0) {
                        mStickyHeader.setY(centerViewLocation[1] + mStatusBarHeight);
                        if (pinnedView.getTag(R.id.bubble) != null) {
                            pinnedView.setVisibility(View.INVISIBLE);
                        }
                    }
                    mStartDate = start;
                    mEndDate = end;
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mStartDate));
                    mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mEndDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With stickyUp set, the header re-pins when the last selected row comes within 1 px of
        // the model. An empty selectedItems leaves itemViewLoc at {0, 0}.
        private void updateStickyPosition(View topView) {
            int[] clipViewLoc = new int[2];
            int[] itemViewLoc = new int[2];
            int[] headerModelLoc = new int[2];

            if (stickyUp) {
                mStickyHeaderModel.getLocationOnScreen(clipViewLoc);
                if (selectedItems.size() >= 1
                        && selectedItems.get(selectedItems.size() - 1) != null) {
                    View lastItem = (View) selectedItems.get(selectedItems.size() - 1);
                    lastItem.getLocationOnScreen(itemViewLoc);
                }

                if ((clipViewLoc[1] - itemViewLoc[1]) <= 1) {
                    pinned = true;
                    mStickyHeader.setY(clipViewLoc[1]);
                    if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                        ((View) selectedItems.get(selectedItems.size() - 1)).setVisibility(View.VISIBLE);
                    }
                    mStickyHeader.setVisibility(View.INVISIBLE);
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                }
            }
            // While the second header shows and nothing is pinned, the second header rides one
            // height above the pinned row. If both headers then show the same text, the second
            // becomes GONE, which is the state the last branch below handles.
            if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE && !pinned) {
                pinnedView.getLocationOnScreen(itemViewLoc);
                mStickyHeader.getLocationOnScreen(clipViewLoc);
                mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                mStickyHeaderSecond.setY(itemViewLoc[1] + mStatusBarHeight - headerHeight);
                mStickyHeader.setVisibility(View.VISIBLE);
                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) pinnedView.getTag(R.id.messageDateTag)));
                if (mStickyHeaderDateValue.getText() != null && mStickyHeaderSecondDateValue.getText() != null) {
                    if ((mStickyHeaderDateValue.getText().toString().equals(mStickyHeaderSecondDateValue.getText().toString()))) {
                        mStickyHeaderSecond.setVisibility(View.GONE);
                    }
                }
                if ((headerModelLoc[1] - itemViewLoc[1]) <= 0) {
                    mStickyHeader.setY(itemViewLoc[1] + mStatusBarHeight);
                }
            } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                    && pinnedView != null && !pinned && topView != null) {
                pinnedView.setVisibility(View.VISIBLE);
                pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
            } else if (mStickyHeaderSecond.getVisibility() == View.GONE) {
                pinnedView.getLocationOnScreen(itemViewLoc);
                mStickyHeader.getLocationOnScreen(clipViewLoc);
                mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                mStickyHeader.setVisibility(View.VISIBLE);
                if (pinnedView.getTag(R.id.bubble) != null) {
                    pinnedView.setVisibility(View.INVISIBLE);
                }
                if ((itemViewLoc[1] - headerModelLoc[1]) <= 0) {
                    mStickyHeader.setY(itemViewLoc[1] + mStatusBarHeight);
                }
            }
        }

        // While both headers show, the first header follows the pinned row. Once the row is less
        // than 1 px below the model, the header parks at the model instead. The second header
        // always stays one height above the row.
        private void updateHeaderPosition() {
            int[] clipViewLoc = new int[2];
            int[] itemViewLoc = new int[2];
            int[] headerModelLoc = new int[2];
            mStickyHeader.getLocationOnScreen(clipViewLoc);
            mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
            if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                pinnedView.getLocationOnScreen(itemViewLoc);
                if ((itemViewLoc[1] - headerModelLoc[1]) >= 1) {
                    mStickyHeader.setY(itemViewLoc[1] + mStatusBarHeight);
                    mStickyHeaderSecond.setY(itemViewLoc[1] + mStatusBarHeight - headerHeight);
                } else {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeaderSecond.setY(itemViewLoc[1] + mStatusBarHeight - headerHeight);
                }
            } else if (clipViewLoc[1] > headerModelLoc[1]) {
                mStickyHeader.setY(mStickyHeaderModel.getY());
            } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                    && pinnedView != null
                    && !pinned) {
                pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
            }
        }

        // The header text changes in three cases: there is no mStartDate yet, the current text
        // differs from the formatted day, or the day differs from mStartDate. mEndDate only ever
        // moves earlier. If mEndDate is null, before() throws NullPointerException after the text
        // is already set, and the empty catch ends the update.
        @SuppressLint("WrongConstant")
        private void updateHeaderDates(View centerView, View topView) {
            Object messageDate = centerView.getTag(R.id.messageDateTag);
            int[] headerLoc = new int[2];
            int[] centerViewLoc = new int[2];
            int[] secondHeaderLoc = new int[2];
            int[] clipOriginalLoc = new int[2];
            if (messageDate != null) {
                if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    pinnedView.getLocationOnScreen(centerViewLoc);
                    mStickyHeaderModel.getLocationOnScreen(clipOriginalLoc);
                    mStickyHeader.setY(centerViewLoc[1] + mStatusBarHeight);
                    mStickyHeader.getLocationOnScreen(headerLoc);
                    mStickyHeaderSecond.setY(headerLoc[1] + mStatusBarHeight - headerHeight);
                    mStickyHeaderSecond.getLocationOnScreen(secondHeaderLoc);
                    // Once the second header's top passes the model, it is hidden, the pinned row
                    // is shown, and the first header returns to the model position plus
                    // mStatusBarHeight.
                    if ((clipOriginalLoc[1] - secondHeaderLoc[1]) <= 0) {
                        mStickyHeader.setY(clipOriginalLoc[1] + mStatusBarHeight);
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        pinnedView.setVisibility(View.VISIBLE);
                        try {
                            String headerDate = mStickyHeaderDateValue.getText() != null ? mStickyHeaderDateValue.getText().toString() : null;
                            if (mStartDate == null) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                                if (((Date) messageDate).before(mEndDate)) {
                                    mEndDate = (Date) messageDate;
                                }
                            } else if (headerDate != null
                                    && !headerDate.equals(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate))) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                                if (((Date) messageDate).before(mEndDate)) {
                                    mEndDate = (Date) messageDate;
                                }
                            } else if (!DateFormatter.isSameDayOf((Date) messageDate, mStartDate)) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                                if (((Date) messageDate).before(mEndDate)) {
                                    mEndDate = (Date) messageDate;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && topView != null) {
                    try {
                        if (pinnedView != null) {
                            pinnedView.setVisibility(View.VISIBLE);
                        }
                        mStickyHeader.getLocationOnScreen(headerLoc);
                        mStickyHeaderModel.getLocationOnScreen(clipOriginalLoc);
                        if (headerLoc[1] != clipOriginalLoc[1]) {
                            mStickyHeader.setY(clipOriginalLoc[1]);
                        }
                        String headerDate = mStickyHeaderDateValue.getText() != null ? mStickyHeaderDateValue.getText().toString() : null;
                        if (mStartDate == null) {
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                            if (((Date) messageDate).before(mEndDate)) {
                                mEndDate = (Date) messageDate;
                            }
                        } else if (headerDate != null
                                && !headerDate.equals(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate))) {
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                            if (((Date) messageDate).before(mEndDate)) {
                                mEndDate = (Date) messageDate;
                            }
                        } else if (!DateFormatter.isSameDayOf((Date) messageDate, mStartDate)) {
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                            if (((Date) messageDate).before(mEndDate)) {
                                mEndDate = (Date) messageDate;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && pinnedView != null && !pinned) {
                    pinnedView.getLocationOnScreen(centerViewLoc);
                    mStickyHeader.getLocationOnScreen(headerLoc);
                    mStickyHeaderModel.getLocationOnScreen(clipOriginalLoc);
                    pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
                }
            }
        }

        // parseDate gives the current time for a missing or unparseable tag. mEndDate is updated
        // only when a tag exists.
        private void updateHeaderForView(View teaserBottomLocation) {
            Object mDate = teaserBottomLocation.getTag(R.id.messageDateTag);
            Date messageDate = parseDate(mDate);

            int[] stickyHeaderLoc = new int[2];
            int[] centerViewLoc = new int[2];
            int[] headerModelLoc = new int[2];
            if (mDate != null) {
                mEndDate = messageDate;
                if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    pinnedView.getLocationOnScreen(centerViewLoc);
                    mStickyHeader.getLocationOnScreen(stickyHeaderLoc);
                    mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                    if ((centerViewLoc[1] - headerModelLoc[1]) <= 1) {
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        mStickyHeaderSecond.setY(mStickyHeaderModel.getY());
                        mStickyHeader.setY(mStickyHeaderModel.getY());
                        mStickyHeader.setVisibility(View.VISIBLE);
                        updateHeaderDate(messageDate);
                    } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && pinnedView != null && !pinned) {
                        pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    updateHeaderDate(messageDate);
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                        && stickyHeaderLoc[1] > headerModelLoc[1]) {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeader.setVisibility(View.VISIBLE);
                }
            } else if (stickyHeaderLoc[1] > headerModelLoc[1]) {
                mStickyHeader.setY(mStickyHeaderModel.getY());
                mStickyHeader.setVisibility(View.VISIBLE);
            }
        }

        // The text is rewritten when there is no mStartDate or when the day differs from it. A row
        // without a tag gets the current time from parseDate.
        private void updateDateForView(View centerView) {
            Date date = parseDate(centerView.getTag(R.id.messageDateTag));
            try {
                if (mStartDate == null) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                } else if (!DateFormatter.isSameDayOf(date, mStartDate)) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                }
            } catch (Exception ignored) {
            }
        }

        // Unlike updateDateForView, this writes the text only when the date falls on the same day
        // as mStartDate, or when no start date is set.
        private void updateHeaderDate(Date date) {
            try {
                if (mStartDate == null) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                } else if (DateFormatter.isSameDayOf(date, mStartDate)) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                }
            } catch (Exception ignored) {
            }
        }

        @SuppressLint("RestrictedApi")
        private void applyHeaderStyle(TextView view) {
            com.stfalcon.chatkit.messages.k_2 holderStyle = mMessagesList.getMessageListStyle();
            if (view != null) {
                int color = holderStyle.k();
                view.setTextColor(color);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, holderStyle.l());
                view.setTypeface(view.getTypeface(), holderStyle.m());
            }
        }

        // The two outer clauses together match when the row and the header are less than one
        // header height apart but not at the same y. With headerHeight 60 and the header at y 200,
        // a row at 170 or 230 matches, while a row at 200 or 140 does not. On a match the row's
        // bubble is hidden, the header takes the row's date and moves onto the row, and the second
        // header sits one height above it. Otherwise, while the second header is INVISIBLE, row
        // visibility is recomputed.
        private void pinHeaderToView(View pinnedView, View stickyHeader, int headerHeight) {

            int[] stickyHeaderLoc = new int[2];
            int[] pinnedViewLoc = new int[2];

            stickyHeader.getLocationOnScreen(stickyHeaderLoc);
            pinnedView.getLocationOnScreen(pinnedViewLoc);

            int stickyHeaderY = stickyHeaderLoc[1];
            int pinnedViewY = pinnedViewLoc[1];

            // The pinned row and the sticky header are less than one header height apart
            if (pinnedViewY + headerHeight - stickyHeaderY < headerHeight && stickyHeaderY - pinnedViewY < headerHeight
                    || stickyHeaderY + headerHeight - pinnedViewY < headerHeight && pinnedViewY - stickyHeaderY < headerHeight) {
                if (pinnedView.getTag(R.id.bubble) != null) {
                    pinnedView.setVisibility(View.INVISIBLE);
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) pinnedView.getTag(R.id.messageDateTag)));
                    if (!selectedItems.contains(pinnedView))
                        selectedItems.add(pinnedView);
                }
                mStickyHeader.setY(pinnedViewLoc[1] + mStatusBarHeight);
                mStickyHeaderSecond.setY(pinnedViewLoc[1] + mStatusBarHeight - headerHeight);
                mStickyHeaderSecond.setVisibility(View.VISIBLE);
            } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE) {
                updateRowVisibility();
            }
        }

        // A Date tag is returned as is, and a null tag yields the current time. A string is first
        // read with the fixed pattern only to choose the final pattern, and then parsed again with
        // that pattern. The quoted 'Z' is matched as a literal, so the time is read in the default
        // time zone. A string that fails to parse yields the current time.
        private Date parseDate(Object mDate) {
            Date messageDate = new Date();
            if (mDate instanceof Date) {
                messageDate = (Date) mDate;
            } else if (mDate != null) {
                try {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat newFormat = new SimpleDateFormat(DateFormatter.getDatePatternFor(iso8601Format.parse(mDate.toString())));
                    messageDate = newFormat.parse(mDate.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return messageDate;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mKeepVisible = true;
            }
            // Every state change discards pooled rows, so rows bound later are inflated fresh
            // instead of reused from the pool. This includes rows the header logic had left
            // INVISIBLE.
            recyclerView.getRecycledViewPool().clear();

            if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {

                WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

                int scroll_position = layoutManager.l2();

                mLastPosition = scroll_position;
            }
            if (recyclerView.getLayoutManager() instanceof ExtraSpaceLayoutManager) {

                ExtraSpaceLayoutManager layoutManager = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();

                int scroll_position = layoutManager.l2();

                mLastPosition = scroll_position;
            }

            // The fade-in runs only when the header is GONE. onAnimationStart makes the header
            // VISIBLE, so it appears at alpha 0 and rises over one second. Clearing any running
            // animation first also removes the fill left by the idle fade-out.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                mKeepVisible = true;

                scrolling = true;

                runOnUiThread(this::clearAnimationOnStart);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                alphaAnimation.setDuration(1000);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mStickyHeader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                if (mStickyHeader.getVisibility() == View.GONE) {
                    mStickyHeader.startAnimation(alphaAnimation);
                }
            }

            // When scrolling stops with only the first header showing, it fades out after 3 s over
            // 1 s. setFillAfter keeps it at alpha 0 while its visibility stays unchanged, so the
            // visibility checks elsewhere still treat it as shown.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mDragProgress = 0.0f;
                scrolling = false;
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setStartOffset(3000);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);

                if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                    && mStickyHeader.getVisibility() != View.INVISIBLE) {
                    runOnUiThread(this::clearAnimationOnStop);
                    mStickyHeader.startAnimation(alphaAnimation);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateScrollFabs(recyclerView, dx, dy);

            // Offset between the visible window frame and the content view
            Rect rectPosition = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectPosition);
            int currentPosition = rectPosition.top;
            int statusBarHeight = window.findViewById(android.R.id.content).getTop();
            // The local named statusBarHeight holds the content view's top. mSelectedPosition is
            // that top minus the top of the visible window frame.
            mSelectedPosition = (statusBarHeight - currentPosition);

            // Scroll speed since the previous callback
            long now = System.currentTimeMillis();
            // This is the elapsed time in milliseconds since the previous callback, not a frame
            // rate. On the first callback lastScrollTime is 0, so the elapsed time is the whole
            // clock value and the speed comes out near zero. A callback with dy 0, or one in the
            // same millisecond, leaves scrollSpeed at its previous value.
            float fps = now - lastScrollTime;
            lastScrollTime = now;
            if (fps != 0 && dy < 0) {
                scrollSpeed = dy / fps; // pixels per millisecond
            }

            if (fps != 0 && dy > 0) {
                scrollSpeed = dy / fps; // pixels per millisecond
            }

            // Any exception from the header logic, such as a tag that is not a Date reaching a
            // cast, is logged here. It stops only this callback's update.
            try {
                if (getTypingIndicatorResId() > 5) {
                    updateStickyHeader(recyclerView, dx, dy);
                }
            } catch (Exception e) {
                ErrorReporter.logException("ChatFloatingActivity", e);
            }
        }
    };
    Runnable deferredLayout = () -> resetConfigurationFlag();
    private GiphyGridView threadListPresenter;

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissMe();
            uiHandler = null;
        }
    };
    private androidx.appcompat.app.a_2 alertDialog;
    private EmojiAdapter attachmentHandler;
    private MessageInput.r_2 inputListener = new MessageInput.r_2() {
        @Override
        public boolean a() {
            return true;
        }

        @Override
        public void b(View anchor) {

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // The popup point is the anchor's horizontal center, one anchor height above its top.
            // An anchor at (100, 500) that is 40 wide and 48 high gives (120, 452).
            int centerX = location[0] + (anchor.getWidth() / 2);
            int top = location[1] - anchor.getHeight();

            Point point = new Point(centerX, top);

            SimInfo[] ROWS = RetryLogManager.getInstance().getRetryItems();

            // The picker appears only with more than one entry and while the activity is not
            // finishing. Errors from show are ignored.
            if (simPickerPopup != null && !isFinishing() && ROWS != null && ROWS.length > 1) {
                try {
                    simPickerPopup.show(ChatFloatingActivity.this, ROWS, point);

                } catch (Exception e) {
                }
            }
        }

        @Override
        public void c() {

            if (chatPresenter == null) {
                return;
            }

            if (!chatPresenter.isInputPanelOpen()) {
                chatPresenter.openInputPanel();
            } else {
                chatPresenter.closeInputPanel(true);
            }

            // Runs 300 ms later, after the panel has opened or closed.
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAttachmentState();
                }
            }, 300);

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {
            chatPresenter.handleInputAction(null);
        }

        // Sends the typed text, with attachments as MMS
        @Override
        public boolean f(CharSequence input) {

            // Nothing is sent and false is returned when there is neither text nor an attachment.
            // The text is checked before it is trimmed.
            if (input.toString().isEmpty() && mInput.getAttachments().size() == 0) {
                return false;
            } else if (chatPresenter != null) {

                // When sending is not allowed, a toast shows 64 dp below the top and false is
                // returned. Toast errors are ignored.
                if (!chatPresenter.canSendMessage()) {
                    if (isFinishing())
                        return false;

                    try {
                        Toast toast =
                                Toast.makeText(ChatFloatingActivity.this, R.string.password_required, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) Utils.dpToPx(ChatFloatingActivity.this, 64.0F));
                        toast.show();
                    } catch (Exception ignored) {
                    }
                    return false;
                }

                // The count is read once here and sizes the array passed with the multimedia
                // message.
                int attachmentCount = mInput.getAttachments().size();
                String message = input.toString().trim();

                message = chatPresenter.prepareMessageText(message);

                chatPresenter.onBeforeSend();

                // A text-only message returns the send result and shows an error on failure. A
                // message with attachments returns true without checking the outcome, and so does
                // the path where chatPresenter is null.
                if (attachmentCount == 0) {
                    boolean result = chatPresenter.sendTextMessage(message);

                    if (!result) {
                        Utils.showMessage(ChatFloatingActivity.this, R.string.send_failed);
                    }

                    return result;

                } else {

                    Logger.logInfo("ChatFloatingActivity", "MMS_TEXT_IN: " + message);

                    chatPresenter.sendMultimediaMessage(false,
                            message,
                            mInput.getAttachments().toArray(new MessageContent[attachmentCount]));
                }
            }

            return true;

        }

        // Closes the input panel unless emoji suggestions are showing. Attachment state is reset
        // 300 ms later either way.
        @Override
        public void g() {
            if (!isEmojiSuggestionShowing()) {
                chatPresenter.closeInputPanel(true);
            }

            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAttachmentState();
                }
            }, 300);
        }
    };
}
