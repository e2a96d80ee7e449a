/*
 * Marker sub-interface of ViewFactory that adds no methods; HardwareModeWidgetFactory implements
 * it.
 */
package com.brarera.iqos.helpers.config.screen.widget;

public interface ExtendedViewFactory extends ViewFactory {
}
