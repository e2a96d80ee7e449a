/*
 * Collects the attribute id arrays that the configurable views pass when reading their XML
 * attributes, one array per view type. A view reads each attribute at that attribute's position in
 * its array. ConfigurableButton is the only set taken from the generated styleable; the others are
 * written out here.
 */
package com.brarera.iqos.resources;

import com.brarera.store.PMIAPPM05578.R;

/**
 * The attribute sets the configurable views read. The views switch on the index into each set,
 * so each set lists its attributes in the order public.xml pins their ids (ascending).
 */
public final class ConfigurableStyleables {

    /**
     * Private because the class only holds constants.
     */
    private ConfigurableStyleables() {
    }

    /**
     * Reuses the generated array, so its order comes from the build rather than from this file.
     */
    public static final int[] ConfigurableButton = R.styleable.ConfigurableButton;

    public static final int[] ConfigurableEditText = {
            R.attr.controlId, R.attr.lazyLoad, R.attr.ninePatch, R.attr.section, R.attr.synchronous,
            R.attr.textUpperCase};

    /**
     * reverseGradient comes first here. In this set controlId is therefore at index 1, not at
     * index 0 as in the other sets, and code reading index 0 gets reverseGradient.
     */
    public static final int[] ConfigurableImageView = {
            R.attr.reverseGradient, R.attr.controlId, R.attr.lazyLoad, R.attr.ninePatch,
            R.attr.applyToParent, R.attr.section, R.attr.synchronous};

    public static final int[] ConfigurableLinearLayout = {
            R.attr.controlId, R.attr.deferUpdate, R.attr.lazyLoad, R.attr.section, R.attr.synchronous};

    public static final int[] ConfigurableListView = {
            R.attr.controlId, R.attr.footerLayout, R.attr.listFixedHeight, R.attr.manualBinding,
            R.attr.section};

    public static final int[] ConfigurableRelativeLayout = {
            R.attr.controlId, R.attr.deferUpdate, R.attr.section, R.attr.synchronous};

    public static final int[] ConfigurableTextView = {
            R.attr.controlId, R.attr.deferUpdate, R.attr.section};

    public static final int[] ConfigurableViewWithState = {
            R.attr.controlId, R.attr.deferUpdate, R.attr.lazyLoad, R.attr.section, R.attr.synchronous};

    public static final int[] SwitchWithTitle = {
            R.attr.descriptionControlId, R.attr.section, R.attr.titleControlId};

    /**
     * The order is not alphabetical; it follows the ascending ids. A view reading this set finds
     * alignRight at index 0 and offsetY at index 12, so inserting an entry shifts every later
     * index.
     */
    public static final int[] ParallaxImageView = {
            R.attr.alignRight, R.attr.alignLeft, R.attr.scaleHeight, R.attr.extraHeight,
            R.attr.scaleToFit, R.attr.marginX, R.attr.parallaxFixedHeight, R.attr.parallaxUnused7,
            R.attr.clampBottom, R.attr.clampTop, R.attr.parallaxRatio, R.attr.speedFactors,
            R.attr.offsetY};

    public static final int[] HealthWarning = {R.attr.hwMode};

    public static final int[] Fragment = {R.attr.controlId, R.attr.reversed, R.attr.section};

    public static final int[] HeadlineView = {
            R.attr.controlId, R.attr.justified, R.attr.ninePatch, R.attr.horizontalPadding,
            R.attr.paddingOffset, R.attr.section, R.attr.bottomMargin, R.attr.topMargin};

    public static final int[] Accordion = {R.attr.controlId, R.attr.deferUpdate, R.attr.section};
}
