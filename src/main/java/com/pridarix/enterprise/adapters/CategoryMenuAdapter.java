package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.enterprise.MenuListActivity;
import com.pridarix.enterprise.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/***********************************************************************************************************
 *
 * Adapter class for category list. This class manipulates category data into view.
 *
 **********************************************************************************************************/
public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.CustomViewHolder>
        implements HelperInterface {

    private List<Category> categories; //category list
    private Activity activity; //activity class
    private TextView txtEmpty; //empty view

    /**
     * Constructor of this class
     * @param activity Activity object
     * @param categories category list
     * @param txtEmpty TextView object
     */
    public CategoryMenuAdapter(Activity activity, List<Category> categories, TextView txtEmpty) {
        this.categories = categories;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Swap or update category list dynamically
     * @param categories category list
     */
    public void swap(List<Category> categories) {
        this.categories.clear();
        if (categories != null && categories.size() > 0) {
            this.categories.addAll(categories);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * Here inflate the view based on Ui layout
     * @param parent Group
     * @param viewType Type of view
     * @return View Holder
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_categoy_menu_row,
                parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Here manipulate category data into view
     * @param holder View holder
     * @param position Position of category array list
     */
    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final Category category = categories.get(position);
        if (category.getName() != null)
            holder.txtCategoryName.setText(category.getName());
        if (category.getBackgroundImage() != null) {
            String path = "http://" + getHelper().getAppDetails().getImageIp(activity) +
                    "/appimages" + category.getBackgroundImage();
            Picasso.with(activity).load(path).resize(300, 300)
                    .placeholder(R.drawable.ic_launcher_round)
                    .into(holder.imgCategory);
        } else {
            holder.imgCategory.setImageResource(R.drawable.ic_launcher_round);
        }

        // Open the page of this category in the menu pager
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuListActivity) activity).mViewPager.setCurrentItem(position + 1);
            }
        });
    }

    /**
     * Return number of category list available
     * @return size of category list
     */
    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * Get the ApplicationHelper object for common methods accessing on project
     *
     * @return ApplicationHelper
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Custom view holder class
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public ImageView imgCategory;
        public CardView cardView;

        /**
         * Here intialize UI widgets
         * @param itemView View
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txt_category_name);
            imgCategory = (ImageView) itemView.findViewById(R.id.img_category);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
