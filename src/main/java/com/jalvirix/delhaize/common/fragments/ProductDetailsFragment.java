/*
 * Shows the full details of one product and lets the user add it to the cart or a list, or share
 * it. The flow starts when getProductDetails hides the content, shows the loading view and asks
 * the catalog model for the current productCode. The answer comes back as an Otto event, and the
 * handlers move it onto the UI thread with runOnUiThread. The fragment accepts the answer only if
 * its code still matches productCode; setFragmentContent and initialiseContent then fill every
 * section from it. The fields productCode, productDetails and numberOfItemsInBasket are shared by
 * the fetch, the price button, the cart events and sharing. numberOfItemsInBasket mirrors this
 * product's quantity in the client cart. Views are bound in onCreateView, so the fetch in onResume
 * and every later refresh rely on that having run first.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.ProductImagesAdapter;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.fragments.dialogs.AddToListDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.DialogFragmentFactory;
import com.jalvirix.delhaize.common.fragments.dialogs.SocialMediaDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.TwitterDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.UnavailableArticleAvailableFromDialogFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.ZoomImageDialog;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Badges;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileClassificationAttribute;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductAllegery;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrientAllegeryValue;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrientValueList;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrifactData;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrifactNutrient;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrifactOtherInfo;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.catalog.GetProductDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.lists.AddToListUnavailableEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.PriceUtils;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.validation.WineHelper;
import com.jalvirix.delhaize.common.views.ErrorView;
import com.jalvirix.delhaize.common.views.LoadingView;
import com.jalvirix.delhaize.common.views.PagerIndicatorDecoration;
import com.jalvirix.delhaize.common.views.ProductPriceView;
import com.jalvirix.delhaize.common.views.TableView;
import com.jalvirix.delhaize.common.views.tooltip.Tooltip;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A single fragment that acts as three listeners: a click listener for the separate add-to-list
 * button, the retry listener of the error view, and the listener for the buttons of the price
 * view. Content is rebuilt from scratch on each accepted response, so reloading a different
 * product needs no cleanup of its own.
 */
