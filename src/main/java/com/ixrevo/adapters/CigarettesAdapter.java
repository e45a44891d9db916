package com.ixrevo.adapters;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevo.data.Cigarette;
import com.ixrevo.interfaces.ICigaretteClick;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import ixrevo.com.comutils.extensions.ExtensionsKt;

/**
 * Class that handle cigarettes questions in recycler view.
 * Each row can be answered with yes (i smoke) or no (Misident); the answered row is removed
 * and the answer is passed to the click listener.
 */
public class CigarettesAdapter extends RecyclerView.Adapter<CigarettesAdapter.MyViewHolder> {

    /**
     * Full date with time, used for rows that are neither today nor yesterday.
     */
    private final String DATE_FORMAT = "yyyy.MM.dd - HH:mm";
    private final String TIME_FORMAT = "HH:mm";

    /**
     * Backing list shared by reference with the caller; answered rows are removed from it in
     * place.
     */
    List<Cigarette> cigaretteInfoList;
    ICigaretteClick mClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvCigDate;
        AppCompatImageButton btnYes;
        AppCompatImageButton btnNo;

        public MyViewHolder(View view) {
            super(view);

            tvCigDate = (TextView) view.findViewById(R.id.date);
            btnYes = (AppCompatImageButton) view.findViewById(R.id.btn_yes);
            btnNo = (AppCompatImageButton) view.findViewById(R.id.btn_no);
        }
    }

    /**
     * The list is kept as given, not copied, so a null list fails on the first getItemCount call;
     * use setNewList to pass null.
     */
    public CigarettesAdapter(List<Cigarette> cigaretteInfoList, ICigaretteClick listener) {
        this.cigaretteInfoList = cigaretteInfoList;
        mClickListener = listener;
    }

    /**
     * A null list is replaced with an empty one so the adapter always has a list to count.
     */
    public void setNewList(List<Cigarette>cigaretteInfoList){
        if (cigaretteInfoList==null){
            this.cigaretteInfoList = new ArrayList<>();
        }else{
            this.cigaretteInfoList = cigaretteInfoList;
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cigarette_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The cigarette is captured per bind so each click answers the row shown, even after
        // positions shift.
        final Cigarette cig = cigaretteInfoList.get(position);
        // The label is relative to the time of binding, so a row bound before midnight keeps
        // saying today until rebound.
        String cigText = getCigText(cig,System.currentTimeMillis());
        holder.tvCigDate.setText(cigText);

        //No button
        holder.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(holder,false,cig);
            }
        });

        //Yes button
        holder.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(holder,true,cig);
            }
        });
    }

    /**
     * Removes the row and passes the answer on; isSmoke is true for the yes button and false for
     * no.
     */
    private void onItemClick(RecyclerView.ViewHolder holder, boolean isSmoke, Cigarette cig) {
        // The position is read from the holder at click time, before the list changes, so it still
        // matches the row being removed. A row already answered and being removed has none, and a
        // second tap on it is ignored.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        notifyItemRemoved(holder.getAdapterPosition());
        // Removal is by object, so only the first equal entry is dropped if the list holds
        // duplicates.
        cigaretteInfoList.remove(cig);
        mClickListener.onCigaretteAnswer(isSmoke,cig);
    }

    @Override
    public int getItemCount() {
        return cigaretteInfoList.size();
    }

    /**
     * Builds the label: today or yesterday with time only, otherwise the full date and time.
     */
    private String getCigText(Cigarette cig, long now){
        // The third argument is the day offset: 0 checks the same day as now, 1 checks the day
        // before.
        if (GeneralUtils.isSameDay(cig.getTimestamp().getTime(), now,0)){
            return MyApp.instance.getString(R.string.today_at) + " " + ExtensionsKt.formattedDate(TIME_FORMAT, cig.getTimestamp());
        }else if (GeneralUtils.isSameDay(cig.getTimestamp().getTime(),now,1)){
            return MyApp.instance.getString(R.string.yesterday_at) + " " + ExtensionsKt.formattedDate(TIME_FORMAT, cig.getTimestamp());
        }

        return ExtensionsKt.formattedDate(DATE_FORMAT, cig.getTimestamp());
    }
}
