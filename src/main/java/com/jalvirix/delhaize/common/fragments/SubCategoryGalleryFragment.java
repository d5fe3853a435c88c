package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.SubCategoryGalleryAdapter;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.otto.catalog.GetCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.views.SubCategoryGallery;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Initialises and controls the Sub Category horizontal gallery view.
 */
public class SubCategoryGalleryFragment extends BaseFragment { 

	/**
	 * Poll interval in milliseconds: while the gallery is still moving, its position is sampled
	 * again after this delay.
	 */
	private static final int GALLERY_UPDATE_POLL_CHECK = 100;	//Milliseconds

	// Sub category horizontal gallery view
	private SubCategoryGallery galleryView;

	//Sub category gallery arrow
	private ImageView arrowLeft;
	//Sub category gallery arrow
	private ImageView arrowRight;

	//Gallery Scroll listener
	private GalleryScrollHandler galleryScrollHandler;

	// Sub category gallery array
	private ProductGroupCategory[] subCategories;

	private CatalogModel catalogModel;

	// manages the adapter view for the sub categories 
	private SubCategoryGalleryAdapter adapter;

	// Selected category for the sub category
	private ProductGroupCategory selectedCategory;

	// listens out for category events in the gallery
	private SubCategoryEvents subCategoryEvents;

	private String parentName;

	private int subCategoryPos;

	// Stores the current position in the sub category gallary
	private int selectedItem = 0;

	// Indicates if the user has clicked on a sub category
	private boolean itemClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContentViewIds is an instance field initialised at construction, so it is already
		// filled when this runs.
		setContentViewLayoutResource(mContentViewIds);

		setCategoryParentName();

		// Must run before initialiseUi, because the adapter there is built from the subCategories
		// array filled here.
		initialiseCategory();

