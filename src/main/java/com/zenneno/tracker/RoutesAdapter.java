/*
 * Shows routes in a filterable list where each row has a check box that enables the route and a
 * Start button. A row's check box follows the route's own enable flag unless the stored
 * selected-routes list holds an entry with the same id. Toggling the check box writes the route
 * back into that stored list, merged by id. The filter narrows originalData by case-insensitive
 * name into filteredData, which getCount, getItem and getView read. Start opens a confirm dialog
 * whose positive button hands the route name to listListener.
 */
package com.zenneno.tracker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class RoutesAdapter extends BaseAdapter implements Filterable {
 
	private LayoutInflater mInflater;

	/**
	 * Both fields start as the list passed in; filtering replaces filteredData with a new list and
	 * leaves originalData whole.
	 */
	private ArrayList<RouteResponse> originalData = null;
	private ArrayList<RouteResponse> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();

    Context context;
    /**
     * -1 means no selection; setSelected redraws the list, though getView here does not read it.
     */
    int selected = -1;

    CustomListener.ListListener listListener;
 
	public RoutesAdapter(Context context, ArrayList<RouteResponse> data, CustomListener.ListListener listListener) {
		filteredData = data;
		originalData = data;
		mInflater = LayoutInflater.from(context);
        this.context = context;
        this.listListener = listListener;
	}
 
	@Override
	public int getCount() {
		return filteredData.size();
	}
 
	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so it changes when the filter changes.
		return position;
	}

    public void setSelected(int position){
        this.selected = position;
        notifyDataSetChanged();
    }
    public int getSelected(){
        return  this.selected;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the holder stored in
		// the tag is not read back here.
		View view = mInflater.inflate(R.layout.list_item, null);
		
		final ViewHolder holder = new ViewHolder();
		holder.routeCheckBox = (CheckBox) view.findViewById(R.id.routeCheckBox);
        holder.btnStart = (Button) view.findViewById(R.id.btnStart);


		view.setTag(holder);

        // The check box tag holds the row's route
        holder.routeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The route comes from the tag set at the end of getView, so a filter that
                // replaced filteredData since then does not change which route is stored.
                RouteResponse route = (RouteResponse) cb.getTag();
                route.setEnable(cb.isChecked());
                storeRouteList(route);
            }
        });

		holder.routeCheckBox.setText(filteredData.get(position).getName());

        holder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HONEYCOMB and older get the dialog built without a theme argument.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                    // position is captured when the row is built, so the name comes from whatever
                    // filteredData holds at click time.
                    ShowAlertDialogOLD("Tracker", filteredData.get(position).getName(), position);
                }else {
                    ShowAlertDialog("Tracker", filteredData.get(position).getName(), position);
                }
            }
        });
		
		if(filteredData.get(position).isEnable()){
			holder.routeCheckBox.setChecked(true);
		}else{
			holder.routeCheckBox.setChecked(false);
		}

        // A stored entry with the same id overrides the route's own flag: a route with isEnable
        // false whose stored copy is enabled shows as checked.
        ArrayList<RouteResponse> selectedRoutes = PreferenceManager.getAllSelectedRoutes(context);

        if (selectedRoutes != null){
            for (RouteResponse response : selectedRoutes){
                if (response.getId() == filteredData.get(position).getId()){
                    holder.routeCheckBox.setChecked(response.isEnable());
                }
            }
        }

		holder.routeCheckBox.setText(filteredData.get(position).getName());
		holder.routeCheckBox.setTag(filteredData.get(position));
		
		return view;
	}

    /**
     * Reads the stored list, merges the route and writes the whole list back as JSON. With no
     * stored list it starts one holding just this route. Otherwise every entry with the route's id
     * takes its enable flag, and the route is appended only when no id matched. For example,
     * toggling route 7 off when routes 3 and 7 are stored updates 7 in place and keeps two
     * entries.
     */
    public void storeRouteList(RouteResponse routeResponse){
        ArrayList<RouteResponse> routes =   PreferenceManager.getAllSelectedRoutes(context);
        if (routes == null) {
            routes = new ArrayList<>();
            routes.add(routeResponse);
        } else {
            boolean isStored = false;
            for (int i=0;i<routes.size();i++){
                if(routes.get(i).getId() == routeResponse.getId()){
                    isStored = true;
                    routes.get(i).setEnable(routeResponse.isEnable());
                }
            }
            if (!isStored) {
                routes.add(routeResponse);
            }
        }

        Logger.logger("routes set = " + new Gson().toJson(routes));
        PreferenceManager.setAllSelectedRoutes(context, new Gson().toJson(routes));

    }

	static class ViewHolder {
        Button btnStart;
		CheckBox routeCheckBox;
	}
 
	@Override
	public Filter getFilter() {
		return mFilter;
	}
 
	private class ItemFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence mConstraint) {
 
			// Lowercased in the default locale, hence the lint suppression; an empty constraint
			// matches every name because every string contains the empty string.
			String filterString = mConstraint.toString().toLowerCase();
 
			FilterResults results = new FilterResults();
 
			// Each pass filters from originalData, so typing "ab" after "a" searches the full list
			// again rather than the previous result.
			final List<RouteResponse> list = originalData;
 
			int count = list.size();
			final ArrayList<RouteResponse> nlist = new ArrayList<RouteResponse>();
 
			RouteResponse route;
 
			for (int i = 0; i < count; i++) {
				route = list.get(i);
				if (route.getName().toLowerCase().contains(filterString)) {
					nlist.add(route);
				}
			}
 
			results.values = nlist;
			results.count = nlist.size();
 
			return results;
		}
 
		@SuppressWarnings("unchecked")
		@SuppressLint("DefaultLocale")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Open dialogs and rows built before this swap keep the route they were built for.
			filteredData = (ArrayList<RouteResponse>) results.values;
			// Redraws so getCount and getView read the new list.
			notifyDataSetChanged();
		}
 
	}

	/**
	 * Start passes the route name shown as the message to listListener. Cancel only dismisses the
	 * dialog.
	 */
	public void ShowAlertDialog(String title, final String message, final int position) {

        String positiveBtn = "Start";
        String cancelBtn = "Cancel";

        // THEME_HOLO_LIGHT needs the two-argument builder; both buttons close the dialog, and a
        // null title or message leaves that part unset.
        AlertDialog alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listListener.onSuccess(message);
                    }
                })
                .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        if (title != null) {
            alert.setTitle(title);
        }

        if (message != null)
            alert.setMessage(message);
        alert.show();
	}

    /**
     * Same dialog as ShowAlertDialog but built without a theme, for the older versions chosen in
     * getView.
     */
    public void ShowAlertDialogOLD(String title, final String message, final int position) {

        String positiveBtn = "Start";
        String cancelBtn = "Cancel";

        AlertDialog alert = new AlertDialog.Builder(context)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listListener.onSuccess(message);
                    }
                })
                .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        if (title != null) {
            alert.setTitle(title);
        }

        if (message != null)
            alert.setMessage(message);
        alert.show();
    }
}
