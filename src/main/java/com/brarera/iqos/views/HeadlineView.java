/*
 * A frame that fills itself from the headline_view layout and from control data that ConfigManager
 * looks up by this view's control id and section. The attribute-taking constructors read
 * attributes once; loadContent then inflates, binds the data or, in justified mode, styles three
 * text views with it, and finally sets separator gravity and padding, which need the inflated
 * views. In normal mode a missing control hides the view. setSection re-runs the whole load, and
 * the context-only constructor reads and loads nothing.
 */
package com.brarera.iqos.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdefen.support.configurable.contracts.ConfigurableElement;
import com.obdefen.support.configurable.contracts.NinePatchProvider;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.resources.ConfigurableStyleables;
import com.brarera.store.PMIAPPM05578.R;

import java.util.HashMap;
import java.util.Map;

public class HeadlineView extends FrameLayout implements ConfigurableElement, NinePatchProvider {
    private String controlId;
    private String section;
    private float paddingOffset;
    /**
     * These three spacing fields use -1 to mean not set, keeping the values from the layout.
     */
    private int horizontalPadding = -1;
    private int bottomMargin = -1;
    private int topMargin = -1;
    private boolean justified;
    private boolean reversed = false;
    private int[] ninePatchData;

    public HeadlineView(Context context) {
        super(context);
    }

    public HeadlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            loadContent();
        }
    }

    public HeadlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            loadContent();
        }
    }

    private void applyPadding() {
        //Apply padding to background
        View background = findViewById(R.id.headlineFrame);

        int top = background.getPaddingTop();
        int left = background.getPaddingLeft();
        int right = background.getPaddingRight();
        int bottom = background.getPaddingBottom();

        if (horizontalPadding != -1) {
            // With horizontalPadding 16 and paddingOffset 4.5, all sides become 16 and top becomes
            // 20, as the int cast drops the fraction.
            top = (int)(horizontalPadding + paddingOffset);
            left = horizontalPadding;
            right = horizontalPadding;
            bottom = horizontalPadding;
        } else {
            // The compound assignment adds the float offset and truncates: a top of 10 with an
            // offset of 2.7 becomes 12.
            top += paddingOffset;
        }

        background.setPadding(left, top, right, bottom);

        //Apply custom top and bottom margins to separator
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) getSeparatorView().getLayoutParams();
        // Each margin is written into the separator's existing LinearLayout params, so its parent
        // must be a LinearLayout; the second call keeps the top margin just set.
        if (topMargin != -1)
            separatorParams.setMargins(separatorParams.leftMargin, topMargin, separatorParams.rightMargin, separatorParams.bottomMargin);
        if (bottomMargin != -1)
            separatorParams.setMargins(separatorParams.leftMargin, separatorParams.topMargin, separatorParams.rightMargin, bottomMargin);
    }

    private View getSeparatorView() {
        return findViewById(R.id.separator);
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ConfigurableStyleables.HeadlineView);
        int attrCount = a.getIndexCount();

        for (int i = 0; i < attrCount; ++i) {
            int attr = a.getIndex(i);

            // Case numbers are positions in ConfigurableStyleables.HeadlineView, not the order
            // written here; only attributes present in the XML are visited, so unset ones keep
            // their field defaults.
            switch (attr) {
                case 0:
                    controlId = a.getString(attr);
                    break;
                case 2:
                    int ninePatchResource = a.getResourceId(attr, 0);
                    // A resource id of 0 means no nine-patch was given, so ninePatchData stays
                    // null.
                    if (ninePatchResource != 0)
                        ninePatchData = getResources().getIntArray(ninePatchResource);
                    break;
                case 4:
                    paddingOffset = a.getDimension(attr, 0);
                    break;
                case 5:
                    section = a.getString(attr);
                    break;
                case 3:
                    horizontalPadding = (int) a.getDimension(attr, -1);
                    break;
                case 1:
                    justified = a.getBoolean(attr, false);
                    break;
                case 7:
                    topMargin = (int) a.getDimension(attr, -1);
                    break;
                case 6:
                    bottomMargin = (int) a.getDimension(attr, -1);
                    break;
                default: {}
            }
        }
        a.recycle();
    }

    public void bindData(Map data, boolean translated) {
        ConfigManager.getInstance().applyHeadlineStyle(this, data, translated);
    }

    public void loadContent() {
        // Every call replaces the frame's content with a fresh copy of the layout.
        removeAllViews();
        inflate(getContext(), getLayoutId(), this);
        // The control is looked up with the same controlId and section that getConfigParams
        // exposes, and the result may be null.
        Map controlData = ConfigManager.getInstance().getControlMap(getConfigParams());

        // In normal mode a missing control is reported and the view hidden, skipping the separator
        // and padding steps; justified mode passes the data on even when it is null.
        if (!justified) {
            if (controlData == null) {
                DebugLogger.reportMissingControl(section, controlId);
                setVisibility(View.GONE);
                return;
            } else
                bindData(controlData, true);
        } else
            setUpJustification(controlData);

        // Restores visibility that an earlier failed load may have set to GONE, for example before
        // setSection supplied a section that resolves.
        setVisibility(View.VISIBLE);
        updateSeparator();
        applyPadding();
    }

    public void updateSeparator() {
        View separator = getSeparatorView();
        ConfigManager config = ConfigManager.getInstance();
        // This only ever switches the separator's parent to right gravity; the fresh inflation in
        // loadContent is what resets it for a section that is not reversed.
        if (getSection() != null && config.isReversedSection(getSection())) {
            LinearLayout parentLayout = (LinearLayout) separator.getParent();
            config.setGravity(parentLayout, "right");
        }
    }

    /**
     * An override may return another layout, which must contain headlineFrame and separator and,
     * for justified mode, headlineText, headlineContent and headlineAdditionalText.
     */
    protected int getLayoutId() {
        return R.layout.headline_view;
    }

    @Override
    public int[] getNinePatchData() {
        return ninePatchData;
    }

    @Override
    public HashMap<String, String> getConfigParams() {
        HashMap<String, String> params = new HashMap<>();

        params.put("controlId", controlId);
        params.put("section", section);

        return params;
    }

    @Override
    public String getSection() {
        return section;
    }

    /**
     * A null argument leaves the stored flag unchanged.
     */
    @Override
    public void setReversed(Boolean reversed) {
        if (reversed != null)
            this.reversed = reversed;
    }

    @Override
    public void setSection(String section) {
        // Assigning a section triggers a full reload, so the view may be hidden or shown again
        // according to the new lookup.
        this.section = section;
        loadContent();
    }

    public void setUpJustification(Map controlMap) {
        TextView placeHolderView = (TextView) findViewById(R.id.headlineText);
        TextView  headlineContentView = (TextView) findViewById(R.id.headlineContent);
        TextView punctuationView = (TextView) findViewById(R.id.headlineAdditionalText);
        ConfigManager.getInstance().applyTextStyles(controlMap, headlineContentView, placeHolderView, punctuationView);
    }

    /**
     * Sets right gravity on the separator's parent when the given control map is marked reversed,
     * whereas updateSeparator asks about the section instead.
     */
    public void setUpRevert(Map controlMap) {
        View separator = getSeparatorView();
        ConfigManager config = ConfigManager.getInstance();
        if (config.isReversed(controlMap)) {
            LinearLayout parentLayout = (LinearLayout) separator.getParent();
            config.setGravity(parentLayout, "right");
        }
    }
}