		return initialiseUi(inflater);
	}

	/**
	 * sets the category parent name from intent
	 */
	public void setCategoryParentName() {
		parentName = getActivity().getIntent().getStringExtra("com.jalvirix.delhaize.INTENT_ACTIVITY_TITLE_NON_LOCALIZED");

	}

	/**
	 * if the categories have been successfully loaded from the network
	 * displays the category information and send the fragment
	 * the information
	 * @param getCategoriesCompleteEvent
	 */
	@Subscribe public void getCategoriesComplete(GetCategoriesCompleteEvent getCategoriesCompleteEvent) {
		getActivity().runOnUiThread(new Runnable() {

			@Override 
			public void run() {
				displayContentView(getView());

				// subCategories is never null here once initialiseUi has run. The length check
				// keeps index 0 from being read on an empty gallery.
				if (subCategoryEvents != null && subCategories.length > 0) {
					subCategoryEvents.categoryGalleryItemChanged(subCategories[0].getSubCategories());
				}
			}
		});

	}

	/**
	 * Initialise the category information
	 */
	private void initialiseCategory() {
		// -1 is the default when the extra is absent; the range check below then leaves
		// subCategories null.
		subCategoryPos = getActivity().getIntent().getIntExtra("com.jalvirix.delhaize.INTENT_SUB_CATEGORY", -1);

		catalogModel = (CatalogModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CatalogModel.class);
		ProductGroupCategory[] categories = catalogModel.getRetrievedCategories("get_categories");

		// Only an index inside the retrieved array selects a category; otherwise nothing is
		// selected and the gallery later shows no items.
		if (categories != null && subCategoryPos > -1 && subCategoryPos < categories.length) {
			selectedCategory = categories[subCategoryPos];
			subCategories = selectedCategory.getSubCategories();

			ArrayList<ProductGroupCategory> categoriesNotEmpty = new ArrayList<ProductGroupCategory>();
			for (int i=0; i<subCategories.length; i++) {
				// Only sub categories with a positive count are kept, so gallery positions index
				// this filtered array, e.g. counts [3, 0, 5] give two items and position 1 is the
				// third original entry.
				if (subCategories[i].getCount() > 0) {
					categoriesNotEmpty.add(subCategories[i]);
				}
			}

			ProductGroupCategory[] tempSubCategories = new ProductGroupCategory[categoriesNotEmpty.size()];
			subCategories = categoriesNotEmpty.toArray(tempSubCategories);			
		}		
	}

	/**
	 * Initialises the sub category gallery 
	 * with the contents to be displayed
	 * @param inflater inflater for the fragment layout
	 * @return the inflated gallery view
	 */
	private View initialiseUi(LayoutInflater inflater) {
		// Null when the intent held no valid category index; an empty array keeps the adapter and
		// length checks working.
		if (subCategories == null) {
			subCategories = new ProductGroupCategory[0];
		}

		int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.sub_category_gallery_horizontal_spacing);

		View view = inflater.inflate(R.layout.fragment_sub_category_gallery, null);
		arrowLeft = (ImageView) view.findViewById(R.id.sub_category_left_arrow);
		arrowRight = (ImageView) view.findViewById(R.id.sub_category_right_arrow);

		galleryView = (SubCategoryGallery) view.findViewById(R.id.sub_category_gallery);

		// initialise the size of the item in the gallery view
		galleryView.initialiseSize(horizontalSpacing);
		// No selection callbacks fire while flinging; onItemSelected reports the item where the
		// fling settles.
		galleryView.setCallbackDuringFling(false);
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Check is an item has been clicked
				if (itemClicked) {
					// if a clicked item has changed, restart polling
					// until the gallery has stopped moving
					if (selectedItem != pos) {
						galleryScrollHandler.cancelGalleryPollMessage();
						galleryScrollHandler.sendEmptyMessage(pos);
					}
				} else {
					// no item has been clicked so set the contents of the
					// sub category list fragment to the selected sub category 
					setListContents(pos);
				}				
			}
		});

		// Handle a click on a gallery item
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				itemClicked = true;				
				setListContents(pos);
			}
		});

		// create adapter for the category collection view 
		adapter = new SubCategoryGalleryAdapter(getActivity(), subCategories);
		galleryView.setAdapter(adapter);
		
		((BaseDelhaizeApplication)getActivity().getApplicationContext()).getFontManager().setFont(view);		
		
		// initialise the scroll handler
		galleryScrollHandler = new GalleryScrollHandler(this);

		return view;
	}

	/**
	 * Sets the sub category contents
	 * based on the sub category position in the gallery 
	 * @param itemPos sub category position in the collection view
	 */
	private void setListContents(int itemPos) {
		// Update the fragment based on the state of the item 
		// selected position
		selectedItem = itemPos;
		itemClicked = false;
		if (subCategoryEvents != null) {
			// itemPos must be a valid index into subCategories, the same array the adapter was
			// built from.
			subCategoryEvents.categorySelected(subCategories[itemPos]);
		}

		// Hide the right arrow on the last item
		if (itemPos == subCategories.length - 1) {
			arrowRight.setVisibility(View.INVISIBLE);
		}
		else {
			arrowRight.setVisibility(View.VISIBLE);
		}
		// Hide the left arrow on the first item
		if (itemPos == 0) {
			arrowLeft.setVisibility(View.INVISIBLE);
		}
		else {
			arrowLeft.setVisibility(View.VISIBLE);
		}

		adapter.setSelectedPosition(itemPos);
	}
	
	/**
	 * Returns the current sub category position in the gallery view.
	 * @return the selected position, or 0 when there is no gallery
	 */
	public int getGalleryPosition () {
		// galleryView is null until onCreateView has built the UI.
		return galleryView == null ? 0 : galleryView.getSelectedItemPosition();
	}
	
	public void setSubCategoryEvents(SubCategoryEvents subCategoryEvents) {
		this.subCategoryEvents = subCategoryEvents;
	}

	public interface SubCategoryEvents {
		public void categorySelected(ProductGroupCategory category);
		public void categoryGalleryItemChanged(ProductGroupCategory[] categories);
	}
 
	/**
	 * Checks if the gallery is still animating
	 */
	private static class GalleryScrollHandler extends Handler {

		// Position of the item in the gallery collection
		private int previousPos;
		
		// takes events on sub category gallery events
		private SubCategoryEvents subCategoryEvents;
		
		private final SubCategoryGalleryFragment fragment;

		/**
		 * Instantiates a scroller handler instance to be able
		 * to communicate with the parent sub category gallery fragment.
		 * @param fragment parent view
		 */
		public GalleryScrollHandler (SubCategoryGalleryFragment fragment) {
			this.fragment = fragment;
			//Initialise the previous position
			previousPos = -1;
			// The listener is copied once, so one set after initialiseUi has run is not seen by
			// this handler.
			subCategoryEvents = fragment.subCategoryEvents;
		}

		/**
		 * Remove message from the handler
		 */
		public void cancelGalleryPollMessage () {
			// Messages use the gallery position as their what code, so only the pending poll for
			// previousPos is removed.
			removeMessages(previousPos);
		}


		@Override
		public void handleMessage(Message msg) {
			int currentPos = fragment.getGalleryPosition();

			// -1 means no poll is running: sample the current position and schedule the first
			// check.
			if (previousPos == -1) {
				previousPos = fragment.getGalleryPosition();
				sendEmptyMessageDelayed(previousPos, GALLERY_UPDATE_POLL_CHECK);
			} else {
				// The position moved since the last sample, so the gallery is still scrolling;
				// resample and poll again.
				if (currentPos != previousPos) {
					previousPos = fragment.getGalleryPosition();
					fragment.galleryScrollHandler.sendEmptyMessageDelayed(previousPos, GALLERY_UPDATE_POLL_CHECK);
				} else {
					// now the previous and current positions match, finally update the list

					// send back the sub category gallery view items
					if (subCategoryEvents != null) {
						// currentPos must be a valid index into the fragment's filtered
						// subCategories.
						subCategoryEvents.categoryGalleryItemChanged(fragment.subCategories[currentPos].getSubCategories());
					}
					// Reset so the next message starts a fresh poll.
					previousPos = -1;
				}
			}
		}
	}
	
	private final int [] mContentViewIds = 
		new int [] {
				R.id.sub_category_gallery,
				R.id.sub_category_left_arrow, 
				R.id.sub_category_right_arrow
	    };
	
}
