/*
 * Builds Android form views from configuration maps. createView reads the map's "type", inflates
 * or constructs the matching widget and styles it through the ConfigManager singleton. It then
 * gives every view the same padding, LinearLayout params and a fresh generated id. Editable
 * inputs, dates and combos go through attachProfileRules, which writes readonly, mandatory and
 * validation_regexp from the PROFILE section back into the same map. Date and combo fields open a
 * DatePickerDialog or an AlertDialog list on click and write the choice back into the field.
 * Password fields are kept in a static list that callers read with getEditTexts and reset with
 * clearEditTexts.
 */
package com.brarera.iqos.main.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdefen.support.configurable.contracts.ConfigurableValue;
import com.obdefen.support.configurable.contracts.StyledTextTarget;
import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableEditText;
import com.obdefen.support.configurable.views.ConfigurableListView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.IdGenerator;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.model.LayoutConfig;
import com.brarera.iqos.views.TintableWidget;
import com.brarera.store.PMIAPPM05578.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.brarera.iqos.helpers.config.ObjectUtils.castTo;
import static com.brarera.iqos.helpers.config.ObjectUtils.toMapList;

public class FormFactory {

    /**
     * Shared by every form built in the process. Only "secure_input" fields are added, and they
     * stay until clearEditTexts is called, so building a second form without clearing also keeps
     * the first form's fields here.
     */
    private static List<ConfigurableEditText> editTexts = new ArrayList<>();

