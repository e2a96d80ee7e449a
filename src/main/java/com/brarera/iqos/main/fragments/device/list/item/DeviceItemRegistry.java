/*
 * Keeps at most one DeviceItemHolder per device and passes lifecycle calls to each; bind replaces
 * any holder for the same device.
 */
package com.brarera.iqos.main.fragments.device.list.item;

import com.brarera.iqos.reader.storage.device.DeviceInfo;

import java.util.HashSet;
import java.util.Set;

public class DeviceItemRegistry {
    private Set<DeviceItemHolder> holders;

    public DeviceItemRegistry() {
        this.holders = new HashSet<>();
    }

    public void clearAll() {
        for (DeviceItemHolder holder : holders) {
            holder.unregister();
        }

        this.holders.clear();
    }

    public void bind(final DeviceItemHolder holder) {
        // Unbinding first removes the old holder's callbacks; HashSet.add would otherwise keep the
        // old equal holder and drop the new one.
        unbind(holder.getDevice());
        holder.register();
        holders.add(holder);
    }

    public void unbind(final DeviceInfo device) {
        DeviceItemHolder toRemove = null;
        for (DeviceItemHolder holder : this.holders) {
            // A null device matches no holder, so unbind(null) does nothing.
            if (holder.getDevice().equals(device)) {
                toRemove = holder;
                break;
            }
        }

        if (toRemove != null) {
            toRemove.unregister();
            this.holders.remove(toRemove);
        }
    }

    public void refreshAll() {
        for (DeviceItemHolder holder : holders) {
            holder.refresh();
        }
    }

    public void registerAll() {
        for (DeviceItemHolder holder : holders) {
            holder.register();
        }
    }

    public void unregisterAll() {
        // Holders stay in the set so registerAll can attach them again.
        for (DeviceItemHolder holder : holders) {
            holder.unregister();
        }
    }
}
