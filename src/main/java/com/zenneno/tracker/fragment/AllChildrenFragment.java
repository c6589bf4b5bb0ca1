/*
 * Fills a RecyclerView with the children stored for the current route. The list is read fresh from
 * PreferenceManager when the view is built and again whenever the tab becomes visible, so it shows
 * whatever was last stored there.
 */
package com.zenneno.tracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenneno.tracker.R;
import com.zenneno.tracker.adaptor.NewChildrenAdapter;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * First tab of ChildrenTabActivity: the stored route's children still to pick or drop.
 */
public class AllChildrenFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;

    public AllChildrenFragment() {

    }

    public AllChildrenFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        // The attached activity replaces any context given to the constructor, so a fragment
        // rebuilt through the empty constructor still has one.
        context = getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setList();
        return recyclerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloaded on each visit, so a child handled on the other tab shows as it now stands.
        if (isVisibleToUser && isResumed()) {
            // The pager also calls this before the view exists, but isResumed is false then, so
            // setList never runs before onCreateView has set recyclerView.
            setList();
        }
    }

    private void setList() {
        // Nothing stored for the route gives null, which is shown as an empty list.
        List<ChildrenModel> children = PreferenceManager.getChildrenList(context, PreferenceManager.getRouteId(context));
        recyclerView.setAdapter(new NewChildrenAdapter(context,
                children != null ? children : new ArrayList<ChildrenModel>()));
    }
}