    /**
     * Converts density-independent pixels to pixels for the current screen and truncates toward
     * zero. For example, 8 dp at density 2.0 gives 16, and 3 dp at density 1.5 gives 4.5, returned
     * as 4.
     */
    public static int dpToPx(Resources resources, int dp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Builds a top-level view that fills the parent's width.
     */
    public static View createView(Context $context, Map<String, Object> $map) {
        return createView($context, $map, true);
    }

    /**
     * Returns null when "type" is missing or not recognised, and rows skip such nulls. Views that
     * are not full width start at width 0, so their weight alone decides how much of a horizontal
     * row they take.
     */
    public static View createView(Context $context, Map<String, Object> $map, boolean fullWidth) {
        View $view = null;
        int width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Stays 1 for row children that give no "weight", so such children split a row equally.
        int layoutWeight = 1;
        // weight used for full width views without an explicit "weight"
        int defaultWeight = 0;
        // A missing or non-String type becomes "", because a switch on a null String throws
        // NullPointerException.
        String type = castTo($map.get("type"), String.class);
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "space": {
                $view = new View($context);
                // A spacer is 1 by 1 px. Unlike other full-width views, it keeps weight 1 when no
                // weight is given, so it takes up leftover space.
                width = height = defaultWeight = 1;
                break;
            }
            case "text": {
                $view = new ConfigurableTextView($context);
                // setupTextView gets a shallow copy, so entries it puts into the map are not
                // written into $map.
                Map copy = new HashMap($map);
                ConfigManager.getInstance().setupTextView((TextView) $view, copy);
                break;
            }
            case "image": {
                $view = View.inflate($context, R.layout.factory_image, null);
                ConfigManager.getInstance().setupImageView((ImageView) $view, $map, true);
                ((ImageView) $view).setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            }
            case "input": {
                View editText = View.inflate($context, R.layout.factory_edit_text, null);
                $view = editText;
                // The profile rules are checked only when "error_text" is present, since && skips
                // attachProfileRules otherwise. An input without error text therefore gets no
                // readonly or mandatory flags from PROFILE. Only editable fields are wrapped; the
                // wrapper's hint is turned off and the field gets 3 px of bottom padding.
                if ($map.containsKey("error_text") && attachProfileRules($map)) {
                    editText.setPadding(0, 0, 0, 3);
                    $view = new TextInputLayout($context);
                    ((TextInputLayout) $view).addView(editText);
                    ((ConfigurableEditText) editText).updateInputLayout();
                    ((TextInputLayout) $view).setHintEnabled(false);
                }
                ((ConfigurableEditText) editText).setMap($map);
                break;

            }

            // Masked password entry without suggestions. The field is recorded in the shared
            // editTexts list whether or not it is wrapped.
            case "secure_input": {
                View editText = View.inflate($context, R.layout.factory_edit_text, null);
                ConfigurableEditText secureText = (ConfigurableEditText) editText;
                secureText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                secureText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editTexts.add(secureText);
                // Unlike "input", wrapping here depends on "error_text" alone, and no profile
                // rules are applied.
                if ($map.containsKey("error_text")) {
                    $view = new TintableWidget($context);
                    ((TextInputLayout) $view).addView(editText);
                    secureText.updateInputLayout();
                } else {
                    $view = editText;
                }
                secureText.setMap($map);
                break;
            }

            // Inflates a different layout from "input" and, like "secure_input", wraps on
            // "error_text" alone without profile rules.
            case "big_input": {
                View editText = View.inflate($context, R.layout.factory_big_input, null);
                $view = editText;
                if ($map.containsKey("error_text")) {
                    $view = new TintableWidget($context);
                    ((TextInputLayout) $view).addView(editText);
                    ((ConfigurableEditText) editText).updateInputLayout();

                }
                ((ConfigurableEditText) editText).setMap($map);
                break;
            }
            case "button": {
                $view = View.inflate($context, R.layout.factory_button, null);
                ConfigManager.getInstance().setupButton((Button) $view, $map, true);
                break;
            }
            // The field always receives its map, but it opens the date dialog on click only when
            // PROFILE marks its key editable.
            case "date": {
                $view = View.inflate($context, R.layout.factory_date_picker, null);
                ((ConfigurableButton) $view).setMap($map);
                if (attachProfileRules($map)) {
                    attachDatePicker((TextView) $view);
                }
                break;
            }
            // Uses the same layout as "date", but a click opens a list of options instead, again
            // only for editable profile keys.
            case "combo": {
                View button = View.inflate($context, R.layout.factory_date_picker, null);
                $view = button;
                if ($map.containsKey("error_text")) {
                    $view = new TintableWidget($context);
                    ((TextInputLayout) $view).addView(button);
                    ((ConfigurableButton) button).attachErrorLayout();
                }
                ((ConfigurableButton) button).setMap($map);
                if (attachProfileRules($map)) {
                    attachOptionsPicker((TextView) button, $map);
                }
                break;
            }
            // Each child is built with fullWidth false and followed by a gap one horizontal
            // activity margin wide and 10 px high. The trailing gap is removed after the loop, so
            // n views give 2n-1 children.
            case "horizontal_layout": {
                $view = new LinearLayout($context);
                List<Map<String, Object>> maps = toMapList($map.get("items"));
                for (Map<String, Object> item : maps) {
                    View child = createView($context, item, false);
                    if (child != null) {
                        ((LinearLayout) $view).addView(child);
                        View horizontalGap = new View($context);
                        horizontalGap.setLayoutParams(new LinearLayout.LayoutParams(((int) $context.getResources().getDimension(R.dimen.activity_horizontal_margin)), 10));
                        ((LinearLayout) $view).addView(horizontalGap);
                    }
                }
                // Guarded so an empty row never calls removeViewAt(-1). With three items the row
                // holds 5 children, and the focus loop runs (5+1)/2-1 = 2 times, linking child 0
                // to 2 and child 2 to 4. The ids it reads were set by the recursive createView
                // calls.
                if (((LinearLayout) $view).getChildCount() > 0) {
                    ((LinearLayout) $view).removeViewAt(((LinearLayout) $view).getChildCount() - 1);
                }
                // children alternate between views and gaps; chain focus from each view to the next one
                for (int i = 0; i < (((LinearLayout) $view).getChildCount() + 1) / 2 - 1; i++) {
                    ((LinearLayout) $view).getChildAt(i * 2).setNextFocusForwardId(((LinearLayout) $view).getChildAt(i * 2 + 2).getId());
                    ((LinearLayout) $view).getChildAt(i * 2).setNextFocusRightId(((LinearLayout) $view).getChildAt(i * 2 + 2).getId());
                    ((LinearLayout) $view).getChildAt(i * 2).setNextFocusDownId(((LinearLayout) $view).getChildAt(i * 2 + 2).getId());
                }
                break;
            }
        }
        // Finishing steps for every built view, the row container included.
        if ($view != null) {
            // An explicit weight is truncated to int, so 1.5 becomes 1 and 0.5 becomes 0.
            Double weight = castTo($map.get("weight"), Double.class);
            if (weight != null) {
                layoutWeight = weight.intValue();
            } else if (fullWidth) {
                layoutWeight = defaultWeight;
            }

            // Padding comes from the named layout model in dp, converted to px, with any missing
            // side as 0.
            String model = castTo($map.get("model"), String.class);
            LayoutConfig lc = null;
            if (model != null && (lc = ConfigManager.getInstance().getLayoutModel(model)) != null) {
                $view.setPadding(
                        dpToPx($context.getResources(), (int) (lc.getPaddingLeft() == null ? 0 : lc.getPaddingLeft())),
                        dpToPx($context.getResources(), (int) (lc.getPaddingTop() == null ? 0 : lc.getPaddingTop())),
                        dpToPx($context.getResources(), (int) (lc.getPaddingRight() == null ? 0 : lc.getPaddingRight())),
                        dpToPx($context.getResources(), (int) (lc.getPaddingBottom() == null ? 0 : lc.getPaddingBottom())));
            } else {
                // With no model, or an unknown one, padding is set to zero on all sides,
                // overriding any padding from the inflated layout.
                $view.setPadding(0, 0, 0, 0);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, layoutWeight);
            params.setMargins(0, 0, 0, 0);
            // Row children line up along the bottom edge, while full-width views align to the
            // start.
            params.gravity = fullWidth ? Gravity.START : Gravity.BOTTOM;
            $view.setLayoutParams(params);
            $view.invalidate();
            // The row focus chaining above relies on each child having a distinct id from here.
            $view.setId(IdGenerator.nextId());

        }

        return $view;
    }

