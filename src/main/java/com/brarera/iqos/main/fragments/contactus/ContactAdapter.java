/*
 * Shows contact entries in a RecyclerView grid, with one icon and one text per row, and reports
 * which entry the user taps. The RecyclerView calls onCreateViewHolder and onBindViewHolder, which
 * forward to createHolder and bindHolder. The holder's bind sets the row text through
 * ConfigManager's text lookup and picks an icon from the entry's ContactType. A click passes the
 * item at the holder's current position to the listener, so the adapter and every holder share the
 * same items list and listener.
 */
package com.brarera.iqos.main.fragments.contactus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Collections;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list, so a null list passed to the constructor gives getItemCount 0
     * instead of a NullPointerException.
     */
    private List<ContactItem> items = Collections.emptyList();
    private ContactListener listener;

    public ContactAdapter(final List<ContactItem> items, final ContactListener listener) {
        if (items != null) {
            this.items = items;
        }
        this.listener = listener;
    }

    public ContactViewHolder createHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; attaching it here as
        // well would add the view twice.
        final View view = inflater.inflate(R.layout.contact_us_item, parent, false);
        return new ContactViewHolder(view);
    }

    public void bindHolder(final ContactViewHolder holder, final int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast always holds, because onCreateViewHolder only ever returns ContactViewHolder
        // instances.
        bindHolder((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Declared as an inner, non-static class so that onClick can read the adapter's items and
     * listener directly.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        ConfigurableTextView description;

        ContactViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.contact_image);
            description = (ConfigurableTextView) itemView.findViewById(R.id.contact_description);
            itemView.setOnClickListener(this);
        }

        void bind(final ContactItem item) {
            // The title is passed through ConfigManager's getText before display, so what is shown
            // comes from the configured texts.
            description.setTextSaveStyle(ConfigManager.getInstance().getText(item.getTitle()));
            // Each of the ten ContactType constants has a case, so a recycled row always gets a
            // fresh icon. A constant added without a case would keep the icon of whatever row the
            // view showed before.
            switch (item.getType()) {
                case PHONE:
                    icon.setImageResource(R.drawable.icon_phone);
                    break;
                case EMAIL:
                    icon.setImageResource(R.drawable.icon_email);
                    break;
                case URL:
                    icon.setImageResource(R.drawable.icon_url);
                    break;
                case VIBER:
                    icon.setImageResource(R.drawable.icon_viber);
                    break;
                case WHATSAPP:
                    icon.setImageResource(R.drawable.icon_whatsapp);
                    break;
                case TELEGRAM:
                    icon.setImageResource(R.drawable.icon_telegram);
                    break;
                case FACEBOOK:
                    icon.setImageResource(R.drawable.icon_facebook);
                    break;
                case TWITTER:
                    icon.setImageResource(R.drawable.icon_twitter);
                    break;
                case KAKAOTALK:
                    icon.setImageResource(R.drawable.icon_kakaotalk);
                    break;
                case INSTAGRAM:
                    icon.setImageResource(R.drawable.icon_instagram);
                    break;
            }
        }

        @Override
        public void onClick(final View view) {
            // The item is found by the holder's current adapter position, not the position it had
            // at bind time. The list must therefore still hold the entries the rows were bound to.
            listener.onContactSelected(items.get(getAdapterPosition()));
        }
    }
}
