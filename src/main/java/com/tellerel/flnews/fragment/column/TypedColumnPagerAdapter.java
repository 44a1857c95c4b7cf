/*
 * Pager adapter over its own copy of the column beans. It builds a page fragment chosen by each
 * column's page type. Page types 0, 1, 3 and any unlisted value give a PublicFragment. Type 2
 * gives a PublicVideoFragment, 4 a PubWebViewFragment and 5 a PingPongCourseFragment. Each mutator
 * edits the list, then calls notifyDataSetChanged. The base class then matches live pages to beans
 * by equals, keeping, moving or dropping each one.
 */
package com.tellerel.flnews.fragment.column;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellerel.flnews.fragment.PublicFragment;
import com.tellerel.flnews.fragment.PingPongCourseFragment;
import com.tellerel.flnews.fragment.LiveSportsFragment;
import com.tellerel.flnews.fragment.PubWebViewFragment;
import com.tellerel.flnews.fragment.PublicVideoFragment;
import com.tellerel.flnews.model.SubjectColumnBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Objects.requireNonNull;

public class TypedColumnPagerAdapter extends BaseFragmentStatePagerAdapter<SubjectColumnBean> {
    /**
     * A private copy, so later changes to the caller's list do not reach the pager.
     */
    private List<SubjectColumnBean> columns = new ArrayList<>();

    /**
     * A null list leaves the adapter empty.
     */
    public TypedColumnPagerAdapter(FragmentManager fm, List<SubjectColumnBean> list) {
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
     * Builds a new fragment on each call and casts it. It is not the page the pager shows.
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
        // Example: with [A, B, C], moveToFront(1) gives [B, A, C]. Pages A and B get new positions
        // through getItemPosition.
        SubjectColumnBean bean = columns.remove(position);
        columns.add(0, bean);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. The removed bean's
        // live page is reported as POSITION_NONE and destroyed.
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
        // Returns null past the end rather than throwing, so restoreState can keep a saved
        // fragment whose column is gone.
        if (position >= columns.size()) {
            return null;
        }
        return columns.get(position);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Fragment createFragment(int position) {
        // The page type picks the fragment class. Each branch passes the column name plus the
        // column id, except type 4, which passes the link URL instead. requireNonNull makes a
        // missing name, id or URL throw NullPointerException.
        if (columns.get(position).getPageType() == 0) {
            return requireNonNull(PublicFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }else if (columns.get(position).getPageType() == 1) {
            return requireNonNull(PublicFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }else if (columns.get(position).getPageType() == 2) {
            return requireNonNull(PublicVideoFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }else if (columns.get(position).getPageType() == 3) {
            return requireNonNull(PublicFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }
        else if (columns.get(position).getPageType() == 4) {
            // A web page column is built from its link URL, so it needs a non-null URL but not an
            // id.
            return requireNonNull(PubWebViewFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getLinkUrl())));
        }
        else if (columns.get(position).getPageType() == 5) {
            return requireNonNull( PingPongCourseFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }else {
            // Any page type outside 0 to 5 falls back to a PublicFragment, so an unknown type
            // still shows a page.
            return requireNonNull(PublicFragment.newInstance(requireNonNull(columns.get(position).getName()),
                    requireNonNull(columns.get(position).getId())));
        }
    }

    /**
     * 替换指定位置上的页面
     */
    public void replaceItem(int position, SubjectColumnBean item) {
        // Out-of-range positions are ignored. The pager is notified so the shown page is rebuilt
        // from the new column.
        if (position >= 0 && columns.size() > position) {
            columns.set(position, item);
            notifyDataSetChanged();
        }
    }

    @Override
    protected boolean areItemsEqual(SubjectColumnBean oldItem, SubjectColumnBean newItem) {
        // Compares by the bean's equals. A bean that changed its page type but still compares
        // equal keeps its old fragment.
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
        // Both positions must lie within the list, or swap throws IndexOutOfBoundsException.
        Collections.swap(columns, position1, position2);
        notifyDataSetChanged();
    }
}
