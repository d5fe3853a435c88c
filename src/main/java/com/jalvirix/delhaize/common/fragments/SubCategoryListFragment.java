/*
 * Lists the sub categories of one chosen category, labelling each row with its localized name and
 * product count, and passes a tapped row to a registered SubCategoryListEvents listener.
 * onCreateView inflates the layout and binds the ListView to a private ArrayAdapter. A caller then
 * hands a category to initialiseListContents, which filters its sub categories and posts an
 * adapter refill to the UI thread. initialiseListContents depends on onCreateView having already
 * created the adapter, because the posted refill uses it.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SubCategoryListFragment extends SherlockFragment {

	private static final String TAG = SubCategoryListFragment.class.getSimpleName();
	
	private ListView listView;
	/**
	 * Holds the filtered rows from the latest load with sub categories; it is not reset when a
	 * category without sub categories is loaded.
	 */
	private ArrayList<ProductGroupCategory> categoriesNotEmpty;
	
	private SubCategoryAdapter adapter;
	
	private ProductGroupCategory[] subCategories;
	
	// events listener
	private SubCategoryListEvents subCategoryListEvents;
	
	// the sub category to be displayed
	private ProductGroupCategory category;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_sub_category_list, null);
		
		initialiseUi (fragment);

		return fragment;
	}
	
	public interface SubCategoryListEvents {
		
		public void displayProductList (ProductGroupCategory category);
	}
	
	/**
	 * initialises the sub category list view gallery
	 * @param fragment
	 */
	private void initialiseUi(View fragment) {
		listView = (ListView) fragment.findViewById(R.id.sub_category_list);
		adapter = new SubCategoryAdapter(getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (subCategoryListEvents != null) {	
					// The adapter's rows can be a synthetic row with id -1, so the listener may
					// receive either a real sub category or that row.
					subCategoryListEvents.displayProductList((ProductGroupCategory) adapter.getItem(pos));
				}
			}
		});

	}
	
	/**
	 * Initialises the product list 
	 * @param loadCategory the category whose sub categories are listed
	 */
	public void initialiseListContents(ProductGroupCategory loadCategory) {
		// The list is rebuilt only when nothing has been loaded yet or the new category's code
		// differs, so the same category passed twice leaves the list untouched; loadCategory must
		// not be null.
		if (category == null || !category.getCode().equals(loadCategory.getCode())) {
			category = loadCategory;
			subCategories = loadCategory.getSubCategories();
			if(subCategories.length == 0){
				// With no sub categories, one row with id -1 is built from the category's own
				// code, name, localized names and count, so the list still shows a single entry
				// for the whole category.
				ProductGroupCategory showAllProductGroup = new ProductGroupCategory(-1,loadCategory.getCode(),null,loadCategory.getName(),loadCategory.getLocalizedNames(),loadCategory.getCount(),null);
				subCategories=new ProductGroupCategory[1];
				subCategories[0]=showAllProductGroup;
				Log.d(TAG,"show all product");
				setListContents(subCategories);
			}else{		
				categoriesNotEmpty = new ArrayList<ProductGroupCategory>(); 
				for( int i=0; i<subCategories.length; i++) {
					// Only zero counts are dropped; for example counts 5, 0 and 3 leave two rows.
					if (subCategories[i].getCount() != 0) {
						categoriesNotEmpty.add(subCategories[i]);
					}
				}
				// Sized to match the list, so toArray fills and returns this same array.
				subCategories = new ProductGroupCategory[categoriesNotEmpty.size()];
				setListContents(categoriesNotEmpty.toArray(subCategories));
			}
		}
	}

	/**
	 * Set the list contents for the sub category
	 * based on the category result from the client
	 */
	private void setListContents(ProductGroupCategory[] categories) {
		final ProductGroupCategory[] productGroups = categories;
		// Copies the rows into a new list, so later changes to the passed array do not alter what
		// the posted runnable adds.
		final ArrayList<ProductGroupCategory> list = new ArrayList<ProductGroupCategory>(Arrays.asList(productGroups));
		Runnable r = new  Runnable() {
			
			@Override
			public void run() {
				// remove and re-add the contents of the list
				adapter.clear();
				for ( ProductGroupCategory productGroup: list) {
					adapter.add(productGroup);
				}
				
				adapter.notifyDataSetChanged();
			}
		};
		// When the fragment is not attached, getActivity is null and the refill is dropped,
		// although category has already been updated.
		if (getActivity()!= null){
			getActivity().runOnUiThread(r);
		}
	}


	/**
	 * sets the listener for the sub category list events
	 * such as category selections
	 * @param subCategoryListEvents  the listener for category events 
	 */
	public void setSubCategoryListEvents(SubCategoryListEvents subCategoryListEvents) {
		this.subCategoryListEvents = subCategoryListEvents;
	}
	
	private static class SubCategoryAdapter extends ArrayAdapter<ProductGroupCategory> {
		
		private FontManager fontManager;
		
		LayoutInflater mInflater;

		/**
		 * initialising sub category adapter
		 * @param context a context for the list
		 */
		public SubCategoryAdapter (Context context) {
			// getView is overridden, so the ArrayAdapter's own row inflation from these resource
			// ids is never used.
			super(context, 0, -1);
			
			fontManager = ((BaseDelhaizeApplication)context.getApplicationContext()).getFontManager();
			mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView (int pos, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only its text and font are reset.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_sub_categories, parent, false);
			}
			TextView textView = ((TextView) convertView.findViewById(R.id.sub_categories_list_item));

			fontManager.setFont(textView);
			
			StringBuilder sb = new StringBuilder();
			
			if(getItem(pos).getId() == -1){
				sb.append(getItem(pos).getCategoryLocalizedName(parent.getContext()));
			}
			else{
				sb.append(getItem(pos).getCategoryLocalizedName(parent.getContext()));
			}
			
			// Produces a label such as "Dairy (12)".
			sb.append(" (");
			sb.append(getItem(pos).getCount());
			sb.append(')');
			textView.setText(sb.toString());

			return convertView;
		}
	}
}
