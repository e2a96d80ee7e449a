/*
 * Presents connected-care errors in the inbox. It loads unviewed contact errors, orders them,
 * hands a copy to an InboxAdapter and switches between the list and the empty view. Left swipes
 * reach it through the SwipeToDeleteCallback that loadInbox attaches.
 */
package com.brarera.iqos.main.fragments.device.connectedcare.inbox;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.reader.ReaderCodes;
import com.brarera.iqos.reader.storage.charger.ErrorLogRepository;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InboxPresenterImpl extends BasePresenter<InboxView> implements SwipeToDeleteCallback.SwipeListener, InboxPresenter {

    private InboxAdapter adapter;

    public InboxPresenterImpl(InboxView view) {
        super(view);
    }

    @Override
    public void loadInbox() {
        // No drag directions and left swipes only, with this presenter as the swipe listener.
        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(getView().getInboxList());
        refreshList();
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir, int position) {
        if(viewHolder instanceof InboxAdapter.InboxViewHolder) {
            // The position is the adapter position read when the swipe ended; the entry is
            // dismissed in the repository with its reaction type name before it leaves the list.
            final ErrorLogEntry entry = adapter.getItem(position);
            ErrorLogRepository.getInstance().dismissByReaction(entry, entry.getReactionType().name());

            adapter.removeItem(viewHolder.getAdapterPosition());

            // Once the last card is gone, the empty view replaces the list.
            if(adapter.getItemCount() == 0) {
                getView().getInboxList().setVisibility(View.GONE);
                getView().getEmptyView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshList () {
        final List<ErrorLogEntry> list = loadEntries();
        // A copy, so removeItem changes only the adapter's list.
        adapter = new InboxAdapter(new ArrayList<>(list));
        // The adapter is attached only when there are entries.
        if (adapter.getItemCount() > 0) {
            getView().getInboxList().setAdapter(adapter);
            getView().getInboxList().setVisibility(View.VISIBLE);
            getView().getEmptyView().setVisibility(View.GONE);
        } else {
            getView().getInboxList().setVisibility(View.GONE);
            getView().getEmptyView().setVisibility(View.VISIBLE);
        }
    }

    // Newest first, with C002 errors placed ahead of all others
    private List<ErrorLogEntry> loadEntries() {
        final List<ErrorLogEntry> unviewedContactBothWays = ErrorLogRepository.getInstance().findUnviewedContactErrors();
        // Reverse of ErrorLogEntry's natural order; the split below keeps that order within each
        // group, so [A C002, B, C C002] becomes [A, C, B].
        final List<ErrorLogEntry> sortedErrors = com.annimon.stream.Stream.of(unviewedContactBothWays).sorted(Collections.reverseOrder()).toList();
        final List<ErrorLogEntry> firstPriority = new ArrayList<>();
        final List<ErrorLogEntry> secondPriority = new ArrayList<>();

        for(ErrorLogEntry entry: sortedErrors) {
            if(ReaderCodes.ErrorCode.C002.name().equals(entry.getErrorGroupCode())) {
                firstPriority.add(entry);
            } else {
                secondPriority.add(entry);
            }
        }

        firstPriority.addAll(secondPriority);

        // distinct keeps the first of any equal entries.
        return com.annimon.stream.Stream.of(firstPriority).distinct().toList();
    }

}
