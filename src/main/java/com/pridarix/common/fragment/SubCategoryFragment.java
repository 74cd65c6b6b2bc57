/*
 * Shows the child categories of one category in a two-column grid. newInstance packs the nesting
 * level and the category, as Gson JSON, into the fragment arguments. onCreate reads them back, and
 * onCreateView builds the grid and hands the category's children to the adapter.
 */
package com.pridarix.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.R;
import com.pridarix.common.adapters.SubCategoryAdapter;
import com.pridarix.common.models.Category;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SubCategoryFragment extends Fragment {

    public SubCategoryAdapter subCategoryAdapter;
    private RecyclerView recyclerView;
    private TextView txtEmpty;

    private Integer level;
    private Category category;

    /**
     * level must be non-null, since putInt unboxes it. The category travels as a JSON string, so
     * the Bundle needs no Parcelable form of it.
     */
    public static Fragment newInstance(Integer level, Category category) {

        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putString("category", new Gson().toJson(category));
        subCategoryFragment.setArguments(bundle);

        return subCategoryFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // getInt yields 0 when the key is absent, so a fragment built without newInstance acts as
        // level 0.
        level = bundle.getInt("level");
        String categoryString = bundle.getString("category");
        category = new Gson().fromJson(categoryString, Category.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        txtEmpty = view.findViewById(R.id.txt_empty);

        // The adapter starts with an empty list and is filled by swap just below, after it has
        // been attached to the RecyclerView.
        subCategoryAdapter = new SubCategoryAdapter(getActivity(), new ArrayList<Category>(), category, txtEmpty, level);
        recyclerView.setAdapter(subCategoryAdapter);
        subCategoryAdapter.swap(category.getCategories());

        return view;
    }
}
