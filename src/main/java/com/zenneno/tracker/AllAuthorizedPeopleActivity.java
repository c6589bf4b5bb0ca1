/*
 * Shows the guardians passed in the opening intent as a scrolling list, one row each through
 * AuthorizedPeopleAdapter. With no extra at all it shows an empty list, so the tests can open it
 * as a plain screen.
 */
package com.zenneno.tracker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenneno.tracker.adaptor.AuthorizedPeopleAdapter;
import com.zenneno.tracker.models.GuardiansModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the people allowed to hand over or take the child whose guardians came in the
 * "authorizedPersonData" extra.
 */
public class AllAuthorizedPeopleActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        // The cast is unchecked, so the sender must put a Serializable List of GuardiansModel
        // under this key.
        List<GuardiansModel> guardians = (List<GuardiansModel>) getIntent().getSerializableExtra("authorizedPersonData");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AuthorizedPeopleAdapter(this,
                guardians != null ? guardians : new ArrayList<GuardiansModel>(), false));
    }
}
