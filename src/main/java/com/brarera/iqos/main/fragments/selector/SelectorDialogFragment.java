/*
 * Shows a list of LanguageItems in an AlertDialog built from the selector_dialog layout, with a
 * title looked up through ConfigManager and a RecyclerView driven by SelectorDialogAdapter.
 * newInstance stores the items, title key, listener and closeOnSelect flag in fields, and the
 * adapter and its view holders read them from there. A tap reports the item to the
 * SelectorListener and, when closeOnSelect is set, dismisses the dialog. Dismissal also clears the
 * not-touchable flag on the hosting activity's window, and start and stop are reported to
 * GestureObserver.
 */
package com.brarera.iqos.main.fragments.selector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.newrelic.agent.android.gestures.GestureObserver;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.event.OpenScreenEvent;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Collections;
import java.util.List;

/**
 * Generic selector fragment
 */
@Instrumented
public class SelectorDialogFragment extends DialogFragment {
    private List<LanguageItem> items;
    private String title;
    private SelectorListener listener;
    private boolean closeOnSelect;

    /**
     * Defaults closeOnSelect to false, so the dialog stays open after a pick.
     */
    public static SelectorDialogFragment newInstance(List<LanguageItem> items, SelectorListener listener, String title) {
        return newInstance(items, listener, title, false);
    }

    public static SelectorDialogFragment newInstance(List<LanguageItem> items, SelectorListener listener, String title, boolean closeOnSelect) {
        SelectorDialogFragment fragment = new SelectorDialogFragment();
        fragment.listener = listener;
        fragment.items = items;
        fragment.title = title;
        fragment.closeOnSelect = closeOnSelect;
        // The bundle stays empty. The OpenScreenEvent is tracked when the instance is built, not
        // when the dialog is shown.
        Bundle bundle = new Bundle();

        AnalyticsTracker.getInstance().trackEvent(new OpenScreenEvent("SELECTOR", bundle));

        return fragment;
    }

    /**
     * Does nothing when the fragment has no FragmentManager. dismissAllowingStateLoss lets it run
     * even after the activity's state has been saved.
     */
    public void dismissSafely() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.selector_dialog, null);
        dialogBuilder.setView(view);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SelectorDialogAdapter(items, listener));

        ConfigurableTextView titleView = (ConfigurableTextView) view.findViewById(R.id.selector_dialog_title);

        // The title field is a key passed to ConfigManager.getText, not the text that is
        // displayed.
        titleView.setTextSaveStyle(ConfigManager.getInstance().getText(title));

        return dialogBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getActivity can return null here, so the window flag is cleared only when an activity is
        // attached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }
    public class SelectorDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LanguageItem> items;
        private SelectorListener listener;

        public SelectorDialogAdapter(List<LanguageItem> items, SelectorListener listener) {
            // A null list is replaced by an empty one, so getItemCount returns 0 instead of
            // failing.
            if (items == null) {
                this.items = Collections.emptyList();
            } else {
                this.items = items;
            }
            this.listener = listener;
        }

        /**
         * Inflates selector_dialog_item, whose root must be a ConfigurableTextView for the cast.
         * viewType is ignored because every row has the same type.
         */
        public SelectorDialogViewHolder onCreateItemView(
                final ViewGroup parent, @SuppressWarnings("unused") final int viewType) {
            ConfigurableTextView item = (ConfigurableTextView)
                    LayoutInflater.from(getActivity()).inflate(R.layout.selector_dialog_item, parent, false);
            return new SelectorDialogViewHolder(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders of any other type are left unbound.
            if (holder instanceof SelectorDialogViewHolder) {
                ((SelectorDialogViewHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return onCreateItemView(viewGroup, i);
        }

        public class SelectorDialogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ConfigurableTextView textView;

            public SelectorDialogViewHolder(ConfigurableTextView textView) {
                super(textView);
                this.textView = textView;
            }

            public void bind(LanguageItem item) {
                textView.setTextSaveStyle(item.getName());
                // The listener is attached again on every bind. The holder looks up its item at
                // click time through getAdapterPosition rather than keeping the item it was bound
                // to.
                textView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectorItemClick(items.get(getAdapterPosition()));
                }
                // Dismissal comes only after the listener has handled the item.
                if(closeOnSelect) {
                    dismissSafely();
                }
            }
        }
    }
}
