// Stand-in for Instabug's com.instabug.survey.announcements.ui.activity.AnnouncementActivity: the
// screen that hosts an announcement (intent extra "announcement") and its fragment, which can hide
// or show its content. Instabug is not served.
package com.instabug.survey.announcements.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.survey.R;

import announcements.AnnouncementData;

public class AnnouncementActivity extends AppCompatActivity {
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        content.setId(R.id.instabug_fragment_container);
        setContentView(content);
    }

    public AnnouncementData getAnnouncementData() {
        return (AnnouncementData) getIntent().getSerializableExtra("announcement");
    }

    public void updateVisibility(boolean visible) {
        if (content != null) {
            content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
