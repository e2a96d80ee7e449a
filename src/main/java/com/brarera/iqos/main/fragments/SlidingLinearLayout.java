/*
 * A LinearLayout placed vertically by a fraction of its own height, which is stored and handed
 * back by the configurable getter and setter. The stored fraction starts at 1000 until it is first
 * set.
 */
package com.brarera.iqos.main.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout
{

	private static final String CLASS_NAME = SlidingLinearLayout.class.getName();

	private float translationY = 1000f;

	public SlidingLinearLayout(Context context)
	{
		this(context, null);
	}

	public SlidingLinearLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public float getConfigurableTranslationY()
	{
		return translationY;
	}

	/**
	 * Moves the layout vertically by the given fraction of its own height.
	 */
	public void setConfigurableTranslationY(float translationY)
	{
		this.translationY = translationY;
		final int height;
		height = getHeight();
		// Before layout the height is 0, so the view is placed at y 0. For example, height 400
		// with fraction 0.5 gives y 200.
		setY(height > 0 ? height * translationY : 0f);
	}
}
