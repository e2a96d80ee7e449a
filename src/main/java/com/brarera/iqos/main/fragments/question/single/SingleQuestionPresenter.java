/*
 * Drives a single-choice question screen. start loads the screen's popup section from
 * ConfigManager, shows a new FeedbackForm's title, subtitle and options, and wires a row click.
 * onChoiceClick accepts one tap: it removes the list's click listener, highlights the tapped row
 * with the LIST_ITEM active image and style, and starts a thread. That thread waits one second and
 * then posts goToMain to the UI thread, which finishes the activity and opens GlobalActivity.
 */
package com.brarera.iqos.main.fragments.question.single;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarera.iqos.feedback.FeedbackForm;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.question.QuestionPresenter;
import com.brarera.iqos.main.fragments.question.QuestionScreen;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.store.PMIAPPM05578.R;

import java.util.List;
import java.util.Map;

/**
 * Presenter of single question
 */
class SingleQuestionPresenter extends BasePresenter<QuestionScreen> implements QuestionPresenter {
    private static final String logTag = "b";

    SingleQuestionPresenter(QuestionScreen view) {
        super(view);
    }

    private void onChoiceClick(final ListView list, final Map<String, Map<String, Object>> map, AdapterView l, View v, int position, long id) {
        // Cleared first, so further taps during the one-second wait select nothing else.
        list.setOnItemClickListener(null);
        String imgKey = (String) map.get("LIST_ITEM").get("active_image");
        String styleKey = (String) map.get("LIST_ITEM").get("active_style");
        // The background is replaced only when the active_image key resolves to an image.
        String img = ConfigManager.getInstance().getImage(imgKey);
        if (img != null) {
            ConfigManager.getInstance().setBackgroundImage(v, img, true);
        }
        // Rows are bare TextViews, since getView inflates text_item and casts it the same way.
        TextView textView = (TextView) v;
        textView.setText(ConfigManager.getInstance().applyHtmlText(textView, styleKey, textView.getText().toString(), true));
        new Thread(this::delayThenExit).start();
    }

    private void goToMain() {
        Intent intent = new Intent(currentActivity(), GlobalActivity.class);
        currentActivity().finish();
        currentActivity().startActivity(intent);
    }

    /**
     * Runs on its own thread so the one-second sleep does not hold up the UI thread. The activity
     * change is posted back with runOnUiThread so it happens on the UI thread.
     */
    private void delayThenExit() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        currentActivity().runOnUiThread(this::goToMain);
    }

    @Override
    public void start() {
        Map<String, Map<String, Object>> map = (Map) ConfigManager.getInstance().getPopupSection(getView().getScreenName());

        ListView list = (ListView) getView().getView().findViewById(R.id.question_content);
        list.setScrollContainer(false);
        list.setClickable(false);
        TextView title = (TextView) getView().getView().findViewById(R.id.title);
        TextView subtitle = (TextView) getView().getView().findViewById(R.id.subtitle);
        FeedbackForm popup = new FeedbackForm();
        Map<String, Object> titleSection = map.get("TITLE");
        Map<String, Object> subtitleSection = map.get("SUBTITLE");
        titleSection.put("text", popup.getTitle());
        subtitleSection.put("text", popup.getSubtitle());
        ConfigManager.getInstance().applyTextAndImage(title, titleSection);
        ConfigManager.getInstance().applyTextAndImage(subtitle, subtitleSection);
        list.setAdapter(new ChoiceAdapter(currentActivity(), (String) map.get("LIST_ITEM").get("style"), (String) map.get("LIST_ITEM").get("image"), popup.getOptions()));
        list.setOnItemClickListener((l, v, position, id) -> onChoiceClick(list, map, l, v, position, id));
    }

    private class ChoiceAdapter extends ArrayAdapter<String> {

        List<String> items;
        String image;
        String style;

        ChoiceAdapter(Context context, String style, String image, List<String> items) {
            super(context, R.layout.text_item);
            this.style = style;
            this.items = items;
            this.image = image;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // The background image is set only when a row view is first inflated. Reused views
            // keep theirs, and only the text is rebound for the new position.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.text_item, null);
                String img = ConfigManager.getInstance().getImage(image);
                if (img != null) {
                    ConfigManager.getInstance().setBackgroundImage(v, img, true);
                }
            }
            TextView text = (TextView) v;
            text.setText(ConfigManager.getInstance().applyHtmlText(text, style, items.get(position), true));
            return v;
        }
    }
}
