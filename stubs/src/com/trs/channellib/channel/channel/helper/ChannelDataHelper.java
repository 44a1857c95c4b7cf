// Stand-in for ChannelManager (not served): picks the channels to show; the switch view opens a dialog to hide or show the channels that are not fixed, kept in SharedPreferences.
package com.trs.channellib.channel.channel.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.trs.channellib.channel.channel.ChannelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The attachView argument is ignored and onChannelSeleted is never called, so choosing a channel
 * in the editor cannot jump to it. The editor only hides or shows channels that are not fixed, by
 * name, and keeps the order they were given in.
 */
public class ChannelDataHelper<T extends ChannelEntity.ChannelEntityCreater> {
    public interface ChannelDataRefreshListenter {
        /** The shown channels changed: the host reloads its list. */
        void updateData();

        void onChannelSeleted(boolean update, int position);
    }

    private static final String HIDDEN = "hidden";
    private final Context context;
    private final ChannelDataRefreshListenter listener;
    private final SharedPreferences prefs;
    private View switchView;
    private List<T> channels = new ArrayList<>();

    public ChannelDataHelper(Context context, ChannelDataRefreshListenter listener, View attachView) {
        this.context = context;
        this.listener = listener;
        prefs = context.getSharedPreferences("channel_helper", Context.MODE_PRIVATE);
    }

    public View getSwitchView() {
        return switchView;
    }

    public void setSwitchView(View switchView) {
        this.switchView = switchView;
        switchView.setOnClickListener(v -> showEditor());
    }

    /** The given channels less the ones the user hid, in the same order. */
    public List<T> getShowChannels(List<T> all) {
        channels = new ArrayList<>(all);
        Set<String> hidden = prefs.getStringSet(HIDDEN, Collections.emptySet());
        List<T> shown = new ArrayList<>();
        for (T channel : all) {
            ChannelEntity entity = channel.createChannelEntity();
            if (entity.isFixed() || !hidden.contains(entity.getName())) shown.add(channel);
        }
        return shown;
    }

    private void showEditor() {
        List<String> names = new ArrayList<>();
        for (T channel : channels) {
            ChannelEntity entity = channel.createChannelEntity();
            if (!entity.isFixed()) names.add(entity.getName());
        }
        Set<String> hidden = new HashSet<>(prefs.getStringSet(HIDDEN, Collections.emptySet()));
        boolean[] shown = new boolean[names.size()];
        for (int i = 0; i < shown.length; i++) shown[i] = !hidden.contains(names.get(i));
        new AlertDialog.Builder(context).setTitle("频道管理")
                .setMultiChoiceItems(names.toArray(new String[0]), shown, (dialog, which, checked) -> {
                    if (checked) hidden.remove(names.get(which));
                    else hidden.add(names.get(which));
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    prefs.edit().putStringSet(HIDDEN, hidden).apply();
                    listener.updateData();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
