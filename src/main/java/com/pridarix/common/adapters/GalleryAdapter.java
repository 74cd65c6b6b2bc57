/*
 * Lists gallery entries in a RecyclerView, each row showing a type icon, a name and a view button,
 * with an empty-state text view shown when there are no entries. The host replaces the contents
 * through swap. The view button opens ViewGalleryActivity with the tapped entry serialized to JSON
 * by Gson.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.R;
import com.pridarix.common.ViewGalleryActivity;
import com.pridarix.common.models.Gallery;
import com.google.gson.Gson;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.CustomViewHolder> {

    private Activity activity;
    private TextView txtEmpty;
    /**
     * This is the list object passed to the constructor, kept as it is rather than copied, so swap
     * clears and refills the caller's list too. It must be non-null before swap is called.
     */
    private List<Gallery> galleries;

    public GalleryAdapter(Activity activity, List<Gallery> datas, TextView txtEmpty) {
        this.activity = activity;
        this.galleries = datas;
        this.txtEmpty = txtEmpty;
    }

    /**
     * A null or empty list clears all rows and shows the empty text. Otherwise the text is hidden
     * with INVISIBLE, so it still takes up its layout space.
     */
    public void swap(List<Gallery> datas){
        galleries.clear();
        if (datas != null && datas.size() > 0) {
            galleries.addAll(datas);
            txtEmpty.setVisibility(View.INVISIBLE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgGallery;
        public Button btnView;
        public TextView txtName;

        public CustomViewHolder(View view) {
            super(view);
            imgGallery = view.findViewById(R.id.img_gallery);
            btnView = view.findViewById(R.id.btn_view);
            txtName = view.findViewById(R.id.txt_name);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_gallery_row, parent, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final Gallery gallery = galleries.get(position);
        // Only "photo", "pdf", "video" and "music" set an icon, compared with exact case. Any
        // other type shows none, not the icon the recycled view last showed.
        holder.imgGallery.setImageDrawable(null);
        if (gallery.getType() != null && gallery.getType().equals("photo")){
            holder.imgGallery.setImageResource(R.drawable.img_image);
        }
        if (gallery.getType() != null && gallery.getType().equals("pdf")){
            holder.imgGallery.setImageResource(R.drawable.img_pdf);
        }
        if (gallery.getType() != null && gallery.getType().equals("video")){
            holder.imgGallery.setImageResource(R.drawable.img_video);
        }
        if (gallery.getType() != null && gallery.getType().equals("music")){
            holder.imgGallery.setImageResource(R.drawable.img_music);
        }
        // A null name is cleared to empty text, so a recycled row does not keep the previous
        // entry's name.
        if (gallery.getName() != null){
            holder.txtName.setText(gallery.getName());
        }else{
            holder.txtName.setText("");
        }
        // Only the view button reacts to taps. The entry is sent under the "gallery" key as a Gson
        // JSON string.
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, ViewGalleryActivity.class)
                        .putExtra("gallery", new Gson().toJson(gallery)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleries != null ? galleries.size() : 0;
    }
}
