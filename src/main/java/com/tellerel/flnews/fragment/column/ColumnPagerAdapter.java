/*
 * Pager adapter over its own copy of the column beans. It builds a MyLiveBookFragment for the
 * column with one fixed name and a LiveSportsFragment for every other column. Each mutator changes
 * the list, then calls notifyDataSetChanged. The base class then finds each live page's bean by
 * equals and moves, keeps or drops that page.
 */
package com.tellerel.flnews.fragment.column;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellerel.flnews.fragment.LiveSportsFragment;
import com.tellerel.flnews.fragment.MyLiveBookFragment;
import com.tellerel.flnews.model.SubjectColumnBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Objects.requireNonNull;

public class ColumnPagerAdapter extends BaseFragmentStatePagerAdapter<SubjectColumnBean> {

    /**
     * A private copy, so later changes to the caller's list do not reach the pager.
     */
    private List<SubjectColumnBean> columns = new ArrayList<>();


    /**
     * A null list leaves the adapter empty.
     */
    public ColumnPagerAdapter(FragmentManager fm, List<SubjectColumnBean> list) {
        super(fm);
        columns.clear();
        if (list != null) {
            columns.addAll(list);
        }
    }

    @Override
    public int indexOfItem(SubjectColumnBean item) {
        return columns.indexOf(item);
    }

    /**
     * Builds a new fragment on each call. It is not the page the pager shows.
     */
    public LiveSportsFragment getPage(int position) {
        return (LiveSportsFragment) createFragment(position);
    }

    /**
     * 移动item到第一页
     *
     * @param position 原始位置
     */
    public void moveToFront(int position) {
        // Example: with [A, B, C], moveToFront(2) gives [C, A, B]. Live pages are then relocated
        // by bean equality rather than rebuilt.
        SubjectColumnBean bean = columns.remove(position);
        columns.add(0, bean);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. The removed bean's
        // page gets POSITION_NONE.
        columns.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return columns.get(position).getName();
    }

    public LiveSportsFragment getCurrentPage() {
        // The page last made primary by setPrimaryItem, or null before the pager has chosen one.
        return (LiveSportsFragment) getCurrentFragment();
    }

    @Override
    protected SubjectColumnBean getItemAt(int position) {
        // Returns null past the end rather than throwing, so restoreState can hold a saved
        // fragment with no bean.
        if (position >= columns.size()) {
            return null;
        }
        return columns.get(position);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Fragment createFragment(int position) {
        // requireNonNull throws NullPointerException when a column's name or id is null, so such a
        // column cannot become a page.
        if (columns.get(position).getName().equals("我的预约")) {
            return requireNonNull(MyLiveBookFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }
        else{
            return requireNonNull(LiveSportsFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }
    }

    /**
     * 替换指定位置上的页面
     */
    public void replaceItem(int position, SubjectColumnBean item) {
        // Invalid positions are ignored. The pager is notified so the shown page is rebuilt from
        // the new column.
        if (position >= 0 && columns.size() > position) {
            columns.set(position, item);
            notifyDataSetChanged();
        }
    }

    @Override
    protected boolean areItemsEqual(SubjectColumnBean oldItem, SubjectColumnBean newItem) {
        // Compares by the bean's equals. The old item must be non-null.
        return oldItem.equals(newItem);
    }

    public void setItems(List<SubjectColumnBean> item) {
        columns.clear();
        // The given list is copied, and it must not be null.
        columns.addAll(item);
        notifyDataSetChanged();
    }

    public void addItem(SubjectColumnBean item) {
        columns.add(item);
        notifyDataSetChanged();
    }

    /**
     * 插入item
     */
    public void insertItem(int position, SubjectColumnBean item) {
        // Accepts positions 0 to size, where size appends. Others throw IndexOutOfBoundsException.
        columns.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * 交换item位置
     */
    public void moveItem(int position1, int position2) {
        // Swapping a position with itself changes nothing, so the pager is not notified.
        if (position1 == position2) {
            return;
        }
        Collections.swap(columns, position1, position2);
        notifyDataSetChanged();
    }
}
