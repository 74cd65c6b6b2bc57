/*
 * Shows the child categories of one level of a category tree as rows with a name and a picture,
 * and drives navigation down the tree. Tapping a category that has children of its own adds
 * another CategoryFragment to the hosting CategoryActivity's back stack, one level deeper. Tapping
 * a category with no children starts MenuActivity with the category as JSON and the current level.
 * swap refills the caller's list in place and toggles the empty label, and images come through
 * Picasso from the host that ApplicationHelper gives.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.CategoryActivity;
import com.pridarix.common.MenuActivity;
import com.pridarix.common.R;
import com.pridarix.common.fragment.CategoryFragment;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.CustomViewHolder> implements HelperInterface {
    private List<Category> categories;
    private Activity activity;
    /**
     * The children of this category, not the rows shown here, become the list handed to the next
     * level.
     */
    private Category topCategory;
    private TextView txtEmpty;
    /**
     * Depth of this list in the tree; it is sent unchanged to MenuActivity and as level + 1 to the
     * next fragment, so it must be non-null when a row with children is tapped, or unboxing fails.
     */
    private Integer level;

    public SubCategoryAdapter(Activity activity, List<Category> categories, Category topCategory, TextView txtEmpty, Integer level) {
        this.categories = categories;
        this.activity = activity;
        this.topCategory = topCategory;
        this.txtEmpty = txtEmpty;
        this.level = level;
    }

    public void swap(List<Category> localCategories) {
        categories.clear();
        if (localCategories != null && localCategories.size() > 0) {
            categories.addAll(localCategories);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSubCategoryName;
        public ImageView imgSubCategory;
        public LinearLayout layout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtSubCategoryName = itemView.findViewById(R.id.txt_sub_category_name);
            imgSubCategory = itemView.findViewById(R.id.img_sub_category);
            layout = itemView.findViewById(R.id.layout_sub_category);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sub_category_row, parent, false);
        return new CustomViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Category category = categories.get(position);
        if (category.getName() != null)
            holder.txtSubCategoryName.setText(category.getName());
        else
            holder.txtSubCategoryName.setText("");
        if (category.getBackgroundImage() != null) {
            String url = "http://" + getHelper().getAppDetails().getImageIp(activity) + "/appimages" + category.getBackgroundImage();
            // Resizes to 300 by 300 pixels before display.
            Picasso.with(activity).load(url).resize(300, 300).into(holder.imgSubCategory);
        } else {
            // Cleared, with any load still running for an earlier row, so a recycled row shows
            // no other category's picture.
            Picasso.with(activity).cancelRequest(holder.imgSubCategory);
            holder.imgSubCategory.setImageDrawable(null);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set list for next category
                if (category.getCategories() != null && category.getCategories().size() > 0) {
                    // A new Category used only as a container for the list of siblings that have
                    // children of their own.
                    Category localCategory = new Category();
                    List<Category> list = new ArrayList<>();
                    // Keeps only children that have their own children: A with children, B
                    // without, C with children give the list [A, C].
                    for (Category tempCategory : topCategory.getCategories()) {
                        if (tempCategory.getCategories() != null && tempCategory.getCategories().size() > 0) {
                            list.add(tempCategory);
                        }
                    }
                    // Index of the tapped category in the filtered list, matched by name: with [A,
                    // C] and C tapped it becomes 1. If names repeat, the last match wins, and it
                    // stays -1 when nothing matches.
                    int position = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName().equals(category.getName())) {
                            position = i;
                        }
                    }
                    localCategory.setCategories(list);
                    addCategory(position, localCategory);
                } else {
                    //goto menu
                    Intent intent = new Intent(activity, MenuActivity.class);
                    // The category travels as a Gson JSON string under the key category, so
                    // MenuActivity has to parse it back into the same model.
                    intent.putExtra("category", new Gson().toJson(category));
                    intent.putExtra("level", level);
                    activity.startActivity(intent);
                }
            }


        });
    }

    private void addCategory(Integer position, Category category) {
        // The cast needs the adapter's activity to be a CategoryActivity; any other host throws
        // ClassCastException on the first tap of a row that has children.
        FragmentTransaction fragmentTransaction = ((CategoryActivity) activity)
                .getSupportFragmentManager().beginTransaction();
        Fragment newFragment = CategoryFragment.newInstance(position, level + 1, category);
        // add keeps the earlier fragment in place under the new one, and addToBackStack lets Back
        // remove the new level; the activity layout must contain frame_category.
        fragmentTransaction.add(R.id.frame_category, newFragment, "fragment_sub_category");
        fragmentTransaction.addToBackStack("fragment_sub_category");
        // commit schedules the transaction to run later on the main thread, so the new fragment
        // does not exist yet when this method returns.
        fragmentTransaction.commit();
    }


    @Override
    public int getItemCount() {
        return (categories != null) ? categories.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

}
