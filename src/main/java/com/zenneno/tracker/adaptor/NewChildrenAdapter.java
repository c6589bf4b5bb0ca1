/*
 * Shows the children of one route as RecyclerView rows and lets the user mark each child as picked
 * or dropped. Binding uses the child's in and out routes and its picked and dropped flags to
 * decide which checkbox rows show. Ticking a box sends a timed request. Its callback flags the
 * child, merges it into the route's stored pick or drop list, removes it from the shared data
 * list, saves the remaining children under the route id and redraws. The route id is read from
 * preferences once, so every comparison and save uses the route stored when the adapter was built.
 */
package com.zenneno.tracker.adaptor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class NewChildrenAdapter extends RecyclerView.Adapter<NewChildrenAdapter.Holder> {
    /**
     * The caller's list itself, not a copy, so removals made by the success callbacks also change
     * the caller's list.
     */
    private List<ChildrenModel> data;
    private Context context;
    private long routeId;

    public NewChildrenAdapter(Context c, List<ChildrenModel> data) {
        this.context = c;
        this.data = data;
        // Read only here. A route stored later is not seen by this adapter, which keeps comparing
        // rows and saving lists under this id.
        routeId = PreferenceManager.getRouteId(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.children_list_adapter, null, false);
        Holder holder = new Holder(view, context, data);
        return holder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        FontUtils.setFont(context, holder.fullName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.gradeName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        holder.fullName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());
        holder.gradeName.setText(data.get(position).getGrade().getDisplayText());
        holder.dropBtn.setTag(position);
        holder.pickBtn.setTag(position);
        // A recycled row keeps the ticks and boxes of the child it showed before; unticking sends
        // nothing.
        holder.dropBtn.setChecked(false);
        holder.pickBtn.setChecked(false);
        holder.checkBoxLayoutPick.setVisibility(View.GONE);
        holder.checkBoxLayoutDrop.setVisibility(View.GONE);

        // Pick goes with the in route and drop with the out route. Example with route id 7: a
        // child with in route 7 and out route 9 shows only the pick box, and a child with in and
        // out route 7 shows both.
        if (data.get(position).getInRoute() != null && data.get(position).getInRoute().getId() == routeId) {
            holder.checkBoxLayoutPick.setVisibility(View.VISIBLE);

        }

        if (data.get(position).getOutRoute() != null && data.get(position).getOutRoute().getId() == routeId) {

            holder.checkBoxLayoutDrop.setVisibility(View.VISIBLE);

        }
        // These checks run after the route checks, so a set picked or dropped flag hides its box
        // even when the route matches.
        if (data.get(position).isDropped()) {
            holder.checkBoxLayoutDrop.setVisibility(View.GONE);

        }
        if (data.get(position).isPicked()) {
            holder.checkBoxLayoutPick.setVisibility(View.GONE);

        }

        // The image is loaded only for a real URL. A null URL or the "/images/user.png" path
        // shows the layout's own image, also on a recycled row.
        if (data.get(position).getImageUrl() != null && !data.get(position).getImageUrl().equals("/images/user.png")) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.with(context)
                    .load(data.get(position).getImageUrl())
                    .into(holder.imgProfile);

        } else {
            Picasso.with(context).cancelRequest(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.profile);
        }
        // Hands the bound child's guardians to AllAuthorizedPeopleActivity under the key
        // "authorizedPersonData".
        holder.authorizedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AllAuthorizedPeopleActivity.class);
                i.putExtra("authorizedPersonData", (Serializable) data.get(position).getGuardians());
                context.startActivity(i);
            }
        });
        // Only checking acts; unchecking sends nothing. Each request's callback acts on the child
        // it was sent for.
        holder.dropBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    childDropTo(data.get(position));
                }
            }
        });
        holder.pickBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    childPickTo(data.get(position));
                }
            }
        });

    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView authorizedIcon, imgProfile;
        TextView fullName, gradeName;
        RelativeLayout layout, checkBoxLayoutPick, checkBoxLayoutDrop;
        CheckBox dropBtn, pickBtn;

        public Holder(View itemView, final Context context, List<ChildrenModel> data) {
            super(itemView);

            authorizedIcon = (ImageView) itemView.findViewById(R.id.authorizedIcon);
            imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
            fullName = (TextView) itemView.findViewById(R.id.fullName);
            gradeName = (TextView) itemView.findViewById(R.id.gradeName);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            checkBoxLayoutDrop = (RelativeLayout) itemView.findViewById(R.id.checkBoxLayoutDrop);
            checkBoxLayoutPick = (RelativeLayout) itemView.findViewById(R.id.checkBoxLayoutPick);

            dropBtn = (CheckBox) itemView.findViewById(R.id.dropBtn);
            pickBtn = (CheckBox) itemView.findViewById(R.id.pickBtn);

        }

    }

    /**
     * The drop and pick requests differ only in the flag passed to childPickDropTask (true here,
     * false in childPickTo) and in the listener that handles the reply. The timestamp is taken at
     * send time.
     */
    public void childDropTo(ChildrenModel child) {

        ChildPickDropRequestModel childPickDrop = new ChildPickDropRequestModel();
        childPickDrop.setChildId(child.getId());
        childPickDrop.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, childPickDrop, childDropListener(child), true));
    }

    private void childPickTo(ChildrenModel child) {

        ChildPickDropRequestModel childPickDrop = new ChildPickDropRequestModel();
        childPickDrop.setChildId(child.getId());
        childPickDrop.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, childPickDrop, childPickListener(child), false));
    }

    /**
     * On success the child of this request is marked dropped and copied into the stored drop
     * list before it is removed.
     */
    CustomListener.AllChildsListener childDropListener(final ChildrenModel child) {
        return new CustomListener.AllChildsListener() {
            @Override
            public void onSuccess(String response) {

                Logger.logger("response = " + response);
                // The flag is set first so that storeDropChildrenList copies the dropped state
                // into a matching stored entry.
                child.setDropped(true);
                storeDropChildrenList(child);
                // Removes the same instance that was taken from data when the box was ticked.
                data.remove(child);
                // Saves the remaining children as JSON under the route id, so a reload of the
                // stored children no longer includes this child.
                PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
                // Rebinds every row, so the removed row disappears and the remaining rows get
                // listeners bound to their new positions.
                notifyDataSetChanged();
                Toast.makeText(context, "Child dropped successfully", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(String msg) {
                // Shows the server message when there is one, otherwise the generic error string.
                // The box stays ticked and no stored state changes.
                if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    /**
     * Handles pick replies the same way childDropListener handles drops: it sets the picked flag
     * and merges the child into the route's pick list before removing it and saving.
     */
    CustomListener.AllChildsListener childPickListener(final ChildrenModel child) {
        return new CustomListener.AllChildsListener() {
            @Override
            public void onSuccess(String response) {

                Logger.logger("response = " + response);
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
     * Merges the child into this route's stored drop list. A null list becomes a new one-item
     * list. Entries with a matching id get the dropped flag updated, and the child is added only
     * when no id matched.
     */
    public void storeDropChildrenList(ChildrenModel childrenModel) {
        boolean isStored = false;
        // Loaded for this adapter's route id.
        List<ChildrenModel> dropList = PreferenceManager.getChildrenDropList(context, routeId);
        if (dropList == null) {
            dropList = new ArrayList<>();
            dropList.add(childrenModel);
        } else {

            // There is no break, so every entry with a matching id is updated. Example: with
            // stored ids [3, 5], child 5 updates that entry and adds nothing, and child 8 gives
            // [3, 5, 8].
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
        // The whole list is written back as JSON on each call.
        PreferenceManager.setChildrenDropList(context, new Gson().toJson(dropList), routeId);
    }

    /**
     * Runs the same merge as storeDropChildrenList, but on the pick list and the picked flag. A
     * null stored list becomes a one-item list holding this child.
     */
    public void storePickChildrenList(ChildrenModel childrenModel) {
        boolean isStored = false;
        List<ChildrenModel> pickList = PreferenceManager.getChildrenPickList(context, routeId);
        if (pickList == null) {
            pickList = new ArrayList<>();
            pickList.add(childrenModel);
        } else {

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