    /**
     * Empties the shared password-field list in place, so a list already obtained from
     * getEditTexts also becomes empty.
     */
    public static void clearEditTexts() {
        editTexts.clear();
    }

    /**
     * Dismisses the dialog before updating the field. The clicked row's text becomes both the
     * displayed text and, for ConfigurableValue fields, the stored value.
     */
    private static void onOptionSelected(AlertDialog dialog, TextView $view, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        CharSequence text = ((TextView) view).getText();
        if ($view instanceof StyledTextTarget) {
            if (text != null) {
                // StyledTextTarget receives a plain String, which drops any spans the row text
                // carried.
                text = text.toString();
            }
            ((StyledTextTarget) $view).setTextSaveStyle(text);
        } else {
            $view.setText(text);
        }
        if ($view instanceof ConfigurableValue) {
            ((ConfigurableValue) $view).setValue(text);
        }
    }

    /**
     * One Calendar per field, starting at the current date, is captured by both lambdas, so a
     * reopened dialog starts on the last date picked.
     */
    private static void attachDatePicker(TextView $view) {
        final Calendar calendar_view = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = (datePicker, year, monthOfYear, dayOfMonth) -> onDateSet(calendar_view, $view, datePicker, year, monthOfYear, dayOfMonth);

        $view.setOnClickListener(v -> showDatePicker($view, date, calendar_view, v));
    }

    private static void showDatePicker(TextView $view, DatePickerDialog.OnDateSetListener date, Calendar calendar_view, View v) {
        // A new dialog is built on every click.
        DatePickerDialog dialog = new DatePickerDialog($view.getContext(), date, calendar_view.get(Calendar.YEAR),
                calendar_view.get(Calendar.MONTH),
                calendar_view.get(Calendar.DAY_OF_MONTH));
        // Future dates cannot be picked, so today is the latest selectable day.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private static void updateDateText(TextView $view, Calendar calendar_view) {
        // Buttons store the Date as their value. Other text views show it as zero-padded
        // month/day/year in the US locale.
        if ($view instanceof ConfigurableButton) {
            ((ConfigurableButton) $view).setValue(calendar_view.getTime());
        } else {
            String dateFormat = "MM/dd/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            $view.setText(sdf.format(calendar_view.getTime()));
        }
    }

