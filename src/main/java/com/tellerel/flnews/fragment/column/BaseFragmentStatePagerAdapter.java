/*
 * Reimplements the FragmentStatePagerAdapter pattern so the pager can follow pages whose data
 * moves, is inserted or disappears. Each live page is wrapped in a FragmentItem that holds its
 * fragment, the data item it was built from and its position. That wrapper is the object handed to
 * the pager. The items list is indexed by position, and savedStates keeps the instance state of
 * destroyed pages, also by position. Fragment adds and removes collect in one transaction that
 * finishUpdate commits. After a data change, getItemPosition records each item's new position, and
 * compactItems moves the items into those slots.
 */
package com.tellerel.flnews.fragment.column;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseFragmentStatePagerAdapter<T> extends PagerAdapter {
    private static final String TAG = "FragmentStatePagerAdapt";
    private static final boolean DEBUG = false;

    private final FragmentManager fragmentManager;
    /**
     * Opened by the first add or remove of an update pass, then committed and cleared in
     * finishUpdate. All changes of one pass therefore go through a single commit.
     */
    private FragmentTransaction transaction = null;
    /**
     * Indexed by page position. A null slot means no state was saved for that position.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private ArrayList<FragmentItem<T>> items = new ArrayList<>();
    private Fragment currentFragment = null;
    /**
     * Set by getItemPosition and cleared by compactItems, so items are re-sorted at most once per
     * data change.
     */
    private boolean dataChanged = false;

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Builds a list of nulls the same size as items, then puts each item at its recorded position,
     * growing the list if a position lies beyond it. Items marked POSITION_NONE (negative) are
     * dropped. Example: [X with position 1, Y with position 0] becomes [Y, X].
     */
    private void compactItems(){
        if(dataChanged == false) return;

        dataChanged = false;
        ArrayList<FragmentItem<T>> list = new ArrayList<>(items.size());
        for(int i=0; i<items.size(); i++){
            list.add(null);
        }
        for(FragmentItem<T> i : items){
            if(i == null || i.position < 0){
                continue;
            }
            while(list.size() <= i.position){
                list.add(null);
            }
            list.set(i.position, i);
        }

        items = list;
    }

    /**
     * The object the pager holds for each page. Its position is rewritten by getItemPosition and
     * can become POSITION_NONE.
     */
    protected static class FragmentItem<D>{
        public FragmentItem(Fragment fragment, D data, int position) {
            this.fragment = fragment;
            this.data = data;
            this.position = position;
        }
        Fragment fragment;
        D data;
        int position;
    }

    protected abstract int indexOfItem(T item);
    protected abstract boolean areItemsEqual(T oldItem, T newItem);
    public abstract Fragment createFragment(int position);
    protected abstract T getItemAt(int position);

    /**
     * Returns null when index lies past the end of items.
     */
    protected Fragment getFragment(int index){
        return items.size() > index ? items.get(index).fragment : null;
    }

    protected Fragment getCurrentFragment(){
        return currentFragment;
    }


    /**
     * Like getFragment, but it also returns null for a negative index.
     */
    protected Fragment findFragment(int index){
        if(index < 0 || index >= items.size()) return null;

        FragmentItem<T> item = items.get(index);
        return item.fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentItem<T> fragmentItem = (FragmentItem<T>) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Pads with null slots so set at position cannot go out of range.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        savedStates.set(position, fragmentItem.fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(fragmentItem.fragment) : null);
        items.set(position, null);

        transaction.remove(fragmentItem.fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks the data as changed so the next notifyDataSetChanged or instantiateItem re-sorts
        // items. If the bean at the item's slot still equals its data, the page stays. Otherwise
        // its data is looked up in the new list. Example: B sat at slot 1 and the list is now [B,
        // A]. getItemAt(1) is A, indexOfItem(B) is 0, so it returns 0.
        dataChanged = true;
        FragmentItem<T> fragmentItem = (FragmentItem<T>) object;
        int pos = items.indexOf(fragmentItem);
        if(pos >= 0){
            T data = fragmentItem.data;
            if(areItemsEqual(data, getItemAt(pos))){
                return POSITION_UNCHANGED;
            }
            // The same object that indexOf found. Its new position is stored for compactItems to
            // apply.
            FragmentItem<T> item = items.get(pos);
            pos = indexOfItem(data);
            if(pos < 0) pos = POSITION_NONE;
            if(item != null){
                item.position = pos;
            }
            return pos;
        }
        // Objects not held in items are reported as unchanged.
        return POSITION_UNCHANGED;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An item is reused only if its recorded position still matches this slot. A mismatch
        // means positions changed since the last compaction, so items are re-sorted before a new
        // fragment is built here.
        if(items.size() > position){
            FragmentItem<T> fragmentItem = items.get(position);
            if(fragmentItem != null){
                if(fragmentItem.position == position)
                    return fragmentItem;
                else
                    compactItems();
            }
        }

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = createFragment(position);

        // The saved state must be set before the fragment is added, so the new page starts from
        // where the destroyed one left off.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (items.size() <= position) {
            items.add(null);
        }
        // New pages start hidden from the menu and the user. setPrimaryItem turns both on for the
        // current page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        FragmentItem<T> fragmentItem = new FragmentItem<>(fragment, getItemAt(position), position);

        items.set(position, fragmentItem);
        // Added by container id. It is only committed in finishUpdate, so the fragment has no view
        // until then.
        transaction.add(container.getId(), fragment);

        return fragmentItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only once its fragment's view exists, that is, after finishUpdate
        // has committed the add.
        return ((FragmentItem<T>) object).fragment.getView() == view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after super so the positions recorded by getItemPosition during super are applied
        // to items.
        compactItems();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Rebuilds savedStates from "states" and items from the "f<index>" keys written by
        // saveState. Each restored fragment is paired with whatever getItemAt returns now for that
        // index.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            items.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("f")) {
                    // The digits after the "f" give the slot. For example, "f3" restores the
                    // fragment into items slot 3.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (items.size() <= index) {
                            items.add(null);
                        }
                        // Restored pages start hidden from the menu. setPrimaryItem shows the
                        // current one again.
                        f.setMenuVisibility(false);
                        FragmentItem<T> fragmentItem = new FragmentItem<>(f, getItemAt(index), index);
                        items.set(index, fragmentItem);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // Stays null if no states were saved and no fragment is added, so the method can return
        // null.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < items.size(); i++) {
            // destroyed pages leave empty slots in the list
            FragmentItem<T> item = items.get(i);
            Fragment f = item != null ? item.fragment : null;
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                // Stores a reference that FragmentManager.getFragment resolves back to the same
                // instance in restoreState.
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // the pager passes null when it has no pages
        Fragment fragment = object != null ? ((FragmentItem<T>) object).fragment : null;
        // Flags change only when the primary page actually changes, hiding the old page before
        // showing the new one.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Pages are added to the container by its id, so a pager without an id cannot host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

}
