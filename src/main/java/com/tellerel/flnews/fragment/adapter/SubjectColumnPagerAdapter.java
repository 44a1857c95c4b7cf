/*
 * Supplies one fragment per column bean to a ViewPager, choosing the fragment class by the
 * column's name and passing the column's id and name in its argument bundle. As a
 * FragmentStatePagerAdapter subclass, it has its pages built on demand through getItem, and the
 * framework keeps their saved state. On each refresh, notifyDataSetChanged lets the pager call
 * getItemPosition while the titles list still holds the previous titles. Only after that does it
 * rebuild the list, so a page can be compared against both its old and its new index.
 */
package com.tellerel.flnews.fragment.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellerel.flnews.fragment.LiveSportsFragment;
import com.tellerel.flnews.fragment.MyLiveBookFragment;
import com.tellerel.flnews.model.SubjectColumnBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectColumnPagerAdapter extends FragmentStatePagerAdapter {
    List<SubjectColumnBean> columns;
    /**
     * Counter for nameToId. Each name not seen before takes the current value and bumps it, so the
     * first new name gets 1.
     */
    int nextId = 1;
    Map<String, Integer> nameToId = new HashMap<>();
    /**
     * Snapshot of the page titles, taken at the end of the last notifyDataSetChanged and read by
     * getItemPosition.
     */
    List<String> titles = new ArrayList<>();

    public SubjectColumnPagerAdapter(FragmentManager fm, @NonNull List<SubjectColumnBean> columns) {
        super(fm);
        this.columns = columns;
    }

    /**
     * Empties the list the adapter held before switching to the given one. The pager sees the new
     * count only after notifyDataSetChanged is called.
     */
    public void setColumns(List<SubjectColumnBean> columns) {
        this.columns.clear();
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the column whose name equals this fixed literal gets a MyLiveBookFragment, with the
        // name under "name". Every other column gets a LiveSportsFragment, with the name under
        // "title".
        if (columns.get(position).getName().equals("我的预约")) {
            Fragment fg = new MyLiveBookFragment();
            Bundle bundle = new Bundle();
            bundle.putString("columnId", columns.get(position).getId());
            bundle.putString("name", columns.get(position).getName());
            fg.setArguments(bundle);
            return fg;
        } else {
            Fragment fg = new LiveSportsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("columnId", columns.get(position).getId());
            bundle.putString("title", columns.get(position).getName());
            fg.setArguments(bundle);
            return fg;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages of another fragment type are rebuilt on every refresh.
        if (!(object instanceof LiveSportsFragment)) {
            return POSITION_NONE;
        }
        LiveSportsFragment f = (LiveSportsFragment)object;
        f.getTitle();
       // Index of this page's title in the previous snapshot, or -1 if it was not there.
       int pos1 =  titles.indexOf(f.getTitle());

        final int count = getCount();
        int pos = -1;
        // Finds the first column whose current title matches. Example: titles were [A, B, C] and
        // are now [B, A, C]. Page A has pos1 0 and pos 1, so it returns 1 and moves. Page C has 2
        // for both and stays unchanged.
        for (int i = 0; i < count; i++) {
            if (getPageTitle(i).equals(f.getTitle())) {
                pos = i;
                break;
            }
        }
        if (pos != -1 && pos == pos1) {
            return POSITION_UNCHANGED;
        }
        if (pos != -1) {
            return pos;
        }
        // The title no longer exists among the columns, so the pager destroys this page.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return columns.get(position).getTitle();
    }

    @Override
    public void notifyDataSetChanged() {
        // Gives ids only to names not yet mapped. Existing entries are never removed, even when a
        // column goes away.
        for (SubjectColumnBean item : columns) {
            if (nameToId.containsKey(item.getName()))
                continue;
            nameToId.put(item.getName(), nextId++);
        }
        // The super call makes the pager query getItemPosition for each live page, which needs the
        // old snapshot. That is why titles is rebuilt only afterwards.
        super.notifyDataSetChanged();
        titles.clear();
        for(int i =0;i<getCount();i++){
            titles.add((String) getPageTitle(i));
        }
    }

}
