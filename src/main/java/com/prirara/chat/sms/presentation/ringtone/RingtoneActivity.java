/*
 * Shows a single-choice list of ringtones for a conversation or for the app, previews a tapped
 * entry and saves the chosen one through RingtonePresenter. onCreate reads the "is_chat" and
 * "th_id" extras, injects and attaches the presenter, asks it to load, and wraps the presenter's
 * own live list in an ArrayAdapter. Because of that shared list, presenter callbacks only need to
 * notify the adapter or check an item. A tap stores the index in the presenter, and Apply asks it
 * to save. The save's completion calls closeWithResult, which makes finish return RESULT_OK with a
 * "ringtone" extra; every other way out returns RESULT_CANCELED.
 */
package com.prirara.chat.sms.presentation.ringtone;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.utils.ColorUtils;

import butterknife.ButterKnife;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.Ringtone;

public class RingtoneActivity extends BaseSettingsActivity implements RingtoneView {
    private ArrayAdapter adapter;
    LinearLayout mApplyAllLyt;
    RingtonePresenter presenter;
    Button cancelButton;
    ListView mListView;
    LabeledSwitch mApplyAllSwitch;
    Button mApplyButton;

    Toolbar mToolbar;

    private ActivityInjector component;

    private boolean isChatThread;
    private String selectedRingtoneName;
    /**
     * The ringtone currently previewing, kept so the next tap or onDestroy can stop it; at most
     * one preview from this screen plays at a time.
     */
    private android.media.Ringtone previewRingtone;

    public static Intent createIntent(Context context) {
        return new Intent(context, RingtoneActivity.class);
    }

    /**
     * Entries with an empty name are ignored. The index is stored before the URI is parsed, so the
     * entry stays selected even when the preview fails. Any exception in parsing or playback is
     * printed and swallowed.
     */
    private void onRingtoneClicked(AdapterView parent, View view, int position, long id) {
        if (!TextUtils.isEmpty(((Ringtone) presenter.getRingtones().get(position)).getName())) {
            try {
                presenter.setSelectedIndex(position);
                Uri notification = Uri.parse(((Ringtone) presenter.getRingtones().get(position)).getUri());
                if (previewRingtone != null) {
                    previewRingtone.stop();
                }
                previewRingtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                previewRingtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Outside a chat thread applyAll is always true; inside one it is true only when the switch is
     * on.
     */
    private void onApplyClicked(View view) {
        presenter.applyRingtone(conversationId, (!isChatThread || mApplyAllSwitch.isOn()), isChatThread);
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void closeWithResult(String ringtoneName) {
        this.selectedRingtoneName = ringtoneName;
        finish();
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public ActivityInjector createPresenter() {
        return component;
    }

    /**
     * Cancel, back and the toolbar home button all reach this without a name set, so they return
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (selectedRingtoneName != null) {
            Intent intent = new Intent();
            intent.putExtra("ringtone", selectedRingtoneName);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void highlightItem(int index) {
        mListView.setItemChecked(index, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity_ringtones);
        ColorUtils.logEvent("RingtoneActivity", "onCreate");
        // Missing extras give false and -1, and false hides the apply-all row.
        isChatThread = getIntent().getBooleanExtra("is_chat", false);
        conversationId = getIntent().getLongExtra("th_id", -1);
        ButterKnife.bind(this);
        refreshToolbarBackground();
        component = ActivityInjector.Factory.create(
                getAppComponent(),
                new ActivityModule(this)
        );
        component.injectRingtoneActivity(this);
        // The view is attached before loadRingtones so callbacks fired during loading can reach
        // it. refreshList skips notifying while the adapter built below is still null, but that
        // adapter wraps the same list and so still sees those items.
        presenter.attachView(this);
        mApplyAllLyt.setVisibility(!isChatThread ? View.GONE : View.VISIBLE);
        setSupportActionBar(mToolbar);
        setToolbarTitleRes(R.string.ringtones_title);
        setTitle(R.string.ringtones_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        presenter.loadRingtones(conversationId, isChatThread);
        adapter = new ArrayAdapter<Ringtone>(this, android.R.layout.simple_list_item_single_choice, presenter.getRingtones());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onRingtoneClicked(parent, view, position, id));
        cancelButton.setOnClickListener(this::onCancelClicked);
        mApplyButton.setOnClickListener(this::onApplyClicked);
    }

    @Override
    protected void onDestroy() {
        if (previewRingtone != null) {
            previewRingtone.stop();
            previewRingtone = null;
        }
        presenter.detachView();
        super.onDestroy();
        ColorUtils.logEvent("RingtoneActivity", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
