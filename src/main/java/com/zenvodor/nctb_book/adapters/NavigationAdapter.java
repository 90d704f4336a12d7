/*
 * RecyclerView adapter for a strip of navigation items, each an icon and a title from a
 * NavigationItem. Rows are sized from the parent's measured size when their holder is created,
 * four to the width. Clicks report the view and its adapter position to the OnItemClickListener
 * given to the constructor. updateItems swaps the whole list and redraws every row.
 */
package com.zenvodor.nctb_book.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.listeners.OnItemClickListener;
import com.zenvodor.nctb_book.models.NavigationItem;

import java.util.ArrayList;

/**
 * The adapter is declared without a holder type, so onBindViewHolder casts to
 * NavigationViewHolder.
 */
public class NavigationAdapter extends RecyclerView.Adapter {

    private ArrayList<NavigationItem> items;
    private Context context;
    private OnItemClickListener listener;

    public NavigationAdapter( ArrayList<NavigationItem> items, Context context,OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener=listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateViewHolder, so the cast holds.
        bindViewHolder((NavigationViewHolder) holder, position);
    }

    public void bindViewHolder(
            NavigationViewHolder holder, int pos) {
        NavigationItem item = items.get(pos);


        holder.title.setText(item.getTitle());
        // The drawable is resolved again on every bind from the item's resource id.
        holder.icon.setImageDrawable(context.getResources().getDrawable(item.getIconResId()));
        Log.e("holder",""+holder.title.getText());
    }
    /**
     * Keeps the caller's list reference and rebinds all rows through notifyDataSetChanged.
     */
    public void updateItems(ArrayList<NavigationItem> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    public NavigationViewHolder inflateViewHolder(
            ViewGroup parent, int viewType) {
        NavigationViewHolder holder;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyler_row_navigation, parent, false);
        // Sizes are read when the holder is created. An unmeasured parent gives 0, and a 1080 px
        // wide parent gives 270 px per item.
        int itemHeight=parent.getMeasuredHeight();
        int itemWidth=parent.getMeasuredWidth()/4;
        // each item takes a quarter of the parent's width and its full height
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        holder = new NavigationViewHolder(view);
        return holder;
    }

    /**
     * Declared as an inner class so onClick can reach the adapter's listener field.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon ;
        TextView title ;

        public NavigationViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView)itemView.findViewById(R.id.img);
            title = (TextView)itemView.findViewById(R.id.txt);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A null listener means clicks are ignored. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while the row's position is unknown.
            if(listener!=null){
                listener.onItemClick(v,getAdapterPosition());
            }
        }

    }

}
