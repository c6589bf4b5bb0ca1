/*
 * Lists the children on the current route, with check boxes to record a pick-up or a drop-off for
 * each child. getView shows the pick box only when the child's inbound route matches the stored
 * route id, and the drop box only when its outbound route matches, unless that action is already
 * done. Checking a box sends a timestamped request through TaskExecutor. On success the child is
 * flagged and merged into the per-route pick or drop list in PreferenceManager, then removed from
 * this list; the remaining list is saved back and the view redraws.
 */
package com.zenneno.tracker.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zenneno.tracker.AllAuthorizedPeopleActivity;
import com.zenneno.tracker.R;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.ChildPickDropRequestModel;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.FontUtils;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChildrenAdaptor extends BaseAdapter {


    private Context context;
    private LayoutInflater infalter;
    private List<ChildrenModel> data;
    private boolean isPick;
    /**
     * Read once in the constructor, so every visibility check and every stored list uses the route
     * that was current when the adapter was built.
     */
    private long routeId;

    public ChildrenAdaptor(Context context, List<ChildrenModel> data, boolean isPick) {

        this.context = context;
        this.data = data;
        this.isPick = isPick;
        this.routeId = PreferenceManager.getRouteId(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChildrenModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever a child is removed from the list.
        return position;
    }

    /**
     * This empties the caller's own list, since the adapter keeps the reference it was given.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched again on every call, overwriting the field each time.
        infalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated every time so visibility and checkbox state never carry over
        View view = infalter.inflate(R.layout.children_list_item, parent,
                false);
        ViewHolder holder = new ViewHolder();
        holder.firstName = (TextView) view.findViewById(R.id.firstName);
        holder.displayText = (TextView) view.findViewById(R.id.displayText);
        holder.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        holder.layout = (LinearLayout) view.findViewById(R.id.layout);
        holder.checkBoxLayoutDrop = (LinearLayout) view.findViewById(R.id.checkBoxLayoutDrop);
        holder.checkBoxLayoutPick = (LinearLayout) view.findViewById(R.id.checkBoxLayoutPick);
        holder.dropBtn = (CheckBox) view.findViewById(R.id.dropBtn);
        holder.dropText = (TextView) view.findViewById(R.id.dropText);
        holder.pickBtn = (CheckBox) view.findViewById(R.id.pickBtn);
        holder.pickText = (TextView) view.findViewById(R.id.pickText);

        FontUtils.setFont(context, holder.firstName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.displayText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.dropText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.pickText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        // The name is the first and last name joined by a space; a null part shows as the text
        // null.
        holder.firstName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());

        holder.displayText.setText(data.get(position).getGrade().getDisplayText());

        // The tags record the row position, but the listeners below use the captured position
        // instead.
        holder.dropBtn.setTag(position);
        holder.pickBtn.setTag(position);

        // Example: with routeId 12, a child whose in-route id is 12 shows the pick box, and if its
        // out-route id is also 12, both boxes show. The two checks that follow hide a box again
        // when that action is already done, so they must stay after these.
        if (data.get(position).getInRoute() != null && data.get(position).getInRoute().getId() == routeId) {
            holder.checkBoxLayoutPick.setVisibility(View.VISIBLE);
        }

        if (data.get(position).getOutRoute() != null && data.get(position).getOutRoute().getId() == routeId) {
            holder.checkBoxLayoutDrop.setVisibility(View.VISIBLE);
        }

        if (data.get(position).isDropped()) {
            holder.checkBoxLayoutDrop.setVisibility(View.GONE);
        }

        if (data.get(position).isPicked()) {
            holder.checkBoxLayoutPick.setVisibility(View.GONE);
        }

        // The image is loaded only for a real URL; a null URL or the default image path keeps
        // whatever image the layout provides.
        if (data.get(position).getImageUrl() != null
                && !data.get(position).getImageUrl().equals("/images/user.png")) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.with(context).load(data.get(position).getImageUrl()).into(holder.imgProfile);

        }

        // Tapping the row opens the guardians screen and passes the child's guardian list as a
        // serializable extra under authorizedPersonData.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, AllAuthorizedPeopleActivity.class);
                i.putExtra("authorizedPersonData", (Serializable) data.get(position).getGuardians());
                context.startActivity(i);

            }
        });

        holder.dropBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking sends a request; unchecking does nothing. Each request's success
                // handler acts on the child it was sent for.
                if (isChecked) {
                    childDropTo(data.get(position));
                }

            }
        });

        // The pick box behaves like the drop box: only checking it sends a request, here through
        // childPickTo.
        holder.pickBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    childPickTo(data.get(position));
                }
            }
        });
        return view;
    }

    public class ViewHolder {

        TextView firstName, displayText, dropText, pickText;
        ImageView imgProfile;

        LinearLayout layout, checkBoxLayoutDrop, checkBoxLayoutPick;
        CheckBox dropBtn, pickBtn;

    }

    /**
     * The request carries only the child id and the current time. The final argument is true for
     * this drop request, while childPickTo passes false.
     */
    public void childDropTo(ChildrenModel child) {
        ChildPickDropRequestModel childPickDrop = new ChildPickDropRequestModel();
        childPickDrop.setChildId(child.getId());
        childPickDrop.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, childPickDrop, childDropListener(child), true));
    }

    /**
     * Builds the same request as childDropTo, but sends it with false and the pick listener.
     */
    public void childPickTo(ChildrenModel child) {
        ChildPickDropRequestModel childPickDrop = new ChildPickDropRequestModel();
        childPickDrop.setChildId(child.getId());
        childPickDrop.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, childPickDrop, childPickListener(child), false));
    }

    /**
     * The listener is bound to one child object, so a late reply still updates that child's record
     * even if the list has changed in the meantime.
     */
    CustomListener.AllChildsListener childDropListener(final ChildrenModel child) {
        return new CustomListener.AllChildsListener() {

            @Override
            public void onSuccess(String response) {
                Logger.logger("response = " + response);
                // The flag is set before storing so the saved copy carries it.
                child.setDropped(true);
                storeDropChildrenList(child);
                // The child is removed by object equality, and the shorter list is saved under
                // this route, so a reload shows only children still waiting to be dropped.
                data.remove(child);
                PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
                notifyDataSetChanged();
                Toast.makeText(context, "Child dropped successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                // A null error message falls back to the generic error string.
                if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    CustomListener.AllChildsListener childPickListener(final ChildrenModel child) {
        return new CustomListener.AllChildsListener() {

            @Override
            public void onSuccess(String response) {
                Logger.logger("response = " + response);
                // Follows the same order as the drop path: flag the child, store it, remove it,
                // save the list, then redraw.
                child.setPicked(true);
                storePickChildrenList(child);
                data.remove(child);
                PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
                notifyDataSetChanged();
                Toast.makeText(context, "Child picked successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Merges the child into this route's stored drop list. If nothing is stored yet, a new list
     * holding only this child is saved. Otherwise, each entry with the same id gets its dropped
     * flag copied from the child, and the child is appended only when no id matched. Example:
     * stored ids 5 and 7 with a child of id 7 leaves two entries, with entry 7 updated; a child of
     * id 9 makes three entries.
     */
    public void storeDropChildrenList(ChildrenModel childrenModel) {

        List<ChildrenModel> dropList = PreferenceManager.getChildrenDropList(context, routeId);

        if (dropList == null) {
            dropList = new ArrayList<>();
            dropList.add(childrenModel);

        } else {

            boolean isStored = false;

            // The loop does not stop at the first match, so every stored entry with a duplicate id
            // is updated.
            for (int i = 0; i < dropList.size(); i++) {
                if (dropList.get(i).getId() == childrenModel.getId()) {
                    isStored = true;
                    dropList.get(i).setDropped(childrenModel.isDropped());
                }
            }

            if (!isStored) {
                dropList.add(childrenModel);
            }
        }

        Logger.logger("dropList set = " + new Gson().toJson(dropList));
        PreferenceManager.setChildrenDropList(context, new Gson().toJson(dropList), routeId);
    }

    /**
     * Mirrors storeDropChildrenList for the pick list, copying the picked flag instead of the
     * dropped one.
     */
    public void storePickChildrenList(ChildrenModel childrenModel) {

        List<ChildrenModel> pickList = PreferenceManager.getChildrenPickList(context, routeId);

        if (pickList == null) {
            pickList = new ArrayList<>();
            pickList.add(childrenModel);

        } else {

            boolean isStored = false;

            for (int i = 0; i < pickList.size(); i++) {
                if (pickList.get(i).getId() == childrenModel.getId()) {
                    isStored = true;
                    pickList.get(i).setPicked(childrenModel.isPicked());
                }
            }

            if (!isStored) {
                pickList.add(childrenModel);
            }
        }

        Logger.logger("pickList set = " + new Gson().toJson(pickList));
        PreferenceManager.setChildrenPickList(context, new Gson().toJson(pickList), routeId);
    }
}
