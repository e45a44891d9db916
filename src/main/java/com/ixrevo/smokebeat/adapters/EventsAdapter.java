/*
 * Shows a list of Event items in a RecyclerView, one row per event with its formatted timestamp,
 * type and text; setNewList swaps the whole list and rebinds every row.
 */
package com.ixrevo.smokebeat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevo.data.Event;
import com.ixrevo.smokebeat.R;

import java.util.ArrayList;
import java.util.List;

import ixrevo.com.comutils.extensions.ExtensionsKt;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyViewHolder> {

    private List<Event> eventsList = null;

    /**
     * Looks up the three TextViews once per inflated row, so binding only has to set their text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvType, tvText;

        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.date);
            tvText = view.findViewById(R.id.text);
            tvType = view.findViewById(R.id.type);
        }
    }


    public EventsAdapter(List<Event> eventsList) {
        this.eventsList = eventsList;
    }

    /**
     * A null list is replaced by an empty one, so getItemCount then returns 0;
     * notifyDataSetChanged makes the RecyclerView rebind all visible rows.
     */
    public void setNewList(List<Event> eventsList) {
        if (eventsList == null) {
            this.eventsList = new ArrayList<>();
        } else {
            this.eventsList = eventsList;
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for its layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_row, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Event event = eventsList.get(position);
        // The pattern puts a line break between the date and the time, so the date field shows on
        // two lines.
        holder.tvDate.setText(ExtensionsKt.formattedDate("yyyy-MM-dd\nkk:mm:ss", event.getTimestamp()));
        holder.tvType.setText(event.getType());
        holder.tvText.setText(event.getText());
    }

    @Override
    public int getItemCount() {
        return eventsList.size();
    }


}
