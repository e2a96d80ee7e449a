/*
 * Turns section type strings into numeric codes, and codes into Section instances bound to one
 * activity and container. getSectionCode and createSectionWithArguments must agree on the codes.
 * VIDEO gives 3 and a SmallVideoView, NOTIFICATION gives 5, UNSEEN_NOTIFICATION gives 23, and
 * content_bottom gives Integer.MAX_VALUE and a HealthWarningFragment.
 */
package com.brarera.iqos.sections;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.healthwarning.HealthWarningFragment;
import com.brarera.iqos.main.fragments.notification.NotificationView;
import com.brarera.iqos.main.fragments.notification.UnseenNotificationView;
import com.brarera.iqos.main.fragments.smallvideo.SmallVideoView;

public class SectionFactory {

    private final FragmentActivity activity;
    private final ViewGroup container;

    public SectionFactory(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Matching is case-sensitive; null or any other string gives -1.
     */
    public static int getSectionCode(String typeStringValue) {
        int type = -1;
        if (typeStringValue != null) {
            switch (typeStringValue) {
                case "content_bottom":
                    type = Integer.MAX_VALUE;
                    break;
                case "VIDEO":
                    type = 3;
                    break;
                case "NOTIFICATION":
                    type = 5;
                    break;
                case "UNSEEN_NOTIFICATION":
                    type = 23;
                    break;
            }
        }
        return type;
    }

    /**
     * Same as createSectionWithArguments with null arguments.
     */
    public Section createSection(int sectionBlockType) {
        return createSectionWithArguments(sectionBlockType, null);
    }

    public Section createSectionWithArguments(int sectionBlockType, Bundle args) {
        Section section;
        switch (sectionBlockType) {

            case 3:
                section = new SmallVideoView(activity, container, args);
                break;

            case Integer.MAX_VALUE:
                section = new HealthWarningFragment(activity, container, args);
                break;

            case 5:
                section = new NotificationView(activity, container, args);
                break;

            case 23:
                section = new UnseenNotificationView(activity, container, args);
                break;

            // Any unmatched code, including the -1 from an unknown type string, yields a
            // SectionNotFoundFragment rather than null.
            default:
                section = new SectionNotFoundFragment(activity, container, args);
                break;

        }
        return section;
    }
}
