package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddCategoryActivity;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.fragments.category.AddCategoryFragment;
import com.pridarix.enterprise.fragments.category.CategoryListFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

/***********************************************************************************************************
 *
 * Adapter class for category list. This class manipulates category data into view.
 *
 **********************************************************************************************************/
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CustomViewHolder>
        implements HelperInterface {

    private List<Category> categories; //category list
    private Activity activity; //activity class
    private TextView txtEmpty; //empty view

    private int position; // position of tab ViewPager

    /**
     * Constructor of this class
     *
     * @param activity   Activity object
     * @param categories category list
     * @param txtEmpty   TextView object
     * @param position   position of tab ViewPager
     */
    public CategoryListAdapter(Activity activity, List<Category> categories, TextView txtEmpty,
                               int position) {
        this.categories = categories;
        this.activity = activity;
        this.txtEmpty = txtEmpty;

        this.position = position;
    }

    /**
     * Swap or update category list dynamically
     *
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_categoy_list_row,
                parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Here manipulate category data into view
     *
     * @param holder View holder
     * @param position Position of category array list
     */
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Category category = categories.get(position);
        if (category.getName() != null)
            holder.txtCategoryName.setText(category.getName());
        if (category.getBackgroundImage() != null) {
            String path = "http://" + getHelper().getAppDetails().getImageIp(activity) +
                    "/appimages" + category.getBackgroundImage();
            Picasso.with(activity).load(path).placeholder(R.drawable.ic_launcher_round).
                    into(holder.imgCategory);
        } else {
            holder.imgCategory.setImageResource(R.drawable.ic_launcher_round);
        }

        // For deleting category
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCategory(category);
            }
        });

        // For editing category
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddCategory(category);
            }
        });
    }

    /**
     * Add fragment dynamically
     *
     * @param category Category object
     */
    private void addAddCategory(Category category) {
        FragmentManager manager = ((AddCategoryActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.frame_category, AddCategoryFragment.newInstance(category, position),
                "fragment_add_category");
        transaction.addToBackStack("fragment_add_category");
        transaction.commit();
    }

    /**
     * delete category on user approach
     *
     * @param category Category object
     */
    private void deleteCategory(final Category category) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.delete_category))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(activity.getResources().getString(R.string.do_you_want_delete_category))
                .setPositiveButton(activity.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkUtil.checkNetworkConnection(activity)) {
                                    new DeleteCategoryTask(category).execute();
                                } else ApplicationUtil.showMessageNoConnection(txtEmpty, activity);
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Return number of category list available
     *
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
        public ImageView imgCategory, imgEdit, imgDelete;
        public CardView cardView;

        /**
         * Here intialize UI widgets
         * @param itemView View
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = (TextView) itemView.findViewById(R.id.txt_category_name);
            imgCategory = (ImageView) itemView.findViewById(R.id.img_category);
            imgEdit = (ImageView) itemView.findViewById(R.id.img_edit);
            imgDelete = (ImageView) itemView.findViewById(R.id.img_delete);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Async class for deleting category from server
     */
    private class DeleteCategoryTask extends AsyncTask<Void, Void, Boolean> {
        private Category category; //category object
        private Dialog progress; //progress object

        /**
         * Constructor of this class
         * @param category Category object
         */
        public DeleteCategoryTask(Category category) {
            this.category = category;
        }

        /**
         * Do this operation preparing for execution
         */
        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }

        /**
         * Do in background operations to delete category from server
         * @param params nil arg
         * @return true if the server reports success, false otherwise
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("deletecategory");
            common.setMethod("DELETE");
            category.setOrgId(getHelper().getSite(activity).getOrgId());
            category.setSiteId(getHelper().getSite(activity).getId());
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String data = httpInvoker.loadFromNetwork(common, activity);
                if (data != null && data.equals("success"))
                    return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * What next execution after execute operation
         * @param aBoolean true or false
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progress.cancel();
            if (aBoolean) {
                // notify deleted message to user
                Toast.makeText(activity, activity.getResources()
                        .getString(R.string.category_successfully_deleted), Toast.LENGTH_SHORT)
                        .show();
                if (activity instanceof AddCategoryActivity) {
                    Fragment currentFragment = ((AddCategoryActivity) activity)
                            .getSupportFragmentManager().findFragmentByTag("android:switcher:" +
                                    R.id.view_pager + ":" +
                                    ((AddCategoryActivity) activity).mViewPager.getCurrentItem());
                    if (currentFragment != null) {
                        ((CategoryListFragment) currentFragment).updateCategoryList();
                    }
                }
            } else {
                ApplicationUtil.showMessage(txtEmpty, activity.getResources()
                        .getString(R.string.error_in_deleting_category));
            }
        }
    }
}
