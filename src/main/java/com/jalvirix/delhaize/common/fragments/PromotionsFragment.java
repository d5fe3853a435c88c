/*
 * Shows the catalog model's home screen promotion images as a swipeable pager, switching among
 * loading, error and content views. On creation it registers the ids of those views, takes the
 * catalog model from the application and either uses image data the model already holds or asks it
 * to fetch. The Otto subscriber methods then handle the completion or network error on the UI
 * thread. Once data is present, a parallel array of image URLs is derived and the pager adapter is
 * built once and refreshed afterwards. Display and click callbacks go to an optional
 * PromotionsEvents listener.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.HomeScreenImageData;
import com.jalvirix.delhaize.common.network.otto.catalog.GetHomeScreenImagesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

public class PromotionsFragment extends BaseFragment {
    private View parentView;

    private CatalogModel catalogModel;

    private ViewPager viewPager;

    private CirclePageIndicator circlePageIndicator;

    private PromotionViewPagerAdapter promotionAdapter;

    private PromotionsEvents promotionsEvents;

    /**
     * Filtered image data; its indexes line up with imageUrls and pager positions, so the current
     * pager item resolves the clicked promotion.
     */
    private HomeScreenImageData[] imagesData;

    /**
     * Built from imagesData in setImagesData, one URL per element in the same order.
     */
    private String[] imageUrls;

    // REMEMBER TO UPDATE THIS ARRAY IF YOU CHANGE THE LAYOUT ...
    private static final int[] CONTENT_VIEW_IDS = new int[]{R.id.promotions_view_pager, R.id.promotions_indicator};

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Not attached to the container here because the fragment returns the view and the
        // framework attaches it.
        parentView = inflater.inflate(R.layout.fragment_promotions, container, false);

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(parentView);

        //hide views initially
        parentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        parentView.findViewById(R.id.error_view).setVisibility(View.GONE);

        initialise();

        return parentView;
    }

    //otto listener
    @Subscribe
    public void homeScreenImagesRetrieved(final GetHomeScreenImagesCompleteEvent completeEvent) {
        //noinspection ConstantConditions
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The completion event carries unfiltered images; a null result from the filter is
                // treated like a failed request.
                imagesData = catalogModel.filterHomeScreenImages(completeEvent.getImages());
                if (imagesData != null) {
                    displayPromotions();
                } else {
                    displayErrorView(R.string.mobile___android___checkconnection);
                }
            }
        });
    }

    //otto listener
    @Subscribe
    public void handleNetworkError(final NetworkErrorEvent errorEvent) {
        // Network errors arrive for every request type, so only errors belonging to the home
        // screen image request switch this fragment to its error view.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetHomeScreenImagesCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    displayErrorView(R.string.mobile___android___checkconnection);
                }
            });
        }
    }

    @Override
    public void onErrorViewRetryClick() {
        // Retrying reuses data the catalog model already holds, otherwise it starts a new request.
        displayLoadingView(getView());
        initialiseHomeScreenImages();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialise() {
        // Must run first because the later steps read catalogModel and the registered view ids.
        initialiseData();
        displayLoadingView(getView());
        // With cached data this displays the promotions synchronously, so initialiseUi below sees
        // imagesData set and leaves the content view alone.
        initialiseHomeScreenImages();
        initialiseUi();
    }


    private void initialiseData() {
        // setup loadingViewLayout, errorViewLayout and contentViewLayout
        setLoadingViewLayoutResource(R.id.loading_view);
        setErrorViewLayoutResource(R.id.error_view);
        setContentViewLayoutResource(CONTENT_VIEW_IDS);

        // get Catalog Model instance
        catalogModel = (CatalogModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CatalogModel.class);
    }


    public void initialiseHomeScreenImages() {
        // check if home screen images data is already available
        if (catalogModel.getRetrievedHomeScreenImagesData() != null) {
            imagesData = catalogModel.filterHomeScreenImages(catalogModel.getRetrievedHomeScreenImagesData());
            if (imagesData != null) {
                displayPromotions();
            } else {
                displayErrorView(R.string.mobile___android___checkconnection);
            }
        } else {
            // Request the home screen images
            catalogModel.getHomeScreenImages();
        }
    }


    private void initialiseUi() {
        // The in-flight check is keyed per pickup store: for store id 12 the key is
        // "get_home_screen_images_12". No active request and still no data means the fetch already
        // ended without results, so the error view is shown.
        StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(StoreModel.class);
        String storeId = storeModel.getSelectedPickUpStoreId();
        boolean requestActive = catalogModel.isRequestActive("get_home_screen_images_" + storeId);
        if (requestActive) {
            if (imagesData == null) {
                displayLoadingView(getView());
            }
        } else {
            if (imagesData == null) {
                displayErrorView(R.string.mobile___android___checkconnection);
            }
        }
    }


    private void initialiseGallery() {
        // initialise gallery
        if (promotionAdapter == null && parentView != null) {
            promotionAdapter = new PromotionViewPagerAdapter();
            promotionAdapter.setImageUrls(imageUrls);
            promotionAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The current pager item gives the index instead of the clicked view, which
                    // works because pages and imagesData share indexes.
                    int selectedItem = viewPager.getCurrentItem();
                    if (PromotionsFragment.this.promotionsEvents != null) {
                        PromotionsFragment.this.promotionsEvents.onPromotionClick(imagesData[selectedItem]);
                    }
                }
            });

            viewPager = (ViewPager) parentView.findViewById(R.id.promotions_view_pager);
            viewPager.setAdapter(promotionAdapter);

            // setRotationY exists only from API 11, so older devices get the default page
            // transition.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

                    @Override
                    public void transformPage(final View page, final float position) {
                        // Turns each page around its vertical axis in proportion to its offset: a
                        // page at position 1 (fully right) is turned -30 degrees, at -1 it is
                        // turned 30, and the centred page stays flat.
                        page.setRotationY(-30 * position);
                    }
                });
            }

            Resources resources = BaseDelhaizeApplication.getInstance().getResources();

            if (imagesData != null) {
                // show page arrows only if there is more than one image
                View leftArrow = parentView.findViewById(R.id.promotions_left_arrow);
                View rightArrow = parentView.findViewById(R.id.promotions_right_arrow);

                // With a single image neither the indicator nor the arrows are needed; INVISIBLE
                // keeps the arrows' layout space so the content does not shift.
                if (imagesData.length > 1) {
                    // show indicator
                    circlePageIndicator = (CirclePageIndicator) parentView.findViewById(R.id.promotions_indicator);
                    circlePageIndicator.setFillColor(resources.getColor(R.color.promotion_indicator));
                    circlePageIndicator.setRadius(resources.getDimension(R.dimen.promotion_indicator_size));
                    circlePageIndicator.setViewPager(viewPager);

                    // show page arrows
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    // hide page arrows
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    private void displayPromotions() {
        // Recomputes imageUrls from the current imagesData before the adapter reads them.
        setImagesData(imagesData);
        if (promotionAdapter != null) {
            promotionAdapter.setImageUrls(imageUrls);
            // Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild
            // every page from the new URLs.
            promotionAdapter.notifyDataSetChanged();
        }
        initialiseGallery();
        displayContentView(getView());

        // Called every time promotions are shown, including after a retry or a later completion
        // event.
        if (promotionsEvents != null) {
            promotionsEvents.promotionsDisplayed();
        }
    }

    /**
     * A null argument clears imagesData but leaves the previous imageUrls in place. For three
     * images, three URLs are built in the same order.
     */
    public void setImagesData(final HomeScreenImageData[] imagesData) {
        this.imagesData = imagesData;
        if (imagesData != null) {
            this.imageUrls = new String[imagesData.length];
            for (int i = 0; i < imagesData.length; i++) {
                this.imageUrls[i] = imagesData[i].getImageUrl();
            }
        }
    }

    public void setOnPromotionClickListener(PromotionsEvents promotionsEvents) {
        this.promotionsEvents = promotionsEvents;
    }

    /**
     * Pager adapter that creates one ImageView per URL, using the overloads that take the
     * container as a View.
     */
    private static class PromotionViewPagerAdapter extends PagerAdapter {

        private String[] imageUrls;

        private View.OnClickListener onClickListener;

        public void setImageUrls(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        public void setOnClickListener(final View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public Object instantiateItem(final View container, final int position) {
            ImageView promotion = new ImageView(container.getContext());
            String imgHost = container.getContext().getString(R.string.image_end_point_host);
            // The image path is appended directly after the host string resource, with an http
            // scheme in front.
            String url = "http://" + imgHost + this.imageUrls[position];
            // Picasso loads asynchronously; fit with centerInside scales the image to the view's
            // bounds while keeping its aspect ratio.
            Picasso.with(container.getContext()).load(url).fit().centerInside().into(promotion);
            // Pages become clickable only when a listener was set before they were instantiated.
            if (this.onClickListener != null) {
                promotion.setClickable(true);
                promotion.setOnClickListener(this.onClickListener);
            }
            ((ViewPager) container).addView(promotion);
            return promotion;
        }

        @Override
        public void destroyItem(final View container, final int position, final Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Each page's key object is its own ImageView, so identity comparison matches page to
            // key.
            return view == object;
        }

        @Override
        public int getItemPosition(final Object object) {
            // Every existing page is reported as gone, since the URL array may be replaced as a
            // whole and old positions cannot be trusted.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // No URLs yields an empty pager rather than a failure.
            return this.imageUrls != null ? this.imageUrls.length : 0;
        }

    }

    /**
     * Callbacks for the host set via setOnPromotionClickListener: one after each display of
     * promotions, one with the data of the clicked promotion.
     */
    public interface PromotionsEvents {
        public void promotionsDisplayed();

        public void onPromotionClick(final HomeScreenImageData imageData);

    }

}
