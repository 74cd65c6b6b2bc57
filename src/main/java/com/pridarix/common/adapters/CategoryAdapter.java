/*
 * Shows categories as rows with a name and a remotely loaded background image. Tapping a row that
 * has sub-categories opens CategoryActivity, passing the tapped position and the site's full
 * category list serialized to JSON with Gson. swap only replaces the list contents, so callers
 * must notify the adapter themselves.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.CategoryActivity;
import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CustomViewHolder> implements HelperInterface {

    private List<Category> categories;
    private Activity activity;

    public CategoryAdapter(Activity activity, List<Category> categories) {
        this.categories = categories;
        this.activity = activity;
    }

    /**
     * Unlike the other adapters, this swap neither calls notifyDataSetChanged nor checks for null.
     * A null argument makes addAll throw NullPointerException.
     */
    public void swap(List<Category> categories1) {
        categories.clear();
        categories.addAll(categories1);
    }

    @Override
    public CategoryAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryAdapter.CustomViewHolder holder, int position) {
        final Category category = categories.get(position);
        // Captures the position at bind time so the click listener can pass it on; it is not
        // updated if rows shift without a rebind.
        final Integer positionValue = position;
        if (category.getName() != null) {
            holder.txtCategoryName.setText(category.getName());
        }
        if (category.getBackgroundImage() != null) {
            String imageUrl = "http://" + getHelper().getAppDetails().getImageIp(activity) + "/appimages" + category.getBackgroundImage();
            // Picasso scales the image to 300 by 300 and shows the launcher icon until it loads.
            Picasso.with(activity).load(imageUrl).resize(300, 300).placeholder(R.drawable.ic_launcher_round).into(holder.imgCategory);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Categories with no children ignore taps. The extra carries the whole site
                // category list from the helper, not only the tapped category's children, along
                // with the tapped position.
                if (category.getCategories() != null && category.getCategories().size() > 0) {
                    Category siteCategories = new Category();
                    siteCategories.setCategories(getHelper().getCategories(activity, String.valueOf(getHelper().getSite(activity).getId())));
                    Intent intent = new Intent(activity, CategoryActivity.class);
                    intent.putExtra("position", positionValue);
                    intent.putExtra("category", new Gson().toJson(siteCategories));
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (categories != null ? categories.size() : 0);
    }

    /**
     * Caches the name, image and clickable layout views found once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public ImageView imgCategory;
        public LinearLayout layout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = itemView.findViewById(R.id.txt_category_name);
            imgCategory = itemView.findViewById(R.id.img_category);
            layout = itemView.findViewById(R.id.layout_category);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
