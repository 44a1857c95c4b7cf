/*
 * Shows a bottom-sheet dialog that lists news comments in a RecyclerView below a header view, with
 * a close button that dismisses it. newInstance stores title and code as fragment arguments, and
 * onCreateView copies them into fields before initViews wires the close button, the list, the
 * adapter and the refresh layout. The adapter is built over the comments field, which starts
 * empty.
 */
package com.tellerel.flnews.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerel.flnews.R;
import com.tellerel.flnews.activity.adapter.NewsCommentDetailAdapter;
import com.tellerel.flnews.model.BaseData;
import com.tellerel.flnews.model.NewsCommentDataBean;
import com.tellerel.flnews.model.RequestCommentPageBean;
import com.tellerel.flnews.net.HttpManager;
import com.tellerel.flnews.net.ResultCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import okhttp3.Request;

public class CommentDialogFragment extends FullHeightBottomSheetDialog{
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NewsCommentDetailAdapter adapter;
    private String title = "";
    private String code = "";
    private ArrayList<NewsCommentDataBean> comments = new ArrayList<>();

    /**
     * Passing title and code through setArguments keeps them in the argument bundle, which Android
     * restores when it recreates the fragment.
     */
    public static CommentDialogFragment newInstance(String title, String code){
        CommentDialogFragment comment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("code", code);
        comment.setArguments(args);
        return comment;
    }

    @Override
    protected int getScreenHeight() {
        // Display height less 200 pixels; a 2340-pixel-tall display gives 2140.
        return getResources().getDisplayMetrics().heightPixels - 200;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment, container);
        Bundle bundle = getArguments();
        if(bundle != null){
            // getString yields null for a missing key, so a bundle without title or code replaces
            // the empty-string defaults with null.
            title = bundle.getString("title");
            code = bundle.getString("code");
        }
        initViews(view, inflater, container);
        return view;
    }

    private void initViews(View view, LayoutInflater inflater, ViewGroup container) {
        view.findViewById(R.id.dialog_bottomsheet_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // attachToRoot is false so the header is not added to the container itself; addHeaderView
        // below hands it to the adapter instead.
        View headerView = inflater.inflate(R.layout.news_comment_detail_headview, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewsCommentDetailAdapter(getActivity(), comments);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        // The listener set below has an empty body, so a load-more gesture loads nothing.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
    }

    private void requestComments(int pageNo, String code, String title){
        // Asks for pages of 10 comments, with pageNo choosing the page and code and title passed
        // to the bean in that order.
        RequestCommentPageBean pageBean = new RequestCommentPageBean(code, title, 10, pageNo);
        HttpManager.INSTANCE.postJsonAsync("", "", new ResultCallback<BaseData>() {
            @Override
            public void onError(@org.jetbrains.annotations.NotNull Request request, @org.jetbrains.annotations.NotNull Exception e) {

            }

            @Override
            public void onResponse(BaseData data) {

            }
        });
    }
}
