/*
 * Creates one fragment from the intent's "section_link" and "config_section" through
 * FragmentFactory and places it in the holder. The fragment's popup-section config decides whether
 * that step joins the back stack.
 */
package com.brarera.iqos.main.activities;

import android.os.Bundle;

import com.newrelic.agent.android.NewRelic;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.navigation.FragmentFactory;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Map;

/**
 * Simple activity that shows one fragment.
 * Fragment has to be provided as needed.
 */
public class SimpleActivity extends BaseActivity {
    private static final String TAG = SimpleActivity.class.getSimpleName();

    /**
     * Back closes the activity directly, so the "HOME" back stack entry is never popped by Back.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName(TAG);
        setContentView(R.layout.simple_screen);

        // Skipped when a fragment is already in the holder, such as after recreation, so it is not
        // added twice.
        if (getSupportFragmentManager().findFragmentById(R.id.holder) == null) {
            String sectionLink = getIntent().getStringExtra("section_link");
            String configSection = getIntent().getStringExtra("config_section");

            BaseFragment fragment = FragmentFactory.createFragment(sectionLink, configSection);

            Map<String, Object> map = ConfigManager.getInstance()
                    .getPopupSection(fragment.getSectionName());

            // A missing section, a missing key or a non-Boolean value all take the back stack
            // branch.
            if (map != null && Boolean.TRUE.equals(map.get("no_screen_stack"))) {
                beginTransaction().replace(R.id.holder, fragment).commit();
            } else {
                beginTransaction().replace(R.id.holder, fragment).addToBackStack("HOME").commit();
            }
        }
    }
}