public class ProductDetailsFragment extends BaseFragment implements View.OnClickListener, ErrorView.OnRetryClickListener,
        ProductPriceView.OnButtonsClickListener {

    /**
     * Argument keys shared by newInstance, onCreate and the add-to-list dialog, which gets the
     * same category and product code under these names.
     */
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_PRODUCT_CODE = "product_code";
    /**
     * Passed as false to the add-to-list dialog, because this screen shows a single product and
     * not a list.
     */
    public static final String PARAM_IS_FROM_LIST = "isFromList";
    /**
     * Classification code for the product's usage advice, matched case-insensitively against each
     * attribute code in setProductUtilisationAdvice.
     */
    private static final String PRODUCTUTILISATIONADVICE = "PRODUCTUTILISATIONADVICE";

    private static final String PRODUCT_THUMBNAIL_SELECTED_ID_OUTSTATE = "PRODUCT_THUMBNAIL_SELECTED_ID_OUTSTATE";
    /**
     * Prefix put before the host string resources to build image and badge URLs. Sharing builds
     * its link with https instead.
     */
    private static final String HTTP_PROTOCOL = "http://";
    private TextView brandName;
    private TextView productName;
    private TextView productDescription;
    private TextView productDescriptionTitle;
    private TextView promoTitle;
    private TextView tempUnavailableTitle;
    private TextView tempUnavailableFrom;
    private TextView productWeight;
    private ImageView productImagesEmptyView;

    private ProductPriceView productPriceView;
    private View addToListButton;
    private LoadingView loadingView;
    private ViewGroup detailsView;
    private LinearLayout detailsActionsView;
    private ViewGroup detailsTilesView;
    private RelativeLayout detailsViewRight;
    private ViewGroup detailsDescriptionView;
    private ViewGroup detailsNutritionInformation;
    private ViewGroup detailsNutritionTable;
    private ViewGroup detailsNutritionOtherInfo;
    private ViewGroup detailsNutrifactIngredients;
    private ViewGroup detailsNutritionAllegery;
    private ErrorView errorView;
    private LinearLayout promotionsContainer;
    private FontManager fontManager;
    /**
     * Identifies the product the screen is showing. It is set from the arguments or by
     * updateProductDetail, and any response whose code differs from it is dropped.
     */
    private String productCode;
    private String productCategory;
    /**
     * Department taken from the last accepted response, used only when tracking a removal. It
     * keeps its previous value when a response has an empty department, and it stays null until a
     * response supplies one.
     */
    private String department;
    private boolean descriptionPresent;
    private ImageView badges1;
    private ImageView badges2;
    private ImageView limitedAssortmentIcon;
    private ImageView recycleImageIcon;
    private ImageView frozenImageIcon;
    private TextView freshTextIcon;
    private TextView hopeId;
    private ImageView productNutriScoreLabel;

    /**
     * Decides whether the header views (name, brand, promotions, availability) are looked up in
     * the right-hand pane or in the main content view.
     */
    private boolean isTablet;
    /**
     * Kept so that a dialog already on screen is reused and not created a second time.
     */
    UnavailableArticleAvailableFromDialogFragment unavailableWithDateDialogFragment;
    private ProductImagesAdapter productImagesAdapter;
    private RecyclerView productImagesRecycler;
    /**
     * Read once in onCreateView. A login or logout made while the fragment lives is not picked up
     * until the view is created again.
     */
    private boolean isLoggedInUser;

    private TextView detailsNutritionTableFootNoteText;
    private TextView detailsNutrifactIngredientsText;

    /**
     * Last response accepted for productCode. It is null until the first match arrives; sharing
     * checks for that, while the price and remove handlers expect it to be set.
     */
    private ProductDetails productDetails;


    private Button shareButton;
    /**
     * Created lazily on the first share click and then reused, so its item listener is attached
     * only once.
     */
    private SocialMediaDialogFragment socialMediaDialog;

    /**
     * Receives activity results forwarded from onActivityResult for the Facebook SDK.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;


    private TextView maxQuant;
    private TextView quanPerCase;
    private TextView onlineExclusiveBanner;

    private TableView productDetailsNutritionTable;
    private LinearLayout productDetailsAllegeryView;
    private LinearLayout productDetailsOtherInfoView;
    private PopupWindow limitedAssortmentTooltip;

    private TextView detailsDescWineAppellationText;
    private TextView detailsDescWineCountryText;
    private TextView detailsDescWineRegionText;
    private TextView detailsDescWineSubRegionText;
    private TextView detailsDescWineYearText;
    private TextView detailsDescWineColourText;
    private ViewGroup detailsWineDescriptionView;

    private TextView detailsDescWineTemperatureText;
    private TextView detailsDescWineUtilisationAdviceText;
    private TextView detailsDescWineVolumeText;
    private ViewGroup wineEnjoyLayout;
    private TextView wineEnjoyTitle;


    private TextView detailsDescWineRobeText;
    private TextView detailsDescWineAromaText;
    private TextView detailsDescWineFlavourText;
    private TextView detailsDescWineGrapeText;
    private TextView detailsDescWineCharacterText;
    private TextView detailsDescWinePackagingText;
    private TextView detailsDescWineConservationText;
    private TextView detailsDescWineBottledbyText;
    private ViewGroup wineCharacteristicsLayout;
    private TextView wineCharacteristicsTitle;

    private ViewGroup detailsWineTilesView;
    private TextView detailsUtilisationAdviceTitleView;
    private TextView detailsUtilisationAdviceView;

    /**
     * Local copy of this product's quantity in the client cart. initialiseContent and
     * updatePriceView re-read it from the cart. Price and remove clicks change it before
     * updateCart sends it to the cart model as the new total.
     */
    private int numberOfItemsInBasket;
    /**
     * Makes sure the product page is tracked once per product. updateProductDetail resets it, and
     * it is set after the first tracked response.
     */
    private boolean productDetailsTracked;


    /**
     * Creates a new instance of ProductDetailsFragment
     *
     * @param category    the product's category
     * @param productCode the product's code
     * @return a ProductDetailsFragment object with arguments
     */
    public static ProductDetailsFragment newInstance(String category, String productCode) {
        // The category and code travel as fragment arguments, so they survive the system
        // re-creating the fragment. onCreate reads them back.
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CATEGORY, category);
        args.putString(PARAM_PRODUCT_CODE, productCode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null. getProductDetails then sends no request and the
        // loading view stays on screen.
        Bundle args = getArguments();
        if (args != null) {
            productCategory = args.getString(PARAM_CATEGORY);
            productCode = args.getString(PARAM_PRODUCT_CODE);
        }
        // Done in onCreate, so that callbackManager exists before any forwarded onActivityResult
        // can reach it.
        initialiseFacebookShare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every view used later. Methods such as getProductDetails
        // and setFragmentContent read these fields, so nothing may refresh the content before this
        // has run.
        View parent = inflater.inflate(R.layout.fragment_product_details_content, container, false);

        loadingView = (LoadingView) parent.findViewById(R.id.loading_view);

        detailsView = (ViewGroup) parent.findViewById(R.id.content_view);
        detailsViewRight = (RelativeLayout) parent.findViewById(R.id.content_view_right);
        detailsActionsView = (LinearLayout) parent.findViewById(R.id.actions_content);
        detailsTilesView = (ViewGroup) parent.findViewById(R.id.product_tiles);
        detailsDescriptionView = (ViewGroup) parent.findViewById(R.id.product_detail_wrap_description);
        detailsUtilisationAdviceTitleView = (TextView) parent.findViewById(R.id.product_detail_utilisation_advice_title);
        detailsUtilisationAdviceView = (TextView) parent.findViewById(R.id.product_detail_utlisiation_advice);


        detailsWineTilesView = (ViewGroup) parent.findViewById(R.id.product_detail_wine_tiles);
        detailsWineDescriptionView = (ViewGroup) parent.findViewById(R.id.product_detail_wine_description);
        detailsDescWineAppellationText = (TextView) parent.findViewById(R.id.product_detail_wine_description_appellation_text);
        detailsDescWineCountryText = (TextView) parent.findViewById(R.id.product_detail_wine_description_country_text);
        detailsDescWineRegionText = (TextView) parent.findViewById(R.id.product_detail_wine_description_region_text);
        detailsDescWineSubRegionText = (TextView) parent.findViewById(R.id.product_detail_wine_description_subregion_text);
        detailsDescWineYearText = (TextView) parent.findViewById(R.id.product_detail_wine_description_year_text);
        detailsDescWineColourText = (TextView) parent.findViewById(R.id.product_detail_wine_description_color_text);

        maxQuant = (TextView) parent.findViewById(R.id.max_quantity_disclaimer);
        quanPerCase = (TextView) parent.findViewById(R.id.quantity_per_cage_disclaimer);
        onlineExclusiveBanner = (TextView) parent.findViewById(R.id.online_exclusive_banner);

        wineEnjoyTitle = (TextView) parent.findViewById(R.id.product_detail_wine_enjoy_title);
        wineEnjoyLayout = (ViewGroup) parent.findViewById(R.id.product_detail_wine_enjoy_layout);
        detailsDescWineTemperatureText = (TextView) parent.findViewById(R.id.product_detail_wine_temperature_text);
        detailsDescWineUtilisationAdviceText = (TextView) parent.findViewById(R.id.product_detail_wine_utilisation_advice_text);
        detailsDescWineVolumeText = (TextView) parent.findViewById(R.id.product_detail_wine_volume_text);

        wineCharacteristicsTitle = (TextView) parent.findViewById(R.id.product_detail_wine_characteristic_title);
        wineCharacteristicsLayout = (ViewGroup) parent.findViewById(R.id.product_detail_wine_characteristic);
        detailsDescWineRobeText = (TextView) parent.findViewById(R.id.product_detail_wine_robe_text);
        detailsDescWineAromaText = (TextView) parent.findViewById(R.id.product_detail_wine_aroma_text);
        detailsDescWineFlavourText = (TextView) parent.findViewById(R.id.product_detail_wine_flavour_text);
        detailsDescWineGrapeText = (TextView) parent.findViewById(R.id.product_detail_wine_grape_text);
        detailsDescWineCharacterText = (TextView) parent.findViewById(R.id.product_detail_wine_character_text);
        detailsDescWinePackagingText = (TextView) parent.findViewById(R.id.product_detail_wine_packaging_text);
        detailsDescWineConservationText = (TextView) parent.findViewById(R.id.product_detail_wine_conservation_text);
        detailsDescWineBottledbyText = (TextView) parent.findViewById(R.id.product_detail_wine_bottledby_text);


        detailsNutritionInformation = (ViewGroup) parent.findViewById(R.id.product_detail_nutrition_information);
        productDetailsNutritionTable = (TableView) parent.findViewById(R.id.product_detail_nutrition_view);
        detailsNutritionTable = (ViewGroup) parent.findViewById(R.id.product_detail_nutritional);
        detailsNutritionTableFootNoteText = (TextView) parent.findViewById(R.id.product_detail_nutritional_footnote_text);

        detailsNutrifactIngredients = (ViewGroup) parent.findViewById(R.id.product_detail_ingredients);
        detailsNutrifactIngredientsText = (TextView) parent.findViewById(R.id.product_detail_ingredients_text);

        detailsNutritionAllegery = (ViewGroup) parent.findViewById(R.id.product_detail_allergens);
        productDetailsAllegeryView = (LinearLayout) parent.findViewById(R.id.product_detail_allegery_view);
        productDetailsOtherInfoView = (LinearLayout) parent.findViewById(R.id.product_detail_otherinfo_view);

        detailsNutritionOtherInfo = (ViewGroup) parent.findViewById(R.id.product_detail_other_info);

        badges1 = (ImageView) parent.findViewById(R.id.badges1);
        badges2 = (ImageView) parent.findViewById(R.id.badges2);

        limitedAssortmentIcon = (ImageView) parent.findViewById(R.id.image_limited_assortment);
        // The limited-assortment icon opens a tooltip above itself when tapped.
        limitedAssortmentIcon.setOnClickListener(view -> showTooltip(view));

        recycleImageIcon = (ImageView) parent.findViewById(R.id.product_list_item_recycle_img);
        frozenImageIcon = (ImageView) parent.findViewById(R.id.product_list_item_frozen_icon);
        freshTextIcon = (TextView) parent.findViewById(R.id.product_list_item_life_img);

        addToListButton = parent.findViewById(R.id.product_detail_add_to_list_btn);
        errorView = (ErrorView) parent.findViewById(R.id.error_view);
        productPriceView = (ProductPriceView) parent.findViewById(R.id.product_detail_price_list_button_layout);

        // The login state is a one-time snapshot read from the user model held by the application
        // object.
        BaseDelhaizeApplication delhaizeApp = (BaseDelhaizeApplication) inflater.getContext().getApplicationContext();
        UserModel userModel = (UserModel) delhaizeApp.getModel(UserModel.class);
        isLoggedInUser = userModel.isLoggedIn();

        // The price view's own add-to-list button is hidden, because this screen uses the separate
        // addToListButton bound just below.
        productPriceView.setAddToListButtonVisibility(View.GONE);

        addToListButton.setOnClickListener(this);

        shareButton = (Button) parent.findViewById(R.id.product_detail_share_btn);
        // The social media dialog is built only once. The isAdded check stops a fast second tap
        // from adding the same dialog fragment twice.
        shareButton.setOnClickListener(view -> {

            if (socialMediaDialog == null) {
                socialMediaDialog = new SocialMediaDialogFragment();
                // The dialog is dismissed before the chosen type is handled, so it is not left
                // open behind the share screen that follows.
                socialMediaDialog.setOnSocialMediaItemClickListener(type -> {
                    socialMediaDialog.dismiss();
                    socialMediaItemSelected(type);
                });
            }
            if (!socialMediaDialog.isAdded()) {
                socialMediaDialog.show(getChildFragmentManager(), SocialMediaDialogFragment.class.getSimpleName());
            }

        });
        // Reads the font manager from the activity's application context. setFragmentContent uses
        // it on every container when a response arrives.
        fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager();

        isTablet = Utils.isTablet(getActivity().getApplicationContext());

        initProductImagesRecycler(parent);

        productNutriScoreLabel = (ImageView) parent.findViewById(R.id.product_nutriscore_letter);
        // Tapping the Nutri-Score image opens the link stored in a string resource through an
        // ACTION_VIEW intent, which is usually handled by a browser.
        productNutriScoreLabel.setOnClickListener(v1 -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.nutriscore_link)));
            startActivity(browserIntent);
        });
        return parent;
    }

    /**
     * Sets up the image carousel. A horizontal LinearLayoutManager with a PagerSnapHelper makes
     * each swipe settle on exactly one image. Tapping an image opens it zoomed, and a decoration
     * draws dot indicators in the promotion colour, with their sizes and maximum count taken from
     * resources. The carousel is filled later by initialiseThumbnails.
     */
    private void initProductImagesRecycler(View parent) {
        productImagesRecycler = (RecyclerView) parent.findViewById(R.id.product_details_image_recycler);
        productImagesEmptyView = (ImageView) parent.findViewById(R.id.product_detail_product_img);
        productImagesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // enable "pager" behaviour on product images recycler:
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(productImagesRecycler);

        productImagesAdapter = new ProductImagesAdapter();
        productImagesRecycler.setAdapter(productImagesAdapter);
        productImagesAdapter.setOnImageClickListener(image -> displayZoomedImage(image));
        // add pager indicators (dots):
        int indicatorColor = ContextCompat.getColor(getContext(), R.color.promotion_indicator);
        productImagesRecycler.addItemDecoration(new PagerIndicatorDecoration.Builder()
                .setColorActive(indicatorColor)
                .setInactiveStrokeColor(indicatorColor)
                .setIndicatorStrokeWidth(getResources().getDimensionPixelSize(R.dimen.pager_indicator_item_stroke))
                .setIndicatorPaddingBottom(getResources().getDimensionPixelSize(R.dimen.pager_indicator_padding_bottom))
                .setIndicatorItemPadding(getResources().getDimensionPixelSize(R.dimen.pager_indicator_item_padding))
                .setIndicatorSize(getResources().getDimensionPixelSize(R.dimen.pager_indicator_item_size))
                .setMaxIndicatorsCount(getResources().getInteger(R.integer.product_details_indicator_count))
                .build());
    }

    /**
     * The ShareDialog is bound to this fragment, so its results come back through this fragment's
     * onActivityResult and from there to callbackManager.
     */
    private void initialiseFacebookShare() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the Facebook SDK pick out the results of its own requests.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the details for the given product.
     *
     * @param product the product object
     */
    public void updateProductDetail(Product product) {
        // Switches the screen to another product without creating a new fragment. Resetting
        // productDetailsTracked lets the new product be tracked once, and a late response for the
        // old code is dropped because productCode has changed.
        this.productCategory = product.getCategoryIDName();
        this.productCode = product.getCode();
        this.productDetailsTracked = false;
        getProductDetails();
    }

    @Subscribe
    public void updateCartComplete(UpdateCartCompleteEvent completeEvent) {
        // Reacts to a local cart change, for example from the mini basket, by comparing the new
        // entries with this product's quantity.
        CartEntry entries[] = completeEvent.getCart().getEntries();
        updatePriceButtonIfQuantityChangedFromMiniBasket(entries);
    }

    @Subscribe
    public void updateCartCompleteFromNetwork(UpdateCartFromNetworkEvent completeEvent) {
        // A cart refreshed from the network reloads the whole product, which also rebuilds the
        // price view from the new cart.
        getActivity().runOnUiThread(() -> getProductDetails());
    }

    /**
     * Set the view visibility
     *
     * @param visibility the visibility
     */
    public void setVisibility(int visibility) {
        // Needs the fragment's view to exist, so it is only valid between onCreateView and
        // onDestroyView.
        getView().setVisibility(visibility);
    }

    /**
     * Checks if the quantity of the pressed product  from the
     * price button has already been changed (by pressing the button from the minibasket).
     */
    public void updatePriceButtonIfQuantityChangedFromMiniBasket(CartEntry entries[]) {
        // Refreshes the price button only when the cart no longer agrees with
        // numberOfItemsInBasket. There are three cases: the product is in the cart with a
        // different quantity, for example local 2 and cart 3; the cart has entries but not this
        // product while local is above 0, meaning it was removed; or the cart is empty while local
        // is above 0. A local value of 0 against an empty cart does nothing.
        if (entries.length > 0) {
            boolean foundItemInBasket = false;
            for (int count = 0; count < entries.length; count++) {
                if (entries[count].getProduct().getCode().equals(productCode)) {
                    foundItemInBasket = true;


                    // A matching quantity means the button already shows the right count, so no
                    // refresh is posted.
                    if (numberOfItemsInBasket != entries[count].getQuantity()) {
                        //need to update price button
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updatePriceView();

                            }
                        });

                    }
                }
            }

            //Deleted from the MiniBasket
            if (!foundItemInBasket && numberOfItemsInBasket > 0) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updatePriceView();
                    }
                });
            }
        } else if (entries.length == 0 && numberOfItemsInBasket > 0) {
            //totally empty cart
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updatePriceView();
                }
            });
        }
    }

    /**
     * Re-reads the quantity from the client cart so the button text follows the cart and not local
     * arithmetic. The null check covers calls made before the view exists.
     */
    public void updatePriceView() {
        numberOfItemsInBasket = getTotalProductsFromBasket();
        if (productPriceView != null) {
            productPriceView.setTotalItemsInBasket(numberOfItemsInBasket);
            productPriceView.setProductPriceButtonText();
        }
    }

    @Subscribe
    public void productDetailsRetrieved(GetProductDetailsCompleteEvent completeEvent) {

        // A response arriving after the fragment is detached has no activity and is dropped.
        if (this.getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    handleReturnedProductDetails(completeEvent);

                    //send tracking
                    if (!productDetailsTracked && productDetails != null && productCode.equals(productDetails.getCode())) {
                        TrackingHelper.trackProductDetailPage(getActivity().getApplicationContext(), productDetails);
                        productDetailsTracked = true;
                    }
                }
            });
        }
    }

    @Subscribe
    public void handleNetworkError(NetworkErrorEvent errorEvent) {
        // Only errors coming from product detail requests switch this screen to its error view.
        // Errors from other requests are ignored here.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetProductDetailsCompleteEvent.class)) {


            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    displayErrorMessage();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new fetch on every resume means returning to the screen shows fresh stock, price and
        // cart quantity.
        getProductDetails();
    }

    /**
     * A null result shows the error view. A result for a code other than productCode is ignored
     * and the loading view stays up, waiting for the matching response.
     */
    private void handleReturnedProductDetails(GetProductDetailsCompleteEvent completeEvent) {
        ProductDetails returnedDetails = completeEvent.getProductDetails();
        if (returnedDetails != null) {
            //keep track in case the requested product code changes BEFORE the event sent by this
            //was received (avoid incorrect replies)
            if (productCode.equals(returnedDetails.getCode())) {

                //take the department from the details if available
                if (!TextUtils.isEmpty(returnedDetails.getDepartment())) {
                    // An empty department in the response keeps the value from earlier.
                    department = returnedDetails.getDepartment();
                }
                this.productDetails = returnedDetails;
                setFragmentContent(productDetails);
            }
        } else {
            displayErrorMessage();
        }
    }

    /**
     * Hides every content block and shows the loading view before asking the catalog model for the
     * details. The answer comes back later through productDetailsRetrieved or handleNetworkError.
     * loadingView is used without a null check, so this must run after onCreateView.
     */
    public void getProductDetails() {

        //make sure the loading is shown
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (detailsView != null) {
            detailsView.setVisibility(View.GONE);
        }
        if (detailsTilesView != null) {
            detailsTilesView.setVisibility(View.GONE);
        }
        if (detailsViewRight != null) {
            detailsViewRight.setVisibility(View.GONE);
        }
        if (detailsActionsView != null) {
            detailsActionsView.setVisibility(View.GONE);
        }

        if (detailsWineTilesView != null) {
            detailsWineTilesView.setVisibility(View.GONE);
        }

        loadingView.setVisibility(View.VISIBLE);

        // With no code there is nothing to request, and the loading view stays visible.
        if (productCode != null) {
            CatalogModel model = (CatalogModel) BaseDelhaizeApplication.getInstance().getModel(CatalogModel.class);
            model.getProductDetails(productCode);
        }
    }

    /**
     * Applies the response values to the fragment
     *
     * @param productDetails the product details request result
     */
    private void setFragmentContent(ProductDetails productDetails) {
        // Stops when the fragment is detached or has no view. The response then updates
        // productDetails only through handleReturnedProductDetails.
        if (getActivity() == null || detailsView == null) {
            return;
        }

        this.productDetails = productDetails;

        // The header views are looked up on each response. On tablets they sit in the right pane,
        // on phones in the main content view, so the same fields point at different views
        // depending on isTablet.
        promoTitle = (TextView) detailsView.findViewById(R.id.product_detail_promotion_title);
        productDescription = (TextView) detailsTilesView.findViewById(R.id.product_detail_description_text);
        productDescriptionTitle = (TextView) detailsTilesView.findViewById(R.id.product_detail_description_title);
        if (isTablet && detailsViewRight != null) {
            brandName = (TextView) detailsViewRight.findViewById(R.id.product_detail_product_brand_name);
            productName = (TextView) detailsViewRight.findViewById(R.id.product_detail_product_name);
            productWeight = (TextView) detailsViewRight.findViewById(R.id.productWeight);
            tempUnavailableTitle = (TextView) detailsViewRight.findViewById(R.id.product_detail_temp_unavailable);
            tempUnavailableFrom = (TextView) detailsViewRight.findViewById(R.id.product_detail_temp_unavailable_available_from);
            promotionsContainer = (LinearLayout) detailsViewRight.findViewById(R.id.product_detail_promotion_details_container);
            hopeId = (TextView) detailsViewRight.findViewById(R.id.product_detail_hope_id);
        } else {
            brandName = (TextView) detailsView.findViewById(R.id.product_detail_product_brand_name);
            productName = (TextView) detailsView.findViewById(R.id.product_detail_product_name);
            productWeight = (TextView) detailsView.findViewById(R.id.productWeight);
            tempUnavailableTitle = (TextView) detailsView.findViewById(R.id.product_detail_temp_unavailable);
            tempUnavailableFrom = (TextView) detailsView.findViewById(R.id.product_detail_temp_unavailable_available_from);
            promotionsContainer = (LinearLayout) detailsView.findViewById(R.id.product_detail_promotion_details_container);
            hopeId = (TextView) detailsView.findViewById(R.id.product_detail_hope_id);
        }

        String productDetailOfficialURL = HTTP_PROTOCOL + getActivity().getString(R.string.end_point_host) + productDetails.getUrl();
        productPriceView.setOnButtonsClickListener(this);
        productPriceView.setTextSize(R.dimen.green_button_text_size);
        // The icon becomes visible only when the product is limited and the module setting allows
        // the icon. Otherwise its visibility is left as it was.
        initLimitedAssortment(productDetails.isLimitedAssortment());

        // Fonts are applied per container, so new views added later to those containers, such as
        // promotion rows, set their own fonts.
        fontManager.setFont(detailsView);
        fontManager.setFont(detailsViewRight);
        fontManager.setFont(detailsActionsView);
        fontManager.setFont(detailsTilesView);
        fontManager.setFont(maxQuant);
        fontManager.setFont(onlineExclusiveBanner);
        detailsView.setVisibility(View.VISIBLE);
        detailsTilesView.setVisibility(View.VISIBLE);
        // On phones the right pane and the actions row stay as getProductDetails left them.
        if (isTablet) {
            detailsViewRight.setVisibility(View.VISIBLE);
            detailsActionsView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Fonts are set before the content is filled, so the bold name style is based on the
        // managed typeface.
        initialiseViewFonts();

        initialiseContent(productDetails);

    }

    private void initLimitedAssortment(boolean limitedAssortment) {
        // Both conditions must hold: the product is flagged as limited, and
        // DelhaizeModule.showLimitedAssortmentIcon allows the icon for this context.
        if (limitedAssortment && DelhaizeModule.showLimitedAssortmentIcon(getContext())) {
            limitedAssortmentIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an error view if the response failed
     */
    private void displayErrorMessage() {
        // Replaces the loading view and details with the error view, whose retry calls
        // onRetryClick and so getProductDetails. The error view is looked up again from the
        // fragment's view if the field was never bound.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (detailsView != null) {
            detailsView.setVisibility(View.GONE);
        }
        if (errorView == null && getView() != null) {
            errorView = (ErrorView) getView().findViewById(R.id.error_view);
        }

        errorView.setOnRetryClickListener(this);
        errorView.setMessage(getActivity().getString(R.string.mobile___android___checkconnection));
        errorView.setVisibility(View.VISIBLE);

    }

    /**
     * Opens a zoom dialog only when the image resolves to an absolute URL. A null image or URL
     * does nothing.
     */
    final void displayZoomedImage(final Image image) {
        if (image != null) {
            String url = image.getAbsoluteUrl(getActivity().getApplicationContext());
            if (url != null) {
                DialogFragmentFactory.getZoomImageDialog(this.getActivity(), url).show(getFragmentManager(),
                        ZoomImageDialog.class.getSimpleName());
            }
        }

    }


    /**
     * Initialises fonts
     */
    private void initialiseViewFonts() {
        // Passing the current typeface with BOLD keeps the font family set by the font manager and
        // only adds weight.
        productName.setTypeface(productName.getTypeface(), Typeface.BOLD);
        fontManager.setFont(productDescription);
        fontManager.setFont(productDescriptionTitle);
    }

    /**
     * Initialise Nutritional Information
     */
    private void setNutritionalInformation() {
        // The whole nutrition block is shown only when nutrifact data exists. Each helper then
        // shows or hides its own part (ingredients, allergens, table, other info) on its own.
        ProductNutrifactData productNutrifactData = productDetails.getProductNutrifactData();

        if (productNutrifactData != null) {
            detailsNutritionInformation.setVisibility(View.VISIBLE);
            setIngredients(productNutrifactData);
            setAllegery(productNutrifactData);
            setNutritionInformationValues(productNutrifactData);
            setOtherInfo(productNutrifactData);
            fontManager.setFont(detailsNutritionInformation);
        } else {
            detailsNutritionInformation.setVisibility(View.GONE);
        }

    }


    /**
     * Each pass through the loop replaces the table's rows and the footnote, so what remains
     * visible is from the last nutrient entry. A null or empty nutrient array hides the table.
     */
    private void setNutritionInformationValues(ProductNutrifactData productNutrifactData) {

        ProductNutrifactNutrient[] productNutrifactNutrients = productNutrifactData.getProductNutrients();
        if (productNutrifactNutrients != null && productNutrifactNutrients.length > 0) {
            detailsNutritionTable.setVisibility(View.VISIBLE);

            //Supports more than one Nutrient for Nutritional Information
            for (ProductNutrifactNutrient productNutrifactNutrient : productNutrifactNutrients) {

                ProductNutrientAllegeryValue[] productNutrientAllegeryValues = productNutrifactNutrient.getProductNutrientAllegeryValues();

                initialiseNutritionTable(productNutrientAllegeryValues);

                String footnote = productNutrifactNutrient.getProductNutrientsFootnote();
                if (!TextUtils.isEmpty(footnote)) {
                    detailsNutritionTableFootNoteText.setVisibility(View.VISIBLE);
                    // The footnote is parsed as HTML so that markup in the data is rendered as
                    // formatting.
                    detailsNutritionTableFootNoteText.setText(Html.fromHtml(footnote));
                } else {
                    detailsNutritionTableFootNoteText.setVisibility(View.GONE);
                }
            }


        } else {
            detailsNutritionTable.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one table row per nutrient value: a descriptor field with the nutrient name, followed
     * by the value fields. Columns that are empty in every row are left out of all rows. For
     * example, with columns per 100 g, per portion and %RI, where %RI is blank for each nutrient,
     * every row ends up with two value fields.
     */
    private void initialiseNutritionTable(final ProductNutrientAllegeryValue[] productNutrientAllegeryValues) {

        // First we need to know which columns are empty, so we can ignore them:
        final boolean[] emptyNutritionalColumns = checkEmptyNutritionalColumns(productNutrientAllegeryValues);

        // Then we go through all row values:
        final int numNutrients = productNutrientAllegeryValues.length;
        final TableView.Row[] rows = new TableView.Row[numNutrients];
        for (int i = 0; i < numNutrients; i++) {

            // Generate the row descriptor:
            final ProductNutrientAllegeryValue nutrient = productNutrientAllegeryValues[i];
            final TableView.Field descriptor = generateNutrientDescriptor(nutrient);

            // Generate the row field, while skipping empty columns:
            final TableView.Field[] fields = generateNutrientFields(nutrient.getProductNutrientValueList(), emptyNutritionalColumns);

            // Bundle all into one row:
            final TableView.Row row = new TableView.Row(descriptor, fields);
            rows[i] = row;
        }
        productDetailsNutritionTable.setRows(rows);
    }

    /**
     * Expects at least one row, and takes the column count from the first row's value list. A
     * column is marked empty only if every row's value in it is null or blank. The inner loop
     * stops at the first real value. For example, the values "", "2 g" and " " in column 1 set
     * emptyColumns[1] to false on the second row.
     */
    private boolean[] checkEmptyNutritionalColumns(final ProductNutrientAllegeryValue[] productNutrientAllegeryValues) {

        final int numRows = productNutrientAllegeryValues.length;
        final int numColumns = productNutrientAllegeryValues[0].getProductNutrientValueList().length;
        final boolean[] emptyColumns = new boolean[numColumns];
        // initialize boolean array:
        Arrays.fill(emptyColumns, true);
        // Now check all relevant values:
        for (int i = 0; i < numColumns; i++) {
            for (int j = 0; j < numRows; j++) {

                final String nutrientValueString = productNutrientAllegeryValues[j].getProductNutrientValueList()[i].getProductNutrientValueListValue();
                if (!isEmptyValue(nutrientValueString)) {
                    // Not empty! Mark boolean flag and continue with next column:
                    emptyColumns[i] = false;
                    break;
                }
            }
        }
        return emptyColumns;
    }

    private boolean isEmptyValue(final String value) {
        // Whitespace-only values count as empty, so a column holding only spaces is dropped too.
        return value == null || value.trim().isEmpty();
    }

    private TableView.Field generateNutrientDescriptor(final ProductNutrientAllegeryValue nutrientAllegeryValue) {
        // Rows styled "table_heading" get a bold descriptor; all other styles use the default
        // typeface.
        final boolean nutritionalHeadingStyle = nutrientAllegeryValue.getProductNutrientStyle().equals("table_heading");
        final Typeface typeface = nutritionalHeadingStyle ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        final TableView.Field field = new TableView.Field(nutrientAllegeryValue.getProductNutrientId(), typeface);
        return field;
    }

    /**
     * Keeps only the values from non-empty columns. It indexes emptyNutritionalColumns by
     * position, so each row is expected to have as many values as the first row. A blank value
     * inside a kept column shows as "-" so the columns stay aligned. Line breaks are removed from
     * real values, so "12\n g" becomes "12 g".
     */
    private TableView.Field[] generateNutrientFields(final ProductNutrientValueList[] productNutrientValueList, final boolean[] emptyNutritionalColumns) {

        final int numNutrientValues = productNutrientValueList.length;
        final List<TableView.Field> fields = new ArrayList<>(numNutrientValues);
        for (int i = 0; i < numNutrientValues; i++) {
            // We only care about values belonging to non-empty columns:
            if (!emptyNutritionalColumns[i]) {
                final ProductNutrientValueList nutrientValue = productNutrientValueList[i];
                String nutrientName = nutrientValue.getProductNutrientValueListValue();
                boolean emptyValue = isEmptyValue(nutrientName);
                if (emptyValue) {
                    nutrientName = "-";
                } else {
                    nutrientName = nutrientName.replaceAll("\n","");
                }

                final TableView.Field field = new TableView.Field(nutrientName, Typeface.DEFAULT);
                fields.add(field);
            }
        }
        return fields.toArray(new TableView.Field[fields.size()]);
    }



    /**
     * Shows the ingredients block only for a non-null, non-empty string. The text is set as plain
     * text, without HTML parsing.
     */
    private void setIngredients(ProductNutrifactData productNutrifactData) {

        if (productNutrifactData.getProductIngredients() != null && !"".equals(productNutrifactData.getProductIngredients())) {
            detailsNutrifactIngredients.setVisibility(View.VISIBLE);
            detailsNutrifactIngredientsText.setText(productNutrifactData.getProductIngredients());
            Log.d("", "INGREDIENTS NOT empty");
        } else {
            detailsNutrifactIngredients.setVisibility(View.GONE);
            Log.d("", "INGREDIENTS empty");
        }

        Log.d("", "INGREDIENTS: 1" + productNutrifactData.getProductIngredients());
    }

    /**
     * Shows the other-info block only when there is at least one entry. The entries are rendered
     * by setOtherInfoValue.
     */
    private void setOtherInfo(ProductNutrifactData productNutrifactData) {

        ProductNutrifactOtherInfo[] productOtherInfo = productNutrifactData.getProductOtherInfo();
        if (productOtherInfo != null && productOtherInfo.length > 0) {
            detailsNutritionOtherInfo.setVisibility(View.VISIBLE);
            setOtherInfoValue(productOtherInfo);
        } else {
            detailsNutritionOtherInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Clears earlier rows first, so a reload does not duplicate them. Entries with a null or empty
     * value are skipped, and each remaining one becomes a TextView formatted from its key and
     * value. A null or empty array returns early and leaves the current rows in place.
     */
    public void setOtherInfoValue(ProductNutrifactOtherInfo[] productOtherInfo) {

        if (productOtherInfo == null || productOtherInfo.length == 0) {
            return;
        }

        productDetailsOtherInfoView.removeAllViews();

        for (ProductNutrifactOtherInfo val : productOtherInfo) {

            if (val.getProductOtherInfoValue() != null && !"".equals(val.getProductOtherInfoValue())) {

                TextView otherInfoValueText = getViewForDynamicLayouts();
                CharSequence content = ProductUtils.formatProductDetailsCategoryContent(val.getProductOtherInfoKey(), val.getProductOtherInfoValue());
                otherInfoValueText.setText(content);

                productDetailsOtherInfoView.addView(otherInfoValueText);
            }
        }

    }

    /**
     * Shows the allergen block only when there is at least one allergen group.
     */
    private void setAllegery(ProductNutrifactData productNutrifactData) {

        ProductAllegery[] productAllegery = productNutrifactData.getProductAllegery();
        if (productAllegery != null && productAllegery.length > 0) {
            detailsNutritionAllegery.setVisibility(View.VISIBLE);
            setAllegeryValue(productAllegery);
        } else {
            detailsNutritionAllegery.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts the array in place using ProductAllegery's natural ordering, so the order on screen
     * does not depend on the server's order. Each group with values becomes one line built from
     * its id and the values joined by ", ". For example, milk and eggs are joined as "milk, eggs".
     * Groups with no values are skipped.
     */
    private void setAllegeryValue(ProductAllegery[] productAllegery) {

        if (productAllegery == null || productAllegery.length == 0) {
            return;
        }

        productDetailsAllegeryView.removeAllViews();
        Arrays.sort(productAllegery);

        for (ProductAllegery val : productAllegery) {
            String[] productNutrientAllegeryValues = val.getProductNutrientAllegeryValues();
            if (productNutrientAllegeryValues != null && productNutrientAllegeryValues.length > 0) {

                TextView view = getViewForDynamicLayouts();
                CharSequence content = ProductUtils.formatProductDetailsCategoryContent(val.getProductNutrientAllegeryId(), TextUtils.join(", ", productNutrientAllegeryValues));
                view.setText(content);

                productDetailsAllegeryView.addView(view);
            }
        }

    }

    /**
     * Builds a row for the allergen and other-info lists. The text size is set in pixels, because
     * the dimension resource is already converted. LinearLayout params are used because both lists
     * are LinearLayouts, and the vertical margin is added above and below each row.
     */
    private TextView getViewForDynamicLayouts() {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.product_details_product_info_text_size));
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginVert = getResources().getDimensionPixelSize(R.dimen.product_details_product_info_margin);
        params.setMargins(0, marginVert, 0, marginVert);
        view.setLayoutParams(params);
        return view;
    }


    /**
     * To set Wine fields of a product
     */
    private void setWineDescription() {

        // Runs only for products WineHelper treats as wine. Without classification attributes it
        // returns after showing the wine description view, and the wine tiles and group titles
        // keep their earlier visibility.
        if (WineHelper.isWine(productDetails)) {
            detailsWineDescriptionView.setVisibility(View.VISIBLE);
            MobileClassificationAttribute[] mobileClassificationAttributes = productDetails.getMobileClassificationAttributes();

            if (mobileClassificationAttributes == null || mobileClassificationAttributes.length <= 0) {
                return;

            }

            detailsWineTilesView.setVisibility(View.VISIBLE);

            boolean isWineDescriptionVisible = false;
            boolean isWineEnjoyLayoutVisible = false;
            boolean isWineCharacteristicsVisible = false;


            // Each known attribute code picks its label and target view, and marks one of three
            // groups as present: description, enjoy (temperature, advice, volume) or
            // characteristics. Unknown codes leave both null and are skipped. An attribute with a
            // null code or value is ignored completely.
            for (MobileClassificationAttribute mobileClassificationAttribute : mobileClassificationAttributes) {
                String code = mobileClassificationAttribute.getCode();
                String value = mobileClassificationAttribute.getValue();

                if (code != null && value != null) {
                    String titleStr = null;
                    TextView valueView = null;

                    switch (code) {
                        case "WINEAPPELATION":
                            titleStr = getString(R.string.mobile___product___appellation);
                            valueView = detailsDescWineAppellationText;
                            isWineDescriptionVisible = true;
                            break;

                        case "WINECOUNTRY":
                            titleStr = getString(R.string.mobile___product___country);
                            valueView = detailsDescWineCountryText;
                            isWineDescriptionVisible = true;
                            break;

                        case "WINEREGION":
                            titleStr = getString(R.string.mobile___product___region);
                            valueView = detailsDescWineRegionText;
                            isWineDescriptionVisible = true;
                            break;

                        case "WINESUBREGION":
                            titleStr = getString(R.string.mobile___product___subregion);
                            valueView = detailsDescWineSubRegionText;
                            isWineDescriptionVisible = true;
                            break;

                        case "WINEYEAR":
                            titleStr = getString(R.string.mobile___product___year);
                            valueView = detailsDescWineYearText;
                            isWineDescriptionVisible = true;
                            break;

                        case "WINECOLOUR":
                            titleStr = getString(R.string.mobile___product___colour);
                            valueView = detailsDescWineColourText;
                            isWineDescriptionVisible = true;
                            break;

                        case "WINETEMPERATURE":
                            titleStr = getString(R.string.mobile___product___temperature);
                            valueView = detailsDescWineTemperatureText;
                            isWineEnjoyLayoutVisible = true;
                            break;

                        case "WINEUTILISATIONADVICE":
                            titleStr = getString(R.string.mobile___product___utilisationadvice);
                            valueView = detailsDescWineUtilisationAdviceText;
                            isWineEnjoyLayoutVisible = true;
                            break;

                        case "WINEVOLUME":
                            titleStr = getString(R.string.mobile___product___volume);
                            valueView = detailsDescWineVolumeText;
                            isWineEnjoyLayoutVisible = true;
                            break;

                        case "WINEROBE":
                            titleStr = getString(R.string.mobile___product___robe);
                            valueView = detailsDescWineRobeText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINEAROMA":
                            titleStr = getString(R.string.mobile___product___aroma);
                            valueView = detailsDescWineAromaText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINEFLAVOUR":
                            titleStr = getString(R.string.mobile___product___flavour);
                            valueView = detailsDescWineFlavourText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINEGRAPE":
                            titleStr = getString(R.string.mobile___product___grave);
                            valueView = detailsDescWineGrapeText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINECHARACTER":
                            titleStr = getString(R.string.mobile___product___character);
                            valueView = detailsDescWineCharacterText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINEPACKAGING":
                            titleStr = getString(R.string.mobile___product___packaging);
                            valueView = detailsDescWinePackagingText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINECONSERVATION":
                            titleStr = getString(R.string.mobile___product___conservation);
                            valueView = detailsDescWineConservationText;
                            isWineCharacteristicsVisible = true;
                            break;

                        case "WINEBOTTLEDBY":
                            titleStr = getString(R.string.mobile___product___bottledby);
                            valueView = detailsDescWineBottledbyText;
                            isWineCharacteristicsVisible = true;
                            break;

                    }

                    // Each value is shown as its label followed by the value, using the shared
                    // formatter. An empty value hides only that line.
                    if (valueView != null && titleStr != null) {
                        CharSequence content = ProductUtils.formatProductDetailsCategoryContent(titleStr, value);
                        valueView.setText(content);
                        setWineAttributeVisibility(value, valueView);
                    }
                }
            }

            // A group is shown if any of its codes appeared, even when the values were empty.
            // These calls override the description container visibility that
            // setDescriptionVisibility set earlier, which is why initialiseContent calls that
            // method before this one.
            int descriptionVisibility = View.GONE;
            if (isWineDescriptionVisible) {
                descriptionVisibility = View.VISIBLE;
            }

            int wineEnjoyVisibility = View.GONE;
            if (isWineEnjoyLayoutVisible) {
                wineEnjoyVisibility = View.VISIBLE;
            }

            int wineCharVisibility = View.GONE;
            if (isWineCharacteristicsVisible) {
                wineCharVisibility = View.VISIBLE;
            }

            detailsDescriptionView.setVisibility(descriptionVisibility);
            productDescriptionTitle.setVisibility(descriptionVisibility);

            wineEnjoyLayout.setVisibility(wineEnjoyVisibility);
            wineEnjoyTitle.setVisibility(wineEnjoyVisibility);

            wineCharacteristicsTitle.setVisibility(wineCharVisibility);
            wineCharacteristicsLayout.setVisibility(wineCharVisibility);
        } else {
            // For non-wine products the wine tiles are hidden. The description container keeps
            // what setDescriptionVisibility chose.
            detailsWineTilesView.setVisibility(View.GONE);
        }
    }

    /**
     * Works for any view; here it receives the single TextView of one wine attribute.
     */
    private void setWineAttributeVisibility(String value, View viewGroup) {
        if (!TextUtils.isEmpty(value)) {
            viewGroup.setVisibility(View.VISIBLE);
        } else {
            viewGroup.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the description container and title when a description exists. The description text
     * itself is hidden for wine, where the wine attributes take its place. For wine,
     * setWineDescription may then override the container and title again.
     */
    private void setDescriptionVisibility() {
        String productDesc = productDetails.getDescription();
        descriptionPresent = (productDesc != null && !TextUtils.isEmpty(productDesc));

        int visibility = View.GONE;
        if (descriptionPresent) {
            visibility = View.VISIBLE;
        }

        if (descriptionPresent) {
            productDescription.setText(productDesc);
        }

        detailsDescriptionView.setVisibility(visibility);
        productDescriptionTitle.setVisibility(visibility);
        productDescription.setVisibility(descriptionPresent && !WineHelper.isWine(productDetails)
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Fill the Views with the data received from request
     *
     * @param productDetails the ProductDetails object
     * @see ProductDetails
     */
    private void initialiseContent(ProductDetails productDetails) {

        // Nothing is filled without details or a view. The order of the calls below matters,
        // because setWineDescription overrides the visibility set by setDescriptionVisibility.
        if (productDetails == null || getView() == null) {
            return;
        }

        setDescriptionVisibility();

        setProductUtilisationAdvice();

        setWineDescription();

        setNutritionalInformation();

        brandName.setText(productDetails.getManufacturer());

        productName.setText(productDetails.getName());

        // A null id leaves whatever text the view already held.
        if (productDetails.getHopeId() != null) {
            hopeId.setText("ID: " + productDetails.getHopeId());
        }
        initialiseRecycleIcon(productDetails);
        initialiseFrozenIcon(productDetails);
        initialiseFreshIcon(productDetails);

        // A positive maximum is shown in the disclaimer. For example, 6 fills the format string
        // with "6". reachMaxQuantity later recolours this same view when the cart reaches the
        // limit.
        if (productDetails.getMaxOrderQuantity() != null && productDetails.getMaxOrderQuantity() > 0) {
            maxQuant.setVisibility(View.VISIBLE);
            maxQuant.setText(String.format(getString(R.string.product___maximum___quantitiy___disclaimer), String.valueOf(productDetails.getMaxOrderQuantity())));
        } else {
            maxQuant.setVisibility(View.GONE);
        }

        // A null flag counts as not exclusive.
        if (productDetails.getOnlineExclusive() != null && productDetails.getOnlineExclusive()) {
            onlineExclusiveBanner.setVisibility(View.VISIBLE);
        } else {
            onlineExclusiveBanner.setVisibility(View.GONE);
        }

        // The disclaimer appears only when products are sold in packs of more than one. The same
        // pack size is the step used by the add and remove handlers.
        if (productDetails.getProductProposedPackaging() != null && productDetails.getProductProposedPackaging() > 1) {
            quanPerCase.setVisibility(View.VISIBLE);
            quanPerCase.setText(String.format(getString(R.string.product___packege___quantity___disclaimer), String.valueOf(productDetails.getProductProposedPackaging())));
        } else {
            quanPerCase.setVisibility(View.GONE);
        }


        Price price = productDetails.getPrice();

        if (price != null) {
            // Without a price the weight view keeps its previous text and visibility.
            productWeight.setText(PriceUtils.getSupplementaryPriceLabel(price));
            productWeight.setVisibility(View.VISIBLE);
        }

        Promotion[] promotions = productDetails.getPotentialPromotions();

        boolean promoPresent;

        // Cleared here as well as in addPromotions, so that a product with no promotions to show
        // does not keep rows from the previous product.
        promotionsContainer.removeAllViews();

        if (promotions != null && promotions.length > 0) {
            promoPresent = true;
        } else {
            promoPresent = false;
        }
        // Promotions are drawn only when some exist and the product says they should be displayed.
        // The title uses the same condition below.
        if (promoPresent && productDetails.shouldDisplayPromo()) {
            // Promotions for members need a different design:
            boolean promoForMembers = ProductUtils.isPromoForMembers(promotions);
            addPromotions(promotions, promoForMembers);
        }

        int promoVisibility = View.GONE;
        if (promoPresent && productDetails.shouldDisplayPromo()) {
            promoVisibility = View.VISIBLE;
        }

        promoTitle.setVisibility(promoVisibility);

        // The quantity is read again from the client cart before the price view is configured, so
        // its count matches the cart and not earlier local changes.
        numberOfItemsInBasket = getTotalProductsFromBasket();

        boolean itemAvailable = productDetails.isAvailableProduct();

        productPriceView.setTotalItemsInBasket(numberOfItemsInBasket);

        productPriceView.setProduct(productDetails);


        String availableFrom = productDetails.getStock().getAvailableFromDate();

        // A product that is out of stock but has an availability date is treated as available. The
        // price button stays visible in a different colour, and tapping it opens the availability
        // dialog instead of adding to the cart. getStock is expected to be non-null here.
        if (productDetails.isUnavailableAndAvailableFromDate()) {
            itemAvailable = true;

            tempUnavailableFrom.setVisibility(View.VISIBLE);
            String from = String.format(this.getActivity().getString(R.string.mobile___text___availablefrom), availableFrom);
            tempUnavailableFrom.setText(from);

            productPriceView.setColorButtonPriceViewForUnavAndDate();

        }

        // Only products that are truly unavailable lose the price button and show the unavailable
        // title.
        if (!itemAvailable) {
            tempUnavailableTitle.setVisibility(View.VISIBLE);
            productPriceView.setVisibility(View.GONE);
        } else {
            tempUnavailableTitle.setVisibility(View.GONE);
            productPriceView.setVisibility(View.VISIBLE);
        }

        // Thumbnails
        initialiseThumbnails(productDetails);

        initialiseBadges(productDetails.getBadges());

        // The Nutri-Score image URL is the http prefix, the image host resource and the image's
        // relative path, loaded with Picasso.
        if (productDetails.getNutriScoreLetterImage() == null) {
            productNutriScoreLabel.setVisibility(View.GONE);
        } else {
            String imgEndPoint = HTTP_PROTOCOL + getContext().getString(R.string.image_end_point_host);
            Picasso.with(getContext()).load(imgEndPoint + productDetails.getNutriScoreLetterImage().getUrl())
                    .into(productNutriScoreLabel);
        }
    }

    private void initialiseRecycleIcon(ProductDetails productDetails) {
        int visibility;
        MobileFees[] mobilesFees = productDetails.getMobileFees();
        // Shown only when Utils.checkForEmptiesFee finds the fee it checks for among the product's
        // fees.
        visibility = Utils.checkForEmptiesFee(mobilesFees) ? View.VISIBLE : View.GONE;

        recycleImageIcon.setVisibility(visibility);
    }

    private void initialiseFrozenIcon(ProductDetails productDetails) {
        int visibility;
        visibility = productDetails.isFrozen() ? View.VISIBLE : View.GONE;

        frozenImageIcon.setVisibility(visibility);
    }

    private void initialiseFreshIcon(ProductDetails productDetails) {

        // Fresh products show a text with their freshness duration, built by the product details
        // object from the application context.
        if (productDetails.isFresh()) {
            freshTextIcon.setVisibility(View.VISIBLE);
            freshTextIcon.setText(productDetails.getFreshnessDurationText(getActivity().getApplicationContext()));

        } else {
            freshTextIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the value of the first attribute whose code matches PRODUCTUTILISATIONADVICE, ignoring
     * case. Without a match the value stays null and the advice views are hidden.
     */
    private void setProductUtilisationAdvice() {

        MobileClassificationAttribute[] mobileClassificationAttributes = productDetails.getMobileClassificationAttributes();
        String classificationValue = null;
        if (mobileClassificationAttributes != null && mobileClassificationAttributes.length > 0) {
            for (MobileClassificationAttribute mobileClassification : mobileClassificationAttributes) {
                String mobileClassificationCode = mobileClassification.getCode();
                if (mobileClassificationCode != null && mobileClassificationCode.equalsIgnoreCase(PRODUCTUTILISATIONADVICE)) {
                    classificationValue = mobileClassification.getValue();
                    break;
                }
            }
        }

        manageVisibilityUtilisationAdvice(classificationValue);

    }

    private void manageVisibilityUtilisationAdvice(String value) {
        // Both the title and the text are shown or hidden together, depending on whether
        // Utils.isEmpty reports the value as empty.
        if (!Utils.isEmpty(value)) {
            detailsUtilisationAdviceTitleView.setVisibility(View.VISIBLE);
            detailsUtilisationAdviceView.setVisibility(View.VISIBLE);
            detailsUtilisationAdviceView.setText(value);
        } else {
            detailsUtilisationAdviceTitleView.setVisibility(View.GONE);
            detailsUtilisationAdviceView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds two rows for each promotion marked for display: the description and the date range.
     * Superscripts are wrapped in two small tags to shrink them, so "2<sup>e</sup>" becomes
     * "2<small><small><sup>e</sup></small></small>". Member promotions use their own shared style.
     * Other promotions are bold and coloured, with a red bar drawable and 10 px padding on both
     * rows.
     */
    private void addPromotions(Promotion[] promotions, boolean isForMembers) {
        promotionsContainer.removeAllViews();
        for (Promotion promotion : promotions) {

            if (promotion.getToDisplay()) {
                TextView promotionDesItem = new TextView(getActivity());
                fontManager.setFont(promotionDesItem);
                if (promotion.getDescription() != null) {
                    promotionDesItem.setText(Html.fromHtml(promotion.getDescription()
                            .replace("<sup>", "<small><small><sup>")
                            .replace("</sup>", "</sup></small></small>")));
                }
                if (isForMembers) {
                    SpecificViewUtils.applyPromoForMembersStyle(promotionDesItem);
                } else {
                    promotionDesItem.setTypeface(promotionDesItem.getTypeface(), Typeface.BOLD);
                    promotionDesItem.setTextColor(getResources().getColor(R.color.product_list_item_promotion_details_text));
                    promotionDesItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_promotion_red_bar, 0, 0, 0);
                    promotionDesItem.setCompoundDrawablePadding(10);
                }
                promotionsContainer.addView(promotionDesItem);

                TextView promotionDateItem = new TextView(getActivity());
                fontManager.setFont(promotionDateItem);
                // The date row fills the from-to string resource with the promotion's start and
                // end dates, in that order.
                String promoDates = String.format(getString(R.string.mobile___promotion_from_to_dates),
                        promotion.getStartDate(),
                        promotion.getToDate());
                promotionDateItem.setText(promoDates);
                if (!isForMembers) {
                    promotionDateItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_promotion_red_bar, 0, 0, 0);
                }
                promotionDateItem.setCompoundDrawablePadding(10);
                promotionsContainer.addView(promotionDateItem);
            }
        }
    }

    /**
     * Calls updateClientCartQuantities from the model
     */
    private void updateCart() {
        // Sends numberOfItemsInBasket as the product's new total quantity, not as a change. For
        // example, after an add with a pack size of 6 and 2 in the basket, it sends 8.
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CartModel
                .class);

        cartModel.updateClientCartQuantities(productDetails, numberOfItemsInBasket, true);
    }

    /**
     * Calls updateClientCartQuantities from the model
     */
    private void updateCart(int forceQuantityProduct) {
        // Sends an explicit quantity in place of the local count. The remove handler uses 0 to
        // take a product that is unavailable with a date out of the cart completely.
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CartModel
                .class);

        cartModel.updateClientCartQuantities(productDetails, forceQuantityProduct, true);
    }

    /**
     * get product quantity from clientCart
     *
     * @return product quantity, if found
     */
    private int getTotalProductsFromBasket() {

        // Returns the quantity of the first cart entry whose product code equals productCode. It
        // returns 0 when there is no cart, no entries or no match.
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CartModel.class);

        Cart clientCart = cartModel.getClientCart();


        if (clientCart != null && clientCart.getEntries() != null) {
            for (CartEntry entry : clientCart.getEntries()) {
                if (entry.getProduct().getCode().equals(productCode)) {
                    return entry.getQuantity();
                }

            }
        }
        return 0;
    }


    /**
     * Sets the correct values to the thumbnails
     */
    private void initialiseThumbnails(List<Image> thumbnail) {

        // Sorts the list in place by gallery index, ascending, so the carousel follows the gallery
        // order. An empty list shows the single placeholder image and hides the carousel.
        Collections.sort(thumbnail, (o1, o2) -> o1.getGalleryIndex().compareTo(o2.getGalleryIndex()));
        productImagesAdapter.update(thumbnail);
        productImagesEmptyView.setVisibility(thumbnail.isEmpty() ? View.VISIBLE : View.GONE);
        productImagesRecycler.setVisibility(!thumbnail.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only images in the "zoom" format are collected, so the carousel and the zoom dialog use the
     * large renditions.
     */
    private void addThumbnailImagesToList(List<Image> thumbnailList, Image[] images) {
        if (images != null) {
            for (Image thumbnail : images) {
                if (thumbnail.getFormat().equals("zoom")) {
                    thumbnailList.add(thumbnail);
                }
            }
        }
    }

    /**
     * Sets the correct images for the badges
     */
    private void initialiseBadges(Badges[] badges) {
        // At most two badges are shown, and any further ones are ignored. Each URL is the http
        // prefix, the image host and the badge's path. A slot whose badge or image is null keeps
        // its earlier visibility. Only a null or empty array hides both slots.
        if (badges != null && badges.length > 0) {
            String imgHost = getActivity().getString(R.string.image_end_point_host);
            if (badges[0] != null && badges[0].getImage() != null) {
                badges1.setVisibility(View.VISIBLE);
                String badges1Url = String.format("%s%s%s", HTTP_PROTOCOL, imgHost, badges[0].getImage().getUrl());
                Picasso.with(getActivity()).load(badges1Url).into(badges1);
            }

            if (badges.length > 1 && badges[1] != null && badges[1].getImage() != null) {
                badges2.setVisibility(View.VISIBLE);
                String badges2Url = String.format("%s%s%s", HTTP_PROTOCOL, imgHost, badges[1].getImage().getUrl());
                Picasso.with(getActivity()).load(badges2Url).into(badges2);
            }

        } else {
            badges1.setVisibility(View.GONE);
            badges2.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog gets the product's category and code under the same keys this fragment uses for
     * its own arguments, and is shown in the child fragment manager.
     */
    private void displayAddToListDialog() {
        // Create and show the dialog.
        AddToListDialogFragment dialogFragment = new AddToListDialogFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CATEGORY, productCategory);
        args.putString(PARAM_PRODUCT_CODE, productCode);
        args.putBoolean(PARAM_IS_FROM_LIST, false);
        dialogFragment.setArguments(args);
        dialogFragment.show(getChildFragmentManager(), AddToListDialogFragment.class.getSimpleName());
    }

    @Override
    public void onRetryClick() {
        // Retrying runs the same fetch, which hides the error view and shows loading again.
        getProductDetails();
    }

    @Override
    public void onRemoveItemClicked(ProductPriceView view, Product product) {
        // A product unavailable with a date is removed completely by forcing 0. Otherwise the
        // local count drops by one pack or by one and is sent as the new total. For example, 12
        // with a pack size of 6 becomes 6.
        TrackingHelper.trackRemoveFromProductDetails(BaseDelhaizeApplication.getInstance(), product, "product details page", department);
        if (productDetails.isUnavailableAndAvailableFromDate()) {

            updateCart(0);

        } else {
            if (productDetails.getProductProposedPackaging() != null && productDetails.getProductProposedPackaging() > 1) {
                numberOfItemsInBasket = numberOfItemsInBasket - productDetails.getProductProposedPackaging();

            } else {
                numberOfItemsInBasket--;
            }
            updateCart();
        }
    }

    @Override
    public void onPriceClicked(ProductPriceView view, Product product) {
        // A product that is unavailable with a date opens the availability dialog instead of
        // changing the cart.
        if (productDetails.isUnavailableAndAvailableFromDate()) {
            displayUnavailableArticleAvailableFromDateDialog(product);

        } else {
            updateCartFromDetailView(product);
        }
    }

    /**
     * Checks if user has no default address or user has or cart
     * a NON applicableForHomeDelivery address
     *
     * @return true in case neither cart nor user has a valid address
     */
    private boolean isUserWithInvalidAddress() {

        // Returns true only for a logged-in user when neither the cart's delivery address nor the
        // user's default address is applicable for home delivery. A missing cart, user or address
        // counts as not applicable. A logged-out user always gets false.
        CartModel cartModel = (CartModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(CartModel.class);
        Cart cart = cartModel.getClientCart();

        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
        User user = userModel.getRetrievedUser();

        return userModel.isLoggedIn() && (cart == null || cart.getDeliveryAddress() == null || !cart.getDeliveryAddress().isApplicableForHomeDelivery()) && (user == null || user.getDefaultAddress() == null || !user.getDefaultAddress().isApplicableForHomeDelivery());
    }

    private void updateCartFromDetailView(Product product) {
        //track add to cart for product details
        TrackingHelper.trackLinkAddToCart(getActivity().getApplicationContext(), false, product, 1);
        // The count grows by one pack when the pack size is above 1, and by one otherwise. For
        // example, 0 with a pack size of 6 becomes 6, then updateCart sends 6.
        if (productDetails.getProductProposedPackaging() != null && productDetails.getProductProposedPackaging() > 1) {
            numberOfItemsInBasket = numberOfItemsInBasket + productDetails.getProductProposedPackaging();

        } else {
            numberOfItemsInBasket++;
        }
        updateCart();
    }

    /**
     * Shows the dialog for a product that is unavailable but has an availability date
     *
     * @param product the Product object
     */
    public void displayUnavailableArticleAvailableFromDateDialog(Product product) {
        if (product != null) {

            // Any loading dialog is dismissed first, so the availability dialog is not hidden
            // behind it.
            dismissLoadingDialogFragment();
            if (unavailableWithDateDialogFragment == null || !unavailableWithDateDialogFragment.isAdded()) {
                unavailableWithDateDialogFragment = UnavailableArticleAvailableFromDialogFragment.newInstance(product);
            }

            // A new dialog is created whenever none is showing. If it is already showing, a loading
            // dialog is shown instead of adding it a second time.
            if (!unavailableWithDateDialogFragment.isAdded()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                unavailableWithDateDialogFragment.show(transaction, UnavailableArticleAvailableFromDialogFragment.class
                        .getSimpleName());
            } else {
                displayLoadingDialog(null);
            }
        }
    }


    @Override
    public void onAddToListClicked(ProductPriceView view, Product product) {
        displayAddToListDialog();
    }

    private void socialMediaItemSelected(int type) {

        if (productDetails == null) {
            // Sharing needs the product URL and name, so nothing is shared before details have
            // loaded, and the connection message is shown instead.
            Toast.makeText(getActivity(), getString(R.string.mobile___android___checkconnection), Toast.LENGTH_LONG).show();
            return;
        }

        StringBuilder productDetailOfficialURL = new StringBuilder();
        // The shared link is built with https from the API host resource and the product's
        // relative URL. The email body wraps it in an anchor whose text is the product name.
        productDetailOfficialURL.append("https").append("://")
                .append(getActivity().getString(R.string.end_point_host)).append(productDetails.getUrl());

        final StringBuilder mailMessage = new StringBuilder();
        final String dialogText = productDetails.getName();
        mailMessage.append("<a href=\"").append(productDetailOfficialURL.toString()).append("\">").append(dialogText).append("</a>");
        // Any type other than FACEBOOK, TWITTER and EMAIL does nothing.
        switch (type) {
            // Facebook
            case SocialMediaDialogFragment.FACEBOOK:
                // The share dialog opens only if the SDK reports it can show link content. The
                // share is still tracked when it cannot.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder()
                            .setContentTitle(getString(R.string.app_name))
                            .setContentDescription(dialogText)
                            .setContentUrl(Uri.parse(productDetailOfficialURL.toString()));

                    if (productDetails.getImages() != null && productDetails.getImages().length > 0) {
                        // The first product image, resolved to an absolute URL, becomes the
                        // preview image of the link.
                        Uri imageUrl = Uri.parse(productDetails.getImages()[0].getAbsoluteUrl(getActivity()));
                        shareLinkContentBuilder.setImageUrl(imageUrl);
                    }
                    shareDialog.show(shareLinkContentBuilder.build());
                }
                TrackingHelper.trackSocialShareProduct(getActivity().getApplicationContext(), "share:facebook",
                        productDetails, productCategory);
                break;
            // Twitter
            case SocialMediaDialogFragment.TWITTER:
                // The Twitter dialog receives the link and the product name under the argument
                // keys it reads, and is shown through the activity's fragment manager.
                Bundle args = new Bundle();
                args.putString("item_url", productDetailOfficialURL.toString());
                args.putString("twitter_message", productDetails.getName());
                TwitterDialogFragment twitterDialog = new TwitterDialogFragment();
                twitterDialog.setArguments(args);
                FragmentTransaction twTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                twitterDialog.show(twTransaction, TwitterDialogFragment.TAG);
                TrackingHelper.trackSocialShareProduct(getActivity().getApplicationContext(), "share:twitter",
                        productDetails, productCategory);
                break;
            // E-mail
            case SocialMediaDialogFragment.EMAIL:
                // The message/rfc822 type limits the chooser to apps that handle email. The body
                // is HTML: a bold description line, a line break, then the product link.
                final Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mobile___checkout___order_confirmation_emailshare_subject));
                email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<b>"+getString(R.string.mobile___facebook___share___description)+"</b><br/>"+mailMessage.toString()));
                email.setType("message/rfc822");

                startActivity(Intent.createChooser(email, getString(R.string.mobile___email_prompt)));

                TrackingHelper.trackSocialShareProduct(getActivity().getApplicationContext(), "share:email",
                        productDetails, productCategory);
                break;
        }
    }


    /**
     * convert InputStream to String
     */
    private static String getStringFromInputStream(InputStream is) {

        // Reads the stream line by line and joins the lines with no separator, so line breaks are
        // lost. On an IOException the stack trace is printed and the text read so far is returned.
        // The reader is closed in finally even when reading fails.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    @Override
    public void onClick(View v) {
        // Only the separate add-to-list button is handled. A logged-out user gets an
        // AddToListUnavailableEvent posted on the bus instead of the dialog.
        int id = v.getId();

        if (id == R.id.product_detail_add_to_list_btn) {
            if (isLoggedInUser)
                onAddToListClicked(productPriceView, productDetails);
            else
                BusProvider.getInstance().post(new AddToListUnavailableEvent());
        }
    }

    @Subscribe
    public void reachMaxQuantity(ReachMaxOrderQuantityEvent event) {
        if (event.getProductCode().equals(productCode)) {
            if (event.isReachMaxQuantity()) {
                maxQuant.setTextColor(getResources().getColor(R.color.red));
            } else {
                maxQuant.setTextColor(getResources().getColor(R.color.black_text));
            }
        }
    }

    final void showTooltip(final View view) {
        int padding = getResources().getDimensionPixelSize(R.dimen.product_detail_tooltip_padding);
        // The tooltip is placed above the tapped icon, with size, corner radius, tail size and
        // padding taken from dimension resources. The returned popup is kept in
        // limitedAssortmentTooltip.
        limitedAssortmentTooltip = Tooltip.on(view)
              .color(ContextCompat.getColor(getContext(), R.color.tooltip_color))
              .textColor(ContextCompat.getColor(getContext(), R.color.white))
              .text(getString(R.string.mobile___product___limited___assortment___tooltip))
              .size(getResources().getDimensionPixelSize(R.dimen.product_detail_tooltip_width),
                    getResources().getDimensionPixelSize(R.dimen.product_detail_tooltip_height))
              .tooltipPosition(Tooltip.TooltipPosition.TOP)
              .cornerRadius(getResources().getDimensionPixelSize(R.dimen.product_detail_tooltip_corners))
              .tooltipTaleSize(getResources().getDimensionPixelSize(R.dimen.product_detail_tooltip_tale_width),
                    getResources().getDimensionPixelSize(R.dimen.product_detail_tooltip_tale_height))
              .padding(padding, padding, padding, padding)
              .show();
    }

    /**
     * Prefers the zoom-format gallery images and falls back to the zoom-format product images only
     * when the gallery gives none. The list overload then sorts the result and shows it, or the
     * placeholder if both sources are empty.
     */
    private void initialiseThumbnails(final ProductDetails productDetails) {

        // Build a fresh thumbnail list for this product:
        final List<Image> thumbnailList = new ArrayList<>(0);
        addThumbnailImagesToList(thumbnailList, productDetails.getGalleryImages());
        if (thumbnailList.isEmpty()) {
            // if we don't have images in the media-gallery, add the normal product images instead:
            addThumbnailImagesToList(thumbnailList, productDetails.getImages());
        }

        initialiseThumbnails(thumbnailList);
    }
}
