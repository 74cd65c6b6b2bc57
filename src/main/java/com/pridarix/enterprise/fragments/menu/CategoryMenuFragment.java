/*
 * Shows the current site's categories in a two-column grid, read through ApplicationHelper when
 * the view is created, with no network request or refresh of its own.
 */
package com.pridarix.enterprise.fragments.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.CategoryMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryMenuFragment extends Fragment implements HelperInterface {

    private CategoryMenuAdapter categoryMenuAdapter;
    private RecyclerView recyclerView;
    private TextView txtEmpty;

    public CategoryMenuFragment(){
    }

    public static Fragment newInstance() {
        return new CategoryMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_menu, container, false);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Categories are looked up by the site's id converted to a string.
        List<Category> categories =  getHelper().getCategories(getActivity(), String.valueOf(getHelper().getSite(getActivity()).getId()));
        // The adapter gets txtEmpty along with an empty starting list and receives the real list
        // through swap.
        categoryMenuAdapter = new CategoryMenuAdapter(getActivity(), new ArrayList<Category>(), txtEmpty);
        // When the helper returns null the adapter is never attached, so the grid stays empty; a
        // non-null list, even an empty one, is handed to the adapter.
        if (categories != null){
            recyclerView.setAdapter(categoryMenuAdapter);
            this.categoryMenuAdapter.swap(categories);
        }
        return view;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
