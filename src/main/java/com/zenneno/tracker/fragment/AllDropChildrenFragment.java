/*
 * Shows in a ListView the children of the current route that are already handled. It reads the
 * pick list or the drop list from preferences as isPick chooses, and reloads them whenever the tab
 * comes into view.
 */
package com.zenneno.tracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenneno.tracker.R;
import com.zenneno.tracker.adaptor.ChildrenAdaptor;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Second tab of ChildrenTabActivity: the children already picked (on a pick route) or dropped.
 */
public class AllDropChildrenFragment extends Fragment {

    private Context context;
    /**
     * Fixed at construction; the empty constructor leaves it false, so such a fragment shows the
     * drop list.
     */
    private boolean isPick;
    private ListView listView;

    public AllDropChildrenFragment() {

    }

    public AllDropChildrenFragment(Context context, boolean isPick) {
        this.context = context;
        this.isPick = isPick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.list_view, container, false);
        // The attached activity replaces the constructor's context, which is null after the empty
        // constructor.
        context = getActivity();
        setList();
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloaded on each visit, so a child handled on the other tab shows here.
        if (isVisibleToUser && isResumed()) {
            // isResumed is false when the pager calls this before onCreateView, so listView is set
            // before setList runs.
            setList();
        }
    }

    private void setList() {
        long routeId = PreferenceManager.getRouteId(context);
        List<ChildrenModel> children = isPick ? PreferenceManager.getChildrenPickList(context, routeId)
                : PreferenceManager.getChildrenDropList(context, routeId);
        // isPick also goes to ChildrenAdaptor, so its rows match the list shown; a null list
        // becomes an empty one.
        listView.setAdapter(new ChildrenAdaptor(context,
                children != null ? children : new ArrayList<ChildrenModel>(), isPick));
    }
}
