/*
 * Shows a list of guardian records as cards in a RecyclerView. onCreateViewHolder inflates a card
 * and looks up its views in Holder, and onBindViewHolder fills in the name, relation and profile
 * image for the row at each position. The adapter keeps the list reference it was given rather
 * than a copy, so clear() empties the caller's list too before redrawing.
 */
package com.zenneno.tracker.adaptor;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenneno.tracker.R;
import com.zenneno.tracker.models.GuardiansModel;

import java.util.List;

public class AuthorizedPeopleAdapter extends RecyclerView.Adapter<AuthorizedPeopleAdapter.Holder> {

    int deletePosicion;
    private List<GuardiansModel> data;
    private Context context;
    private boolean clickEvent;

    public AuthorizedPeopleAdapter(Context c, List<GuardiansModel> data, boolean clickEvent) {
        this.context = c;
        this.data = data;
        this.clickEvent = clickEvent;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view is inflated with no parent, so the root layout's XML layout parameters are not
        // applied, and the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.authorized_list_adapter, null, false);
        Holder holder = new Holder(view, context, data);
        return holder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // The full name is the first and last name joined by one space; a null part shows as the
        // text null through string concatenation.
        holder.firstName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());

        // A missing relation gets the fixed text No_Data, so a recycled card never keeps the
        // previous row's relation.
        if (data.get(position).getRelation() != null){
            holder.relation.setText(data.get(position).getRelation());
        }else {
            holder.relation.setText("No_Data");
        }
        // The tag is reset on every bind, so a recycled card always carries the position of the
        // row it currently shows.
        holder.card_view.setTag(position);
        // The URL is stored as the tag before loading, so the image view records which address it
        // was asked to show. Without a URL a recycled card shows the layout's own image again.
        if (data.get(position).getImageUrl() != null) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.with(context).load(data.get(position).getImageUrl()).into(holder.imgProfile);
        } else {
            Picasso.with(context).cancelRequest(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.profile);
        }


    }

    /**
     * After this, getItemCount returns 0 and every card is removed from the list on screen.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the card's views found once at inflation, so binding does not search the layout again.
     */
    public class Holder extends RecyclerView.ViewHolder {


        TextView firstName, nameText, dateText, date, genderText, relation, gender;
        ImageView imgProfile, overflow;
        CardView card_view;

        public Holder(View itemView, final Context context, final List<GuardiansModel> data) {
            super(itemView);

            imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            firstName = (TextView) itemView.findViewById(R.id.firstName);
            genderText = (TextView) itemView.findViewById(R.id.genderText);
            relation = (TextView) itemView.findViewById(R.id.relation);
            dateText = (TextView) itemView.findViewById(R.id.date);
            date = (TextView) itemView.findViewById(R.id.firstName);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            overflow = (ImageView) itemView.findViewById(R.id.overflow);

        }
    }
}
