/*
 * Shows a dialog for putting one product, picked by product code, into the user's shopping lists,
 * or into a new list named in the dialog. On start it asks the list and catalog models for the
 * lists and the product, and the @Subscribe handlers fill the header and the list rows when the
 * matching events arrive. Each row's quantity is edited in the adapter, which writes into
 * updatedLists, while originalLists keeps the quantities seen at load. On dismiss the two maps are
 * compared and only changed or newly seen lists go to ListModel in one call.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.SortByDateComparator;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.network.otto.lists.GetListWithProductCodeEvent;
import com.jalvirix.delhaize.common.network.otto.lists.GetProductFromDBEvent;
import com.jalvirix.delhaize.common.network.otto.lists.UpdatedListEvent;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.ProductUtils;
import com.jalvirix.delhaize.common.utils.SpecificViewUtils;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddToListDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    public static final String TAG = AddToListDialogFragment.class.getSimpleName();
    /**
     * Argument keys read in onCreateDialog; with no arguments, productCode stays null and
     * isFromList stays false.
     */
    private static final String PARAM_PRODUCT_CODE = "product_code";
    private static final String PARAM_IS_FROM_LIST = "isFromList";

    ///////////////////////////////////////////////////////////////////////////
    // View components
    ///////////////////////////////////////////////////////////////////////////

    private View dialogContent;
    private LinearLayout layoutContainer;
    private Button addNewListBtn;
    private EditText addNewListEditText;
    private TextView addNewListErrorText;
    private Button closeBtn;
    private ImageView productImage;
    private TextView productName;
    private TextView brandName;
    private TextView averageWeight;
    private TextView promoTextView;
    private TextView listEmptyTextView;
    private TextView addToExistingListsView;
    private ListView listView;
    private AddToListAdapter addToListAdapter;

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    private ListModel listModel;
    private CatalogModel catalogModel;
    /**
     * The adapter is built on this same ArrayList instance, so refilling it here in place is what
     * the list view shows after notifyDataSetChanged.
     */
    private final ArrayList<UserList> listData = new ArrayList<>();
    /**
     * List name to the quantity now chosen for this product; the adapter's plus and minus buttons
     * write here. Keys are only ever added, never removed.
     */
    private Map<String,Integer> updatedLists = null;
    /**
     * List name to the quantity at load time, written only together with updatedLists in
     * updateMapLists, so every key here is also a key of updatedLists.
     */
    private Map<String,Integer> originalLists = null;
    private String productCode = null;
    private Product product;
    private boolean isFromList;
    private boolean isTablet;
    private boolean isLandscape;

    ///////////////////////////////////////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Models and maps are set before createDialogView runs, because the view and later events
        // use them.
        listModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(ListModel.class);
        catalogModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(CatalogModel.class);
        isTablet = Utils.isTablet(getActivity());
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        originalLists = new HashMap<>();
        updatedLists = new HashMap<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();

        if (args != null) {
            productCode = args.getString(PARAM_PRODUCT_CODE);
            isFromList = args.getBoolean(PARAM_IS_FROM_LIST,false);
        }

        builder.setView(createDialogView());
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the loading view until getListFromProductCode swaps in the content. This runs on
        // every start, so the two requests below repeat each time the dialog becomes visible
        // again.
        displayLoadingView(dialogContent);

        getListsForProduct();
        requestProductFromDB();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Changes are pushed only here, so row edits made before the dialog closes are sent once
        // in a batch.
        handleDialogDismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_to_list_close) {
            dismiss();
        } else if (id == R.id.add_to_list_add_to_new_list_btn) {
            // Rule order: a valid name is then checked for duplicates; an invalid name shows the
            // empty-value message if blank after trimming, else the illegal-characters message.
            String listName = addNewListEditText.getText().toString().trim();
            if (ListModel.isValidListName(listName)) {
                if (listModel.doesListNameExist(listName)) {
                    String message = getString(R.string.mobile___account___wishlist___wishlistalreadyexists);
                    showAddNewListError(message);
                } else {
                    hideAddNewListError();

                    // A new list starts with quantity 1 of this product. It is not put into the
                    // maps here; it shows up after UpdatedListEvent refreshes the rows.
                    ListEntry entry = new ListEntry(1, product);
                    listModel.createNewList(listName, new ListEntry[]{entry});
                    if (product != null) {
                        // Tracks the add with quantity 1, matching the entry just created.
                        TrackingHelper.trackLinkAddToList(getActivity().getApplicationContext(), product.getCategoryIDName(), product,isFromList,1);
                    }
                }
            } else if (TextUtils.isEmpty(listName)) {
                String message = getString(R.string.mobile___form___validation___entervalue);
                showAddNewListError(message);
            } else {
                String message = getString(R.string.mobile___account___wishlist___listillegalcaracters);
                showAddNewListError(message);
            }
            // The keyboard is hidden after every add-button click, whether validation passed or
            // not.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(addNewListEditText.getWindowToken(), 0);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private helper methods
    ///////////////////////////////////////////////////////////////////////////

    private void getListsForProduct() {
        listModel.getListsForProduct(productCode);
    }

    private void requestProductFromDB() {
        catalogModel.getProductFromDB(productCode);
    }

    private View createDialogView() {
        // Ids of the loading, error and content views used by the base class to switch between
        // states; these must be set before inflating.
        setLoadingViewLayoutResource(R.id.loading_view);
        setErrorViewLayoutResource(R.id.error_view);

        setContentViewLayoutResource(new int[]{R.id.add_to_list_close, R.id.add_to_list_layout,
                R.id.add_to_list_create_new_title, R.id.add_to_list_lists, R.id.product_header,
                R.id.add_to_existing_lists, R.id.add_to_list_separator_first, R.id.add_to_list_separator_second,
                R.id.add_to_list_separator_third});
        dialogContent = View.inflate(getActivity(), R.layout.dialog_fragment_add_to_list, null);

        layoutContainer = (LinearLayout) dialogContent.findViewById(R.id.add_to_list_container);
        productImage = (ImageView) dialogContent.findViewById(R.id.add_to_list_img);
        productName = (TextView) dialogContent.findViewById(R.id.add_to_list_product_name);
        brandName = (TextView) dialogContent.findViewById(R.id.add_to_list_brand_name);
        averageWeight = (TextView) dialogContent.findViewById(R.id.add_to_list_avg_weight);
        promoTextView = (TextView) dialogContent.findViewById(R.id.product_list_item_promo);
        addNewListBtn = (Button) dialogContent.findViewById(R.id.add_to_list_add_to_new_list_btn);
        closeBtn = (Button) dialogContent.findViewById(R.id.add_to_list_close);
        addNewListEditText = (EditText) dialogContent.findViewById(R.id.add_to_list_edittext);
        addNewListErrorText = (TextView) dialogContent.findViewById(R.id.add_to_list_error_text);
        listEmptyTextView = (TextView) dialogContent.findViewById(R.id.add_to_list_empty_lists);
        addToExistingListsView = (TextView) dialogContent.findViewById(R.id.add_to_existing_lists);
        listView = (ListView) dialogContent.findViewById(R.id.add_to_list_lists);
        // Rows hold their own plus and minus buttons, so list items are kept from taking focus.
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        addNewListBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        addNewListEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button is enabled only while the trimmed text is non-empty, so spaces
                // alone keep it disabled.
                boolean enabled = !TextUtils.isEmpty(s.toString().trim());
                addNewListBtn.setEnabled(enabled);
            }
        });

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(dialogContent);

        // Fixes the container height now, using the tablet and orientation flags read in
        // onCreateDialog.
        setContainerSize();

        return dialogContent;
    }

    private void setContainerSize(){

        // Phone: 4/5 of screen height, e.g. 1920 px gives 1536. Tablet portrait: 3/4, e.g. 2048 px
        // gives 1536. Tablet landscape fills the parent. Width always fills the parent.
        int w , h;
        if(isTablet && !isLandscape) {
            w= ViewGroup.LayoutParams.MATCH_PARENT;
            h=((getResources().getDisplayMetrics().heightPixels)*3)/4;
        }else if(!isTablet) {
            w= ViewGroup.LayoutParams.MATCH_PARENT;
            h=((getResources().getDisplayMetrics().heightPixels)*4)/5;
        }
        else{
            w= ViewGroup.LayoutParams.MATCH_PARENT;
            h= ViewGroup.LayoutParams.MATCH_PARENT;
        }

        layoutContainer.setLayoutParams(new LinearLayout.LayoutParams(w,h));
    }

    private void loadProductInformation(Product product) {
        // The product is stored even when null; tracking calls elsewhere check it before use. The
        // header views are filled only when the product has an images array.
        this.product = product;

        if (product != null && product.getImages() != null) {
            setImageFromUrl(productImage);
            productName.setText(product.getName());
            brandName.setText(product.getManufacturer());
            averageWeight.setText(product.getPrice().getSupplementaryPriceLabel1());

            Promotion[] promotions = product.getPotentialPromotions();
            // The promo line is shown only for a non-empty promotion array, and styled for members
            // when ProductUtils says so; otherwise it is hidden.
            if (promotions != null && promotions.length > 0) {
                promoTextView.setVisibility(View.VISIBLE);
                promoTextView.setText(product.formatPromotionsText(promotions));

                if (ProductUtils.isPromoForMembers(promotions)) {
                    SpecificViewUtils.applyPromoForMembersStyle(promoTextView);
                } else {
                    SpecificViewUtils.applyPromoStyle(promoTextView);
                }

            } else {
                promoTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before the adapter exists this defers to populateList, which also seeds the maps. Later
     * calls only refilter and redraw, so lists that appear after the first load, such as a newly
     * created one, are not put into the maps.
     */
    private void refreshList() {

        if (addToListAdapter == null) {

            populateList();

        } else {
            UserList[] lists = listModel.getCurrentWorkingLists();

            // When the model returns null, listData and the visible state are left as they were,
            // but totals are still recomputed below.
            if (lists != null) {
                filteringAndSortingValidLists(lists);
                if (listData.size() > 0) {
                    showLists();
                } else {
                    showEmptyMessage();
                }
            }
            // The overridden adapter method rebuilds the row totals from updatedLists before
            // redrawing.
            addToListAdapter.notifyDataSetChanged();
        }
    }

    private void showLists() {
        listEmptyTextView.setVisibility(View.GONE);
        addToExistingListsView.setVisibility(View.VISIBLE);
    }

    private void showEmptyMessage() {
        listEmptyTextView.setVisibility(View.VISIBLE);
        addToExistingListsView.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter once, on the first non-empty load. An empty result shows the empty
     * message and leaves the adapter null, so refreshList will try again through this path.
     */
    private void populateList() {

        UserList[] lists = listModel.getCurrentWorkingLists();
        if (lists != null) {
            filteringAndSortingValidLists(lists);
        }

        if (listData.size() > 0) {
            // Seeds the maps before the adapter is built, since the adapter reads updatedLists to
            // compute row totals.
            updateMapLists();
            if (addToListAdapter == null) {
                addToListAdapter = new AddToListAdapter(getActivity(), listData, this);
                listView.setAdapter(addToListAdapter);
            } else {
                addToListAdapter.notifyDataSetChanged();
            }
            showLists();
        } else {
            showEmptyMessage();
        }
    }

    /**
     * Seeds both maps with identical values so dismiss sees no change until the adapter edits
     * updatedLists. The first entry's quantity is taken as this product's count in that list, and
     * a list with no entries counts as 0. A list already in updatedLists keeps its values, so a
     * reload keeps the user's edits.
     */
    private void updateMapLists() {
        for (UserList list : listData) {
            if (updatedLists.containsKey(list.getName())) {
                continue;
            }
            if (list.getEntries() != null && list.getEntries().length > 0) {
                updatedLists.put(list.getName(),list.getEntries()[0].getQuantity());
                originalLists.put(list.getName(),list.getEntries()[0].getQuantity());
            } else {
                updatedLists.put(list.getName(),0);
                originalLists.put(list.getName(),0);
            }
        }
    }

    private void filteringAndSortingValidLists(UserList[] currentWorkingLists){
        // Lists marked for deletion are dropped before sorting, so rows never show them.
        listData.clear();

        for (UserList userList : currentWorkingLists) {
            if (!userList.isMarkedForDeletion()) {
                listData.add(userList);
            }
        }

        Collections.sort(listData, new SortByDateComparator(getActivity()));
    }

    private void setImageFromUrl(ImageView productImage) {
        // Every image with the grid thumbnail format starts a load into the same view; images in
        // other formats are ignored.
        Image[] images = product.getImages();

        for (int i = 0, totalImages = images.length; i < totalImages; i++) {
            if (images[i].getFormat().equals("thumbnailGrid")) {

                String imgHost = getActivity().getString(R.string.image_end_point_host);
                Resources res = getActivity().getResources();

                int imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_width);
                int imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_height);
                // The URL is the http scheme, the host from the string resource, then the image's
                // own path.
                String url = "http://" + imgHost + images[i].getUrl();

                Picasso.with(getActivity())
                        .load(url)
                        .placeholder(R.drawable.placeholder_prd_list)
                        .resize(imgWidth, imgHeight)
                        .centerCrop()
                        .into(productImage);
            }
        }
    }

    /**
     * Error state: message shown, field background switched to the error drawable, and an error
     * icon placed at the right end of the field.
     */
    private void showAddNewListError(String errorMessage) {
        addNewListErrorText.setText(errorMessage);
        addNewListErrorText.setVisibility(View.VISIBLE);
        addNewListEditText.setBackgroundResource(R.drawable.edit_text_form_error);
        addNewListEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_form_error, 0);
    }

    /**
     * Restores the normal field background and removes all compound drawables.
     */
    private void hideAddNewListError() {
        addNewListErrorText.setVisibility(View.GONE);
        addNewListEditText.setBackgroundResource(R.drawable.edit_text_form);
        addNewListEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Example: original {A:0, B:2}, updated {A:1, B:2, C:3} gives modified {A:1, C:3}. Only A is
     * tracked, because tracking happens only in the first loop.
     */
    private void handleDialogDismiss() {
        Map<String,Integer> modifiedLists = new HashMap<>();
        for (Map.Entry<String, Integer> originalEntry : originalLists.entrySet()) {
            String listName= originalEntry.getKey();
            Integer quantity = originalEntry.getValue();
            // updatedLists holds every key of originalLists, so this lookup never returns null.
            // Equal values mean no change.
            if (updatedLists.get(listName).equals(quantity)) {
                //List hasn't changed value, ignore it.
            } else {
                //List value has changed, add it to modified Lists
                modifiedLists.put(listName,updatedLists.get(listName));
                if (product != null) {
                    TrackingHelper.trackLinkAddToList(getActivity().getApplicationContext(), product.getCategoryIDName(), product,isFromList,updatedLists.get(listName));
                }
            }
        }
        // Keys found only in updatedLists come from rows edited after the maps were seeded, e.g. a
        // list created in this dialog. They are sent with whatever quantity the user chose.
        for (Map.Entry<String, Integer> entry : updatedLists.entrySet()) {
            String listName= entry.getKey();
            boolean listAlreadyExisted = false;
            for (Map.Entry<String, Integer> originalEntry : originalLists.entrySet()) {
                if (originalEntry.getKey().equals(listName)) {
                    listAlreadyExisted = true;
                }
            }
            if (!listAlreadyExisted) {
                //A lists has been added.
                modifiedLists.put(listName,updatedLists.get(listName));
            }
        }
        // Called on every dismiss, even when the modified map is empty.
        listModel.updateListEntriesInLists(modifiedLists,productCode);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Subscribed Methods
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void getProductFromDBEvent(GetProductFromDBEvent event) {
        // Runs on the calling thread, unlike the two handlers below, which post their work to the
        // UI thread.
        loadProductInformation(event.getProduct());
    }

    @Subscribe
    public void getListFromProductCode(GetListWithProductCodeEvent event) {
        getActivity().runOnUiThread(() -> {
            populateList();
            // Lists are ready, so the loading view is replaced by the content.
            displayContentView(dialogContent);
        });
    }

    @Subscribe
    public void updatedListEvent(UpdatedListEvent event){
        getActivity().runOnUiThread(()->{
            refreshList();
            // Clearing the field also runs afterTextChanged, which disables the add button again.
            addNewListEditText.setText("");
        });
    }
    ///////////////////////////////////////////////////////////////////////////
    // Nested Classes
    ///////////////////////////////////////////////////////////////////////////

    static class AddToListAdapter extends ArrayAdapter<UserList> {

        /**
         * Same ArrayList as the fragment's listData, so positions here match the rows the fragment
         * filtered and sorted.
         */
        private List<UserList> userLists;
        /**
         * One database lookup per list name for the life of the adapter; a null result is cached
         * too, because containsKey is true for it. Nothing clears the cache, so later database
         * changes to a cached list are not reread.
         */
        private final Map<String, UserList> userListCache = new HashMap<>();

        private final AddToListDialogFragment fragment;
        private final FontManager fontManager;
        /**
         * Row quantities indexed by position; rebuilt on every notifyDataSetChanged so they follow
         * listData's current order.
         */
        private int[] listTotals;
        DatabaseModel databaseModel;

        public AddToListAdapter(Context context, List<UserList> objects, AddToListDialogFragment fragment) {
            // The layout id passed here is not used, because getView inflates its own row layout.
            super(context, -1, objects);
            userLists = objects;
            this.fragment = fragment;
            this.databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            this.fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();

            updateListTotals();
        }

        private void updateListTotals() {
            int totalListTotals = userLists.size();
            Map<String, Integer> totalMap = fragment.updatedLists;
            listTotals = new int[totalListTotals];
            for (int i = 0; i < totalListTotals; i++) {
                // Priority: the user's value in updatedLists, then the first entry's quantity,
                // then 0. Example: a list missing from the map with first entry quantity 3 shows
                // 3.
                Integer quantity = totalMap.get(userLists.get(i).getName());
                ListEntry[] entries = userLists.get(i).getEntries();
                if (quantity != null) {
                    listTotals[i] = quantity;
                } else if (entries != null && entries.length > 0) {
                    listTotals[i] = userLists.get(i).getEntries()[0].getQuantity();
                } else {
                    listTotals[i] = 0;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Totals are rebuilt before the redraw so they match the current list order and map
            // values.
            updateListTotals();
            super.notifyDataSetChanged();
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final UserList userList = userLists.get(position);
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_add_to_list_dialog, null);
                holder = new ViewHolder();
                holder.listName = (TextView) convertView.findViewById(R.id.add_to_list_list_name);
                holder.amountAdding = (TextView) convertView.findViewById(R.id.add_to_list_total_items);
                holder.decrementAmount = (ImageButton) convertView.findViewById(R.id.add_to_list_decrement_amount);
                holder.incrementAmount = (ImageButton) convertView.findViewById(R.id.add_to_list_increment_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set on every bind because recycled rows change position. Going down
            // from 0 gives -1, which is clamped back to 0.
            holder.decrementAmount.setOnClickListener(view -> {
                listTotals[position]--;
                if (listTotals[position] < 0) {
                    listTotals[position] = 0;
                }
                // The new quantity goes into the fragment's map, which handleDialogDismiss
                // compares on close. The redraw then rebuilds listTotals from that map.
                fragment.updatedLists.put(userList.getName(), listTotals[position]);
                notifyDataSetChanged();
            });

            holder.incrementAmount.setOnClickListener(view -> {
                // Increment is clamped at MAX_ITEMS_PRODUCT: 99 plus 1 stays 99.
                listTotals[position]++;
                if (listTotals[position] > BaseDelhaizeApplication.MAX_ITEMS_PRODUCT) {
                    listTotals[position] = BaseDelhaizeApplication.MAX_ITEMS_PRODUCT;
                }
                fragment.updatedLists.put(userList.getName(), listTotals[position]);
                notifyDataSetChanged();
            });

            ListEntry[] entries = null;
            UserList userListDb;
            // The count in brackets comes from the database copy of the list, not from the working
            // list shown in the row.
            if (userListCache.containsKey(userList.getName())) {
                userListDb = userListCache.get(userList.getName());
            } else {
                userListDb = databaseModel.getList(userList.getName());
                userListCache.put(userList.getName(), userListDb);
            }

            if (userListDb != null) {
                entries = userListDb.getEntries();
            }

            if (entries != null) {
                // Shows the name with the number of entries in the database copy, e.g. "Weekly
                // (4)", and "(0)" when that copy or its entries are null.
                holder.listName.setText(userList.getName() + " (" + entries.length + ")");
            } else {
                holder.listName.setText(userList.getName() + " (0)");
            }

            holder.amountAdding.setText(Integer.toString(listTotals[position]));

            fontManager.setFont(convertView);

            return convertView;
        }

        /**
         * Caches row views in the row's tag so findViewById runs only when a row is first
         * inflated.
         */
        private static class ViewHolder {
            TextView listName;
            TextView amountAdding;
            ImageButton incrementAmount;
            ImageButton decrementAmount;
        }

    }
}
