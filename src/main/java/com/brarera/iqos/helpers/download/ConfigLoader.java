/*
 * Runs a one-off configuration refresh for a chosen set of content types, built on UpdateManager's
 * step queue. The types given at construction are kept in order. createQueue is the override that
 * turns each type into its download steps through tasksFor. Types without a step add nothing, and
 * startPeriodicUpdates is left empty, so this loader schedules no repeated work of its own.
 * refresh and startRetry both call the inherited start with false, startRetry with no callback.
 */
package com.brarera.iqos.helpers.download;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConfigLoader extends UpdateManager {

    private final ContentWhiteList defaultSource = new ContentWhiteList() {
        @Override
        protected void loadWhiteList() {
            //nothing to do with it
        }
    };


    /**
     * Maps a content type to its download step as a one-element list, or to null when there is
     * nothing to download. PACKAGE, CONSUMER_PROFILE and any type not listed give null. The steps
     * are method references to inherited methods that match ConfigStep.run.
     */
    private final List<ConfigStep> tasksFor(ContentWhiteList.ContentType type) {
        ConfigStep task;
        switch (type) {
            case PACKAGE:
                task = null;
                break;
            case TERMS_AND_CONDS:
                task = this::downloadTermsAndConditions;
                break;
            case ONLINE_CONFIG:
                task = this::downloadUtilityPackage;
                break;
            case ONLINE_META_CONFIG:
                task = this::downloadMetaConfig;
                break;
            case CONSUMER_PROFILE:
                task = null;
                break;
            default:
                return null;
        }
        return task != null ? Collections.singletonList(task) : null;
    }

    private final List<ContentWhiteList.ContentType> configTypes;

    public ConfigLoader(Context context,
                        List<ContentWhiteList.ContentType> configTypes) {
        super();
        // Keeping the application context instead of the one passed in avoids holding an activity
        // alive for as long as the loader lives.
        this.context = context.getApplicationContext();
        this.configTypes = configTypes;
    }


    /**
     * Arrays.asList wraps the varargs array, so the list is fixed-size and keeps the order given.
     */
    public ConfigLoader(Context context,
                        ContentWhiteList.ContentType ...types) {
        this(context, Arrays.asList(types));
    }

    @Override
    protected void startPeriodicUpdates() {
    }



    @SuppressWarnings("SameParameterValue")
    public void refresh(WebserviceCallback callback) {
        this.start(callback, false);
    }

    @Override
    protected LinkedList<ConfigStep> createQueue(boolean onCreate) {
        // Steps appear in the order of configTypes, and a type listed twice queues its step twice.
        // A null list gives an empty queue. onCreate is not used here.
        LinkedList<ConfigStep> queue = new LinkedList<>();
        if(configTypes != null) {
            for (ContentWhiteList.ContentType type : configTypes) {
                List<ConfigStep> tasks = tasksFor(type);
                // some types have no download task
                if (tasks != null) {
                    queue.addAll(tasks);
                }
            }
        }
        return queue;
    }

    public void startRetry() {
        refresh((WebserviceCallback) null);
    }



}
