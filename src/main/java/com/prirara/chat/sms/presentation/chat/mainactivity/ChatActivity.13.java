package com.prirara.chat.sms.presentation.chat.mainactivity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.attachments.AttachmentPreviewDialog;
import app.chat.thread.ChatScreenView;
import core.StringUtils;
import butterknife.BindView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;
import popup.PopupFactory;
import popup.PopupListener;
import popup.PopupWindowHandle;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView,
        ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    @BindView
    ViewPager mChatViewPager;

    private PopupFactory imageLoader;
    private PopupWindowHandle messageSource;



    @Override
    public void showImagePopup(String sender, String number, String caption, String thumb, String fullImage, int delete) {
        // Without a factory no popup can be built, so the call does nothing.
        if (imageLoader == null) { return;}
        // Only one popup handle is kept, so any earlier popup is dismissed before it is replaced.
        if (messageSource != null) { messageSource.dismiss(); }
        // If splitting the label throws, sender and number keep the values passed in, because both
        // are reassigned only after both array reads succeed.
        try {
        String[] emailUserSplit = buildAttachmentLabel(sender, number, caption);
        String splitSender = emailUserSplit[0];
        number = emailUserSplit[1];
        sender = splitSender;
        }catch (Exception ignored){}

        SmartImageViewLayout smart = new SmartImageViewLayout(this);
        smart.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        smart.setTextSize(12);

        View renderView = smart.findViewById(R.id.sire_card_container);
        // The radius is set only when the container is a CardView. The 12 dp are converted to
        // pixels for the screen density.
        if (renderView instanceof androidx.cardview.widget.CardView) {
            androidx.cardview.widget.CardView cpv = (CardView)renderView;
            cpv.setRadius(StringUtils.dpToPx(this,12f));
        }
        StringUtils.vibrateShort(this);

        // A failure while building or showing the popup is swallowed, and the image view is still
        // filled below.
        try {
            messageSource = imageLoader.builder(PopupWindowHandle.Position.TOP)
                    .setTitle(sender)
                    .setText(number)
                    .setContentView(smart)
                    .setWidth(-1)
                    .setListener(new PopupListener() {
                        @Override
                        public void onCancel(PopupWindowHandle popup) { popup.dismiss(); }
                        @Override
                        public void onClose(PopupWindowHandle popup) { popup.dismiss(); }

                        @Override
                        public void onPrimaryAction(PopupWindowHandle popup) {

                            // Reset the overlay spinner when the presenter is inactive, otherwise go back to the first page
                            if (chatPresenter != null && !chatPresenter.isActive()) {
                                if (getOverlayView(ChatActivity.this) != null) {
                                    Spinner sp = getOverlayView(ChatActivity.this)
                                            .findViewById(R.id.confirm_spinner);
                                    // Only a selection at position 1 is moved back to 0. Any other
                                    // position is left as it is.
                                    if (sp != null && sp.getSelectedItemPosition() == 1) {
                                        sp.setSelection(0, true);
                                    }
                                }
                            } else {
                                if(mChatViewPager != null) {
                                    mChatViewPager.setCurrentItem(0);
                                }
                            }
                            popup.dismiss();

                        }
                        @Override
                        public void onSecondaryAction(PopupWindowHandle popup) {
                            if (mChatViewPager != null) {
                                mChatViewPager.setCurrentItem(0);
                            }
                            popup.dismiss();
                        }
                    }).show();
        } catch (Exception ignored) {}
        // Each value is wrapped in a one-element array, passed in the order delete, full image,
        // thumbnail.
        smart.g(new int[]{delete},
                new String[]{fullImage},
                new String[]{thumb});
    }

    enum BottomAction {
        NONE,
        DELETE,
        SHARE,
        SEND
    }
}
