/*
 * Shows the children of the stored route in a list. onCreate hides the action bar and starts a
 * background fetch for that route. On success the response is saved in preferences under the route
 * id, then read back to fill the ListView. On error a toast shows the server message, or a generic
 * one when the message is null.
 */
package com.zenneno.tracker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenneno.tracker.adaptor.ChildrenAdaptor;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.PreferenceManager;

public class AllClildrenActivity extends BaseActivity {

    private Context context;
    AppUfony appUfony;
    ListView childList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_children_activity);
        context = this;

        init();
        loadChildrenList();
    }

    public void backButton(View v) {
        onBackPressed();
    }

    public void loadChildrenList() {
        // The route id is read from preferences when the call is made. The result arrives later
        // through getChildsListener, not as a return value.
        TaskExecutor.execute(new TransportTask.GetAllChildsTask(context, PreferenceManager.getRouteId(context), getChildsListener));
    }

    public void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        appUfony = (AppUfony) getApplicationContext();
    }

    /**
     * The list is read from preferences, not from the response, so it depends on onSuccess having
     * saved the response first.
     */
    public void setChildrenList() {
        childList = (ListView) findViewById(R.id.listview);
        childList.setAdapter(new ChildrenAdaptor(context,
                PreferenceManager.getChildrenList(context, PreferenceManager.getRouteId(context)), false));
    }

    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String response) {
            // The response must be saved before setChildrenList runs, because that method reads
            // the list back from preferences for the same route id.
            PreferenceManager.setChildrenList(context, response, PreferenceManager.getRouteId(context));
            setChildrenList();
        }

        @Override
        public void onError(String msg) {
            if (msg != null)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