    private static void attachOptionsPicker(TextView $view, Map map) {
        $view.setOnClickListener(v -> showOptionsDialog($view, map, v));
    }

    /**
     * The list takes the field's "style" and row colours from "color_items". Options come from the
     * list named by "consumer_profile_options", and entries whose "text" is missing or not a
     * String are left out.
     */
    private static void showOptionsDialog(TextView $view, Map map, View v) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder($view.getContext());
        ConfigurableListView config = new ConfigurableListView($view.getContext());
        ConfigManager.getInstance().applyListStyle(config, (Map) map.get("color_items"));
        // One map is reused for every row: "style" stays fixed, and "text" is overwritten with the
        // current item before each styling call.
        final Map mapToPass = new HashMap<>();
        mapToPass.put("style", map.get("style"));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>($view.getContext(), R.layout.factory_text) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflates a row only when there is none to recycle. Recycled rows are
                    // restyled with the new item.
                    convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.factory_text, parent, false);
                }
                ConfigurableTextView text = (ConfigurableTextView) convertView;
                mapToPass.put("text", getItem(position));
                ConfigManager.getInstance().styleTextView((TextView) text, mapToPass);
                // Gives each option 30 px of padding above and below.
                convertView.setPadding(0, 30, 0, 30);
                convertView.setVisibility(View.VISIBLE);
                return convertView;
            }
        };

        List<Map> options = ConfigManager.getInstance().getOptions((String) map.get("consumer_profile_options"));
        for (Map o : options) {
            String text = castTo(o.get("text"), String.class);
            if (text != null) {
                arrayAdapter.add(text);
            }
        }
        config.setAdapter(arrayAdapter);
        builder.setView(config);
        AlertDialog customDialog = builder.show();
        // The click listener is attached after show() because it needs the created dialog in order
        // to dismiss it.
        config.setOnItemClickListener((parent, view, position, id) -> onOptionSelected(customDialog, $view, parent, view, position, id));
    }

    private static void onDateSet(Calendar calendar_view, TextView $view, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
        calendar_view.set(Calendar.YEAR, year);
        calendar_view.set(Calendar.MONTH, monthOfYear);
        calendar_view.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateDateText($view, calendar_view);
    }

    /**
     * Writes the PROFILE rules for the field's "key" into the map itself and returns whether the
     * field is editable. Only a Map entry whose "editable" is Boolean.TRUE counts. A missing key,
     * a non-Map entry, or "editable" given as the string "true" all leave the field readonly and
     * not mandatory.
     */
    private static boolean attachProfileRules(Map map) {
        if (map.containsKey("key")) {
            Object obj = ConfigManager.getInstance().getSectionValue("PROFILE", (String) map.get("key"));
            if (obj instanceof Map) {
                Map obj_map = (Map) obj;
                if (Boolean.TRUE.equals(obj_map.get("editable"))) {
                    map.put("readonly", false);
                    if (obj_map.containsKey("validation_regexp")) {
                        // The regular expression is stored as its toString() form.
                        map.put("validation_regexp", obj_map.get("validation_regexp").toString());
                    }

                    // "mandatory" is copied as given, with no type check, and defaults to false
                    // when absent.
                    if (obj_map.containsKey("mandatory")) {
                        map.put("mandatory", obj_map.get("mandatory"));
                    } else {
                        map.put("mandatory", false);
                    }
                    return true;
                }
            }
        }
        map.put("readonly", true);
        map.put("mandatory", false);
        return false;
    }

    /**
     * Returns the shared list itself, not a copy, so callers see later additions and clears.
     */
    public static List<ConfigurableEditText> getEditTexts() {
        return editTexts;
    }
}
