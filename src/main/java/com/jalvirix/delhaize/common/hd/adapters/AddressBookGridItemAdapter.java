/*
 * Feeds the address book grid. updateAddressBook copies the given addresses into one list, moves
 * the default address to the front and appends marker items: an add-address row or a
 * maximum-reached warning, then a switch-to-collection row when both delivery modes exist. getView
 * reuses row views through a ViewHolder kept as the view tag, and bindAddressBookItemView shows
 * exactly one of four sections based on the item's marker flags. Detail buttons carry their item
 * as a tag, so the one onClick handler can route each tap to IAddressBookListListener by view id.
 */
package com.jalvirix.delhaize.common.hd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressBookGridItemAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds the real addresses first, then the marker items; list positions are the adapter
     * positions used by getItem and getItemId.
     */
    private List<AddressBookItem> mAddressBookItems = new ArrayList<>();

    // default address first, the order of the rest is kept
    private Comparator<AddressBookItem> mAddressBookListComparator = new Comparator<AddressBookItem>() {
        @Override
        public int compare(AddressBookItem lhs, AddressBookItem rhs) {
            // Returns -1 when only lhs is the default, 1 when only rhs is, and 0 otherwise;
            // because Collections.sort is stable, equal items keep their order, so [A, B(default),
            // C] sorts to [B, A, C].
            return lhs.wasDefaultShipping() == rhs.wasDefaultShipping() ? 0 : lhs.wasDefaultShipping() ? -1 : 1;
        }
    };

    private Context mContext;
    private IAddressBookListListener mListener;
    private FontManager mFontManager;

    /**
     * Placed between the two parts that contactStringsIfNotEmpty joins, such as street and house
     * number.
     */
    private static final String ADDRESS_SEPARATOR= ", ";

    public AddressBookGridItemAdapter(Context context, IAddressBookListListener listener) {
        mContext = context;
        mListener = listener;
        // The font manager comes from the application instance and is applied to each newly
        // inflated row.
        mFontManager = BaseDelhaizeApplication.getInstance().getFontManager();
    }

    /**
     * Rebuilds the whole list on each call; a null array yields only the add-address row, plus the
     * collection row where it is enabled.
     */
    public void updateAddressBook(AddressBookItem[] addressBookItems) {
        if (mAddressBookItems.size() != 0) {
            mAddressBookItems.clear();
        }

        if (addressBookItems != null) {
            // addAll copies the references into this list, so the sort below reorders the list and
            // leaves the caller's array as it was.
            mAddressBookItems.addAll(Arrays.asList(addressBookItems));
            // Sort the list of address
            Collections.sort(mAddressBookItems, mAddressBookListComparator);


            // The array length counts only real addresses, since the list was cleared first; with
            // a limit of 5, four addresses give the add row and five give the warning.
            if (addressBookItems.length < mContext.getResources().getInteger(R.integer.maximum_addresses_allowed)) {
                // When the customer has < max addresses allowed they may still add addresses to their address book, so add the 'Add new address' item.
                AddressBookItem addAddress = new AddressBookItem();
                addAddress.setIsAddNewAddressItem(true);
                mAddressBookItems.add(addAddress);
            } else {
                // When the customer has >= max addresses allowed they may no longer add addresses to their address book, so add the 'Maximum addresses reached' warning item.
                AddressBookItem maxAddrWarning = new AddressBookItem();
                maxAddrWarning.setIsMaxAddressWarningItem(true);
                mAddressBookItems.add(maxAddrWarning);
            }
        }
        else {
            AddressBookItem addAddress = new AddressBookItem();
            addAddress.setIsAddNewAddressItem(true);
            mAddressBookItems.add(addAddress);
        }

        // The collection row comes last, after the add or warning row, and only when the module
        // offers both home delivery and pick-up.
        if (DelhaizeModule.hasHomeDeliveryAndPickUp(mContext)) {
            AddressBookItem switchCollectionItem = new AddressBookItem();
            switchCollectionItem.setIsSwitchCollectionView(true);
            mAddressBookItems.add(switchCollectionItem);
        }
        // Tells the grid the data changed, so it asks for its rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAddressBookItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressBookItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is rebuilt or resorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so one is inflated and its views
        // are looked up once.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_address_book, null);

            viewHolder = initialiseViewHolder(convertView);
            // The holder rides on the view tag, so recycled rows skip the lookups in
            // initialiseViewHolder.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        AddressBookItem item = (AddressBookItem) getItem(position);

        bindAddressBookItemView(viewHolder, item);

        return convertView;
    }

    private ViewHolder initialiseViewHolder(View view){
        ViewHolder holder = new ViewHolder();

        holder.mAddNewAddressLayout = (LinearLayout)view.findViewById(R.id.add_new_address_layout);
        holder.mDetailAddress = (LinearLayout) view.findViewById(R.id.address_item_detail);

        holder.mAddNewAddressBtn = (Button) view.findViewById(R.id.add_new_address_button);
        // Click listeners are attached once per inflated row, with this adapter as the listener;
        // the item each button acts on is set later, on every bind.
        holder.mAddNewAddressBtn.setOnClickListener(this);

        holder.mMaxAddressesAchievedLayout = (LinearLayout) view.findViewById(R.id.max_addresses_achieved_layout);

        holder.mSwitchCollectionView = (LinearLayout) view.findViewById(R.id.switch_to_collection_layout);
        holder.mSwitchCollectionBtn = (Button) view.findViewById(R.id.address_book_switch_to_collection_btn);
        holder.mSwitchCollectionBtn.setOnClickListener(this);

        holder.mCityPostcode = (TextView) view.findViewById(R.id.delivery_city_postcode);
        holder.mDeliveryToAddressBtn = (Button) view.findViewById(R.id.change_delivery_address_btn);
        holder.mDeliveryToAddressBtn.setOnClickListener(this);
        holder.mNotForDeliveryText = (TextView) view.findViewById(R.id.not_available_delivery);
        holder.mDeliveryTitle = (TextView)view.findViewById(R.id.address_name_title);
        holder.mName = (TextView)view.findViewById(R.id.delivery_people_name);
        holder.mAddressLine = (TextView)view.findViewById(R.id.delivery_address);
        holder.mInstructionTitle = (TextView)view.findViewById(R.id.delivery_instruction_title);
        holder.mInstruction = (TextView)view.findViewById(R.id.delivery_instruction);
        holder.mEditBtn = (Button)view.findViewById(R.id.address_edit_btn);
        holder.mEditBtn.setOnClickListener(this);
        holder.mCountry = (TextView)view.findViewById(R.id.delivery_country);
        holder.mRemoveBtn =  (Button)view.findViewById(R.id.address_remove_btn);
        holder.mRemoveBtn.setOnClickListener(this);
        // Setup Change Default Address Link
        holder.mChangeDefault = (TextView) view.findViewById(R.id.change_default_address);


        holder.mChangeDefault.setClickable(true);

        holder.mChangeDefault.setOnClickListener(this);
        holder.mExtraCostLayout = (LinearLayout) view.findViewById(R.id.delivery_extra_cost_layout);
        holder.mExtraCost = (TextView) view.findViewById(R.id.delivery_extra_cost);

        // Fonts are applied once, when the row is first built.
        mFontManager.setFont(view);

        return holder;
    }

    private void bindAddressBookItemView(ViewHolder viewHolder, AddressBookItem item){
        // Marker flags are checked in this order: switch, add, warning, then real address. Each
        // branch sets all four sections, because a recycled row may still show the section of
        // another kind of item.
        if(item.isSwitchCollectionView()){
            viewHolder.mDetailAddress.setVisibility(View.GONE);
            viewHolder.mAddNewAddressLayout.setVisibility(View.GONE);
            viewHolder.mMaxAddressesAchievedLayout.setVisibility(View.GONE);
            viewHolder.mSwitchCollectionView.setVisibility(View.VISIBLE);
        } else if(item.isAddNewAddressItem()){
            viewHolder.mDetailAddress.setVisibility(View.GONE);
            viewHolder.mMaxAddressesAchievedLayout.setVisibility(View.GONE);
            viewHolder.mAddNewAddressLayout.setVisibility(View.VISIBLE);
            viewHolder.mSwitchCollectionView.setVisibility(View.GONE);
        } else if(item.isMaxAddressWarningItem()){
            viewHolder.mDetailAddress.setVisibility(View.GONE);
            viewHolder.mAddNewAddressLayout.setVisibility(View.GONE);
            viewHolder.mMaxAddressesAchievedLayout.setVisibility(View.VISIBLE);
            viewHolder.mSwitchCollectionView.setVisibility(View.GONE);
        } else{
            viewHolder.mDetailAddress.setVisibility(View.VISIBLE);
            viewHolder.mMaxAddressesAchievedLayout.setVisibility(View.GONE);
            viewHolder.mAddNewAddressLayout.setVisibility(View.GONE);
            viewHolder.mSwitchCollectionView.setVisibility(View.GONE);


            // Only real addresses fill the detail views; marker rows hide the detail section
            // without touching its contents.
            showAddressDetail(mContext, viewHolder, item);
        }
    }

    private void showAddressDetail(Context context, ViewHolder viewHolder, AddressBookItem item) {
        // An address outside home delivery hides the deliver-here and edit buttons and shows the
        // not-available text instead.
        if (item.isApplicableForHomeDelivery()) {
            viewHolder.mDeliveryToAddressBtn.setVisibility(View.VISIBLE);
            viewHolder.mNotForDeliveryText.setVisibility(View.GONE);
            viewHolder.mEditBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDeliveryToAddressBtn.setVisibility(View.GONE);
            viewHolder.mNotForDeliveryText.setVisibility(View.VISIBLE);
            viewHolder.mEditBtn.setVisibility(View.GONE);
        }


        // Set Title
        viewHolder.mDeliveryTitle.setText(item.getAddressNickName());

        // Set Delivery Instruction
        if (Utils.isEmpty(item.getDeliveryInstructions())) {
            // If no instruction, hide the instruction fields but keep their space.
            viewHolder.mInstructionTitle.setVisibility(View.INVISIBLE);
            viewHolder.mInstruction.setVisibility(View.INVISIBLE);
        } else {

            // Show the delivery instruction
            viewHolder.mInstructionTitle.setVisibility(View.VISIBLE);
            viewHolder.mInstruction.setVisibility(View.VISIBLE);
            viewHolder.mInstruction.setText(item.getDeliveryInstructions());
        }

        // Setup Name
        String name = getNameWithTitleStr(item.getTitle(), item.getFirstName(), item.getLastName());
        viewHolder.mName.setText(name);


        // Setup Delivery Address
        String streetNameHouseNumberStr =
                contactStringsIfNotEmpty(item.getStreetName(), item.getHouseNumberName(), ADDRESS_SEPARATOR);
        // The joined street and house number, such as "Main Street, 12", shows only when
        // non-empty; otherwise the line is removed from the layout.
        makeTextViewVisibleIfStringNotEmpty(viewHolder.mAddressLine, streetNameHouseNumberStr);

        String cityPostcodeRegionStr;
        // With region and city fields the line reads region then town; otherwise it reads town
        // then postcode, such as "Town, 1000". A null region becomes an empty name, so only the
        // town shows.
        if (DelhaizeModule.hasAddressRegionAndCityFields(mContext)) {
            String regionNameStr = item.getRegion() != null ? item.getRegion().getName() : "";
            cityPostcodeRegionStr = contactStringsIfNotEmpty(regionNameStr, item.getTown(), ADDRESS_SEPARATOR);
        } else {
            cityPostcodeRegionStr = contactStringsIfNotEmpty(item.getTown(), item.getPostalCode(), ADDRESS_SEPARATOR);
        }
        makeTextViewVisibleIfStringNotEmpty(viewHolder.mCityPostcode, cityPostcodeRegionStr);

        // Addresses outside home delivery get INVISIBLE rather than GONE, which keeps the link's
        // space in the row.
        if (item.isApplicableForHomeDelivery()) {
            viewHolder.mChangeDefault.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mChangeDefault.setVisibility(View.INVISIBLE);
        }

        // Set Change Default Address Link
        if (item.wasDefaultShipping() && item.isApplicableForHomeDelivery()) {
            // A default address that accepts home delivery shows a disabled default label and
            // cannot be removed. Any other address, including a default one outside home delivery,
            // gets the enabled make-default link and the remove button.
            viewHolder.mChangeDefault.setText(R.string.mobile___hd___default_address);
            viewHolder.mChangeDefault.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.mChangeDefault.setEnabled(false);
            viewHolder.mRemoveBtn.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mChangeDefault.setText(R.string.mobile___hd___make_default);
            viewHolder.mChangeDefault.setTextColor(context.getResources().getColor(R.color.green_dark));
            viewHolder.mChangeDefault.setEnabled(true);
            viewHolder.mRemoveBtn.setVisibility(View.VISIBLE);
        }

        // Set country
        if (item.getCountry() != null) {
            viewHolder.mCountry.setText(item.getCountry().getName());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous address's country.
            viewHolder.mCountry.setText("");
        }

        // Set extra cost details
        if (item.getMinimumOrderAmount() != null && item.getMinimumOrderAmount().getValue() > 0f && item.isApplicableForHomeDelivery()) {
            // The minimum-order note shows only for delivery addresses whose minimum is above
            // zero; the minimum's formatted value fills the placeholder in the string resource.
            viewHolder.mExtraCostLayout.setVisibility(View.VISIBLE);
            viewHolder.mExtraCost.setText(String.format(context.getString(R.string.mobile___hd___address_covered_order_minimum), item.getMinimumOrderAmount().getFormattedValue()));
        } else {
            viewHolder.mExtraCostLayout.setVisibility(View.GONE);
        }

        // Bind the entity into the various addresses button
        viewHolder.mRemoveBtn.setTag(item);
        // Tags are reset on every bind so that, after recycling, each button points at the item
        // now shown; onClick reads them back.
        viewHolder.mChangeDefault.setTag(item);
        viewHolder.mEditBtn.setTag(item);
        viewHolder.mDeliveryToAddressBtn.setTag(item);
    }


    /**
     * Shows the text, or removes the view from the layout with GONE when Utils.isEmpty holds for
     * it.
     */
    private void makeTextViewVisibleIfStringNotEmpty(TextView tv, String text) {
        if (!Utils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }


    /**
     * When the title equals the hyphen resource it is left out, so "A" and "B" give "A B";
     * otherwise the title leads with a dot, so "Mr" gives "Mr. A B".
     */
    private String getNameWithTitleStr(final String title, final String first, final String last) {
        // Build name and include title (Mr./Ms./...) or full name
        StringBuilder stringBuilder = new StringBuilder();
        if (mContext.getString(R.string.hyphen).equals(title)) {
            stringBuilder.append(first).append(" ").append(last);
        } else {
            stringBuilder.append(title).append(". ").append(first).append(" ").append(last);
        }

        return stringBuilder.toString();
    }

    /**
     * When both parts are present the result is str1 + separator + str2, so "Main Street" and "12"
     * give "Main Street, 12". Only str1 gives str1, and an empty str1 returns str2 unchanged,
     * which may itself be empty.
     */
    private String contactStringsIfNotEmpty(String str1, String str2, String seperator) {
        String concat = str2;
        if (!Utils.isEmpty(str1)) {
            if (Utils.isEmpty(str2)) {
                concat = str1;
            } else {
                concat = str1 + seperator + str2;
            }
        }
        return concat;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id and returns after the first match; the add button carries no
        // item, so its callback takes none.
        if (view.getId() == R.id.add_new_address_button) {
            // With a null listener every tap does nothing.
            if (mListener != null) {
                mListener.onNewAddressBtnClicked();
            }

            return;
        }

        if (view.getId() == R.id.change_default_address) {
            AddressBookItem addrItem = (AddressBookItem) view.getTag();
            if (mListener != null) {
                mListener.onChangeDefaultAddress(addrItem);
            }
            return;
        }
        if (view.getId() == R.id.address_remove_btn) {
            AddressBookItem addrItem = (AddressBookItem) view.getTag();
            if (mListener != null) {
                mListener.onRemoveAddress(addrItem);
            }
            return;
        }
        if (view.getId() == R.id.address_edit_btn) {
            AddressBookItem addrItem = (AddressBookItem) view.getTag();
            if (mListener != null) {
                mListener.onEditAddressClicked(addrItem);
            }
            return;
        }

        if (view.getId() == R.id.change_delivery_address_btn) {
            AddressBookItem addrItem = (AddressBookItem) view.getTag();
            if (mListener != null) {
                mListener.onDeliveryAddressClicked(addrItem);
            }
            return;
        }

        if (view.getId() == R.id.address_book_switch_to_collection_btn) {
            AddressBookItem addrItem = (AddressBookItem) view.getTag();
            if (mListener != null) {
                mListener.onSwitchToCollection(addrItem);
            }
            return;
        }
    }

    /**
     * Caches one row's views; every row holds all sections, and binding picks which one is
     * visible.
     */
    static class ViewHolder {
        // Add address views
        LinearLayout mAddNewAddressLayout;
        Button mAddNewAddressBtn;

        LinearLayout mMaxAddressesAchievedLayout;

        LinearLayout mDetailAddress;

        LinearLayout mSwitchCollectionView;
        Button mSwitchCollectionBtn;
        // Address detail views
        TextView mDeliveryTitle;
        TextView mName;
        TextView mAddressLine;
        TextView mCityPostcode;
        Button mDeliveryToAddressBtn;
        TextView mNotForDeliveryText;
        TextView mInstructionTitle;
        TextView mInstruction;
        TextView mCountry;
        TextView mChangeDefault;
        Button mEditBtn;
        Button mRemoveBtn;
        LinearLayout mExtraCostLayout;
        TextView mExtraCost;
    }

    /**
     * One callback per tappable control; each one except the add-address callback receives the
     * item taken from the tapped view's tag.
     */
    public interface IAddressBookListListener {
        void onChangeDefaultAddress(AddressBookItem item);
        void onRemoveAddress(AddressBookItem item);
        void onEditAddressClicked(AddressBookItem item);
        void onDeliveryAddressClicked(AddressBookItem item);
        void onNewAddressBtnClicked();
        void onSwitchToCollection(AddressBookItem item);
    }

}
