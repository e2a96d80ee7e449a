/*
 * Item touch callback for the inbox. It turns off drag and reports each finished swipe to a
 * SwipeListener. While a card is swiped, it stretches the card's background to the swiped distance
 * and lets the default UI helper move only the foreground.
 */
package com.brarera.iqos.main.fragments.device.connectedcare.inbox;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private SwipeListener listener;

    public SwipeToDeleteCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drag is not supported, so no move is accepted.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is read at swipe time and passed on.
        listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast has no check, so every holder in the attached list must be an InboxViewHolder.
        InboxAdapter.InboxViewHolder holder = (InboxAdapter.InboxViewHolder) viewHolder;
        View foregroundView = holder.getForegroundView();
        View backgroundView = holder.getBackgroundView();
        // The background grows with the swipe distance
        ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
        // Left swipes give a negative dX, so the width equals the distance: a dX of -120 gives 120
        // pixels.
        lp.width = (int) -dX;
        backgroundView.setLayoutParams(lp);
        getDefaultUIUtil().onDraw(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        InboxAdapter.InboxViewHolder holder = (InboxAdapter.InboxViewHolder) viewHolder;
        View foregroundView = holder.getForegroundView();
        getDefaultUIUtil().clearView(foregroundView);
        View backgroundView = holder.getBackgroundView();
        ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
        // Setting the width back to 0 after a swipe or its cancel keeps a reused holder from
        // showing a stretched background.
        lp.width = 0;
        backgroundView.setLayoutParams(lp);
    }

    public interface SwipeListener {

        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir, int position);
    }

}
