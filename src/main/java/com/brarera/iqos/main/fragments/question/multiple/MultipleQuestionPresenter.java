/*
 * Drives a multiple-choice question screen. start reads the screen's popup section from
 * ConfigManager, fills the title and subtitle with the text of a new FeedbackForm, and fills the
 * list with that form's options. The form's selected array is the state shared between parts:
 * OptionAdapter reads it on each bind to pick each row's image and style, and onOptionClick flips
 * one entry and restyles the tapped row in place. The submit button finishes the current activity
 * and opens GlobalActivity. start expects the section to hold TITLE, SUBTITLE and LIST_ITEM maps.
 */
package com.brarera.iqos.main.fragments.question.multiple;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarera.iqos.feedback.FeedbackForm;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.activities.main.GlobalActivity;
import com.brarera.iqos.main.fragments.question.QuestionPresenter;
import com.brarera.iqos.main.fragments.question.QuestionScreen;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.store.PMIAPPM05578.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of multiple choice question
 */
class MultipleQuestionPresenter extends BasePresenter<QuestionScreen> implements QuestionPresenter {

    MultipleQuestionPresenter(QuestionScreen view) {
        super(view);
    }

    /**
     * The view argument is there only to fit the click listener. The current activity is finished
     * before GlobalActivity is started from it.
     */
    private void goToMain(View view) {
        Intent intent = new Intent(currentActivity(), GlobalActivity.class);
        currentActivity().finish();
        currentActivity().startActivity(intent);
    }

    /**
     * Picks the image and style for the state the row is about to enter, so both are read before
     * the flag flips. Example: a row at position 2 with selected[2] false gets active_left_image
     * and active_style, then selected[2] becomes true. The row view is restyled directly, and
     * because getView reads the same flag, a later rebind shows the same state. The circle image
     * is replaced only when ConfigManager resolves the key; otherwise the old image stays.
     */
    private static void onOptionClick(FeedbackForm popup, final Map<String, Map<String, Object>> map, final AdapterView l, View v, int position, long id) {
        String img = popup.getSelected()[position] ? (String) map.get("LIST_ITEM").get("left_image") : (String) map.get("LIST_ITEM").get("active_left_image");
        String style = popup.getSelected()[position] ? (String) map.get("LIST_ITEM").get("style") : (String) map.get("LIST_ITEM").get("active_style");

        popup.getSelected()[position] = !popup.getSelected()[position];
        if (ConfigManager.getInstance().getImage(img) != null) {
            ConfigManager.getInstance().setImageWithFallback((ImageView) v.findViewById(R.id.circle), img, true);
        }
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText(ConfigManager.getInstance().applyHtmlText((TextView) v.findViewById(R.id.text), style, popup.getOptions().get(position), true));
    }

    @Override
    public void start() {
        // Raw cast: the popup section is treated as a map from section names (TITLE, SUBTITLE,
        // LIST_ITEM) to attribute maps.
        Map<String, Map<String, Object>> map = (Map) ConfigManager.getInstance().getPopupSection(getView().getScreenName());

        ListView list = (ListView) getView().getView().findViewById(R.id.question_content);
        list.setScrollContainer(false);
        list.setClickable(false);
        TextView title = (TextView) getView().getView().findViewById(R.id.title);
        TextView subtitle = (TextView) getView().getView().findViewById(R.id.subtitle);
        FeedbackForm popup = new FeedbackForm();
        Map<String, Object> titleSection = map.get("TITLE");
        Map<String, Object> subtitleSection = map.get("SUBTITLE");
        // Writes the form's title and subtitle into the section maps under text, so
        // applyTextAndImage shows them with that section's configured styling.
        titleSection.put("text", popup.getTitle());
        subtitleSection.put("text", popup.getSubtitle());
        ConfigManager.getInstance().applyTextAndImage(title, titleSection);
        getView().getView().findViewById(R.id.submit).setOnClickListener(this::goToMain);
        ConfigManager.getInstance().applyTextAndImage(subtitle, subtitleSection);
        // Density is truncated to an int, so 2.75 becomes 2 and gives 20 pixels of edge padding in
        // the adapter. A density below 1 gives 0.
        int scale = (int) currentActivity().getResources().getDisplayMetrics().density;
        OptionAdapter adapter = new OptionAdapter(currentActivity(), (String) map.get("LIST_ITEM").get("style"), (String) map.get("LIST_ITEM").get("left_image"), popup.getOptions(), scale);
        // These fields are set before setAdapter, since getView reads popup and the active values
        // as soon as the list binds rows.
        adapter.popup = popup;
        adapter.activeStyle = (String) map.get("LIST_ITEM").get("active_style");
        adapter.activeLeftImage = (String) map.get("LIST_ITEM").get("active_left_image");
        list.setAdapter(adapter);
        list.setOnItemClickListener((l, v, position, id) -> {
            onOptionClick(popup, map, l, v, position, id);
        });
    }

    private class OptionAdapter extends ArrayAdapter<String> {

        List<String> items;
        int padding;
        String style;
        String leftImage;
        FeedbackForm popup;
        String activeStyle;
        String activeLeftImage;

        /**
         * text_item is passed to the superclass, but getView inflates its own rows and getCount
         * uses items, so the superclass's own list stays empty.
         */
        OptionAdapter(Context context, String style, String leftImage, List<String> items, int scale) {
            super(context, R.layout.text_item);
            this.style = style;
            this.padding = scale;
            this.items = items;
            this.leftImage = leftImage;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // The circle image and style follow the row's current selected flag on every bind.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.selectable_text_item, null);
            }
            boolean selected = popup.getSelected()[position];
            String rowImage = selected ? activeLeftImage : leftImage;
            if (ConfigManager.getInstance().getImage(rowImage) != null) {
                ConfigManager.getInstance().setImageWithFallback((ImageView) v.findViewById(R.id.circle), rowImage, true);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("text", items.get(position));
            params.put("style", selected ? activeStyle : style);
            TextView text = (TextView) v.findViewById(R.id.text);
            ConfigManager.getInstance().applyTextViewStyle(text, params);
            // Only the first row gets top padding and only the last row gets bottom padding, ten
            // times the scale. A single-row list takes the first branch. The final else resets
            // recycled rows so they do not keep padding from another position.
            if (position == 0)
                v.setPadding(0, padding * 10, 0, 0);
            else if (position == getCount() - 1)
                v.setPadding(0, 0, 0, padding * 10);
            else
                v.setPadding(0, 0, 0, 0);
            return v;
        }
    }
}
