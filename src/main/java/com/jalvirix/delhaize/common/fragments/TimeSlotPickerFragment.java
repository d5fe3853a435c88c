/*
 * Lists the day time slots of a Slot and books the one the user taps through CartModel, then
 * reports the outcome from Otto bus events. A tap either books at once or, when DelhaizeModule
 * enables service checks, first makes the cart's dispatch type match the target (store versus
 * address) through UserModel.setService. A SetServiceCompleteEvent then forces a cart sync, and
 * the following CartSyncRequestCompleteEvent triggers the booking. If a cart sync is already
 * running, booking waits until UpdateCartFromNetworkEvent arrives. BookSlotCompleteEvent or a
 * matching error event dismisses the loading dialog and either notifies the listener or shows an
 * error.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.dialogs.BookSlotConfirmationDialog;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.otto.GetAddressBookItemCompleteEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.store.DayTimeSlot;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.network.otto.cart.BookSlotCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.UpdateCartFromNetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.SetServiceCompleteEvent;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.TimeSlotPickerView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class TimeSlotPickerFragment extends BaseFragment implements CommonNetworkErrorEventsListener {

	/**
	 * Notified only when a booking succeeds, from bookSlotComplete.
	 */
	private BookSlotGridFragment.OnSlotBookedListener timeSlotClickListener;

	/**
	 * Copied from CartModel.isSyncRequestActive on each booking attempt and cleared when a sync
	 * finishes.
	 */
	private boolean cartSyncInProgress = false;
	/**
	 * Set while a booking is deferred behind a running cart sync. The booking methods then skip
	 * opening a second loading dialog when they resume.
	 */
	private boolean waitingForCartSyncToFinish = false;

	private DayTimeSlot[] storeTimeSlots;

	/**
	 * Compared with the reason header of an unknown error to tell a full slot from other failures.
	 */
	private static final String ERROR_SLOT_FULL = "[0012]";
	private int selectedSlot = 0;

	private LinearLayout mSlotLayout;

	private DayTimeSlot selectedTimeSlot;

	/**
	 * Set by a slot tap and cleared by setSlot. A finished cart sync only resumes a booking while
	 * this is true.
	 */
	private boolean timeSlotChosen;
	private String storeCode;
	private String storeName;
	/**
	 * When set, onResume loads this address-book entry so that its postal code fills postcode.
	 */
	private String addressId;
	private String postcode;
	private AddressBookModel addressBookModel;
	private TextView timeTitle;
	/**
	 * Name of the response header read in unknownError.
	 */
	private String reasonCode = "reasonCode";
	/**
	 * Set by a service change and consumed by the next cart-sync completion, which books the slot
	 * exactly once.
	 */
	private boolean isServiceChanged;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View parent = inflater.inflate(R.layout.fragment_time_slot_picker, container, false);
		timeTitle = (TextView) parent.findViewById(R.id.choose_time_slot_title);

		timeTitle.setText(getText(R.string.mobile___timeslot___book___choosetime));

		mSlotLayout = (LinearLayout) parent.findViewById(R.id.time_slot_layout);
		BaseDelhaizeApplication.getInstance().getFontManager().setFont(parent);

		return parent;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing is fetched for store bookings or postcode-only bookings, which have no
		// addressId.
		if (!TextUtils.isEmpty(addressId)){
			addressBookModel = (AddressBookModel) BaseDelhaizeApplication.getInstance().getModel(AddressBookModel.class);
			displayLoadingView(getView());
			addressBookModel.retrieveAddressBookItem(addressId);
		}
	}

	public static TimeSlotPickerFragment getInstance(){
		return new TimeSlotPickerFragment();
	}

	public void setSlot(Slot slotSelected){

		if(slotSelected!=null) {


			// Slot views are appended without clearing mSlotLayout, so resetSelectedItem must run
			// before a new set is shown to avoid duplicates.
			this.storeTimeSlots = slotSelected.getDayTimeSlots();

			if ((storeTimeSlots != null) && (storeTimeSlots.length > 0)) {
				for (final DayTimeSlot slot : storeTimeSlots) {

					TimeSlotPickerView slotView = new TimeSlotPickerView(getActivity(), slot);

					slotView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The click captures its own DayTimeSlot, so the booking uses the
							// tapped slot rather than the fallback in getSelectedTimeSlot.
							selectedTimeSlot = slot;
							timeSlotChosen = true;

							if (DelhaizeModule.isGetServicesEnable(getActivity())) {
									checkServiceBeforeBookslot();
							} else {
									bookSlot();
							}
						}
					});

					mSlotLayout.addView(slotView);
				}
			}
		}
		// This runs even when slotSelected is null, so a new slot list never inherits an earlier
		// tap.
		timeSlotChosen  = false;
	}

	/**
	 * Store data takes priority over address data, as in bookSlot. For example, with storeCode and
	 * storeName set and a cart dispatched as HOME_DELIVERY, this requests CLICK_AND_COLLECT
	 * instead of booking. The booking then happens after the service-change and cart-sync events.
	 */
	private void checkServiceBeforeBookslot() {
		CartModel cartModel = ((BaseDelhaizeApplication) (getActivity().getApplicationContext())).getModel(CartModel.class);
		Cart cart = cartModel.getClientCart();
		cartSyncInProgress = cartModel.isSyncRequestActive();
		if(!cartSyncInProgress) {
			// When resuming after a deferred sync, the loading dialog from the deferral is still
			// shown, so only the flag is cleared.
			if (waitingForCartSyncToFinish)
				waitingForCartSyncToFinish = false;
			else
				displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));

			DayTimeSlot dayTimeSlots = getSelectedTimeSlot();

			if (dayTimeSlots != null && storeCode != null && storeName != null) {
				if ("CLICK_AND_COLLECT".equals(cart.getDispatchType())) {
					bookSlot();
				} else {
					UserModel userModel = ((BaseDelhaizeApplication) BaseDelhaizeApplication.getInstance()).getModel(UserModel.class);
					userModel.setService("CLICK_AND_COLLECT", true);
				}
			} else if ((dayTimeSlots != null && addressId != null) || (dayTimeSlots != null && postcode != null)) {
				if ("HOME_DELIVERY".equals(cart.getDispatchType())) {
					bookSlot();
				} else {
					UserModel userModel = ((BaseDelhaizeApplication) BaseDelhaizeApplication.getInstance()).getModel(UserModel.class);
					userModel.setService("HOME_DELIVERY", true);
				}
			} else {
				dismissLoadingDialogFragment();
				displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___error));
			}

		} else {
			// cartSyncFinished resumes this path once UpdateCartFromNetworkEvent arrives.
			waitingForCartSyncToFinish = true;
			displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
		}
	}



	private void bookSlot() {
		CartModel cartModel = ((BaseDelhaizeApplication)BaseDelhaizeApplication.getInstance()).getModel(CartModel.class);
		cartSyncInProgress = cartModel.isSyncRequestActive();
		if(!cartSyncInProgress) {
			if (waitingForCartSyncToFinish)
				waitingForCartSyncToFinish = false;
			else if (!isLoadingDialogVisible()) {
				displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
			}


			DayTimeSlot dayTimeSlots = getSelectedTimeSlot();

			if (dayTimeSlots != null && storeCode != null && storeName != null) {
				bookStoreSlot(dayTimeSlots);
			} else if (dayTimeSlots != null && addressId != null) {
				bookAddressSlot(dayTimeSlots, this.addressId);
			} else if (dayTimeSlots != null && postcode != null) {
				// A null address id books by postcode alone, which covers a postcode entered
				// without an address-book entry.
				bookAddressSlot(dayTimeSlots, null);
			} else {
				dismissLoadingDialogFragment();
				displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___error));
			}

		} else {
			waitingForCartSyncToFinish = true;
			displayLoadingDialog(getString(R.string.mobile___orderinprogress_header));
		}
	}


	private void bookStoreSlot(DayTimeSlot dayTimeSlots) {
		final CartModel cartModel = ((BaseDelhaizeApplication)getActivity().getApplicationContext()).getModel(CartModel.class);
		final String slotCode = dayTimeSlots.getSlotCode();
		cartModel.bookStoreSlot(storeCode, slotCode, storeName);
	}

	private void bookAddressSlot(DayTimeSlot dayTimeSlots, String addressID) {
		final CartModel cartModel = ((BaseDelhaizeApplication)getActivity().getApplicationContext()).getModel(CartModel.class);
		final String slotCode = dayTimeSlots.getSlotCode();

		// The postcode field is always passed, whether the slot is booked by address id or by
		// postcode only.
		cartModel.bookAddressSlot(postcode, slotCode, addressID);
	}


	private void cartSyncFinished() {
		this.cartSyncInProgress = false;
		// Both flags must hold, so a sync that ends without a deferred tap books nothing.
		if(this.timeSlotChosen && this.waitingForCartSyncToFinish) {
			if (DelhaizeModule.isGetServicesEnable(getActivity())) {
				checkServiceBeforeBookslot();
			} else {
				bookSlot();
			}
		}

	}

	/**
	 * With no tap recorded, for example after resetSelectedItem, the first slot of the list is
	 * returned.
	 */
	private DayTimeSlot getSelectedTimeSlot() {
		if(selectedTimeSlot!=null) {
			return this.selectedTimeSlot;
		}else {
			return storeTimeSlots[0]; // fall back to the first slot
		}
	}

	@Deprecated
	private void showSlotBookedConfirmationDialog() {

		final CartModel cartModel = ((BaseDelhaizeApplication)getActivity().getApplicationContext()).getModel(CartModel.class);
		final UserModel userModel = ((BaseDelhaizeApplication)getActivity().getApplicationContext()).getModel(UserModel.class);

		final GrocerySlot slot = cartModel.getClientCart().getGrocerySlot();
		String name="";
		if(userModel.getRetrievedUser()!=null) {
			name = userModel.getRetrievedUser().getFullName();
		}

		// Without a retrieved user the name stays empty rather than null, so only a missing
		// grocery slot or a null full name leads to the error dialog.
		if(slot!=null && name!=null) {

			final BookSlotConfirmationDialog dialogFragment = new BookSlotConfirmationDialog();
			dialogFragment.setSlotBookedDialogListener(new BookSlotConfirmationDialog.SlotChosenDialogListener() {
				
				@Override
				public void onSlotConfirmed() {
					if(timeSlotClickListener!=null)
						timeSlotClickListener.onSlotBooked();
				}
			});

			dialogFragment.setConfirmationData(getActivity(), slot, name);

			// The show call is skipped if the dialog fragment is already attached.
			if (!dialogFragment.isAdded()) {
				final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				dialogFragment.show(transaction, BookSlotConfirmationDialog.class.getSimpleName());
			}
		}else{
			displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot),getString(R.string.mobile___timeslot___book___error));
		}

	}



	/**
	 * Clears the slot views and the selection so that the next setSlot starts empty.
	 */
	public void resetSelectedItem(){
		if(mSlotLayout.getChildCount()>0){
			mSlotLayout.removeAllViews();
		}

		selectedTimeSlot = null;
	}
	
	public void setTimeSlotClickedListener(BookSlotGridFragment.OnSlotBookedListener timeSlotClickListener) {
		this.timeSlotClickListener = timeSlotClickListener;
	}

	public interface OnTimeSlotClickListener {
		void onSlotBooked();
	}

	public void setStoreCode(String storeCode, String storeName) {
		this.storeCode = storeCode;
		this.storeName = storeName;
	}

	public void setAddressId(String addressId){

		this.addressId = addressId;
	}

	public void setPostcode(String postcode){

		this.postcode = postcode;
	}



	//
	// Subscribe and CallBack Section
	//




	@Subscribe
	public void cartSyncFinished(UpdateCartFromNetworkEvent completeEvent) {

		// The handler hops to the UI thread before resuming a booking that opens dialogs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				cartSyncFinished();

			}
		});

	}

	@Subscribe
	public void bookSlotComplete(final BookSlotCompleteEvent completeEvent) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both branches dismiss the loading dialog opened by the booking methods.
				if (completeEvent.isBookSlotSuccess()) {
					dismissLoadingDialogFragment();
					if (timeSlotClickListener != null)
						timeSlotClickListener.onSlotBooked();
				} else {
					dismissLoadingDialogFragment();
					displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___error));
				}
			}
		});
	}

	@Subscribe
	@Override
	public void noInternetError(NoInternetErrorEvent errorEvent) {
		// Errors are handled here only when Utils.checkErrorEventClassesMatch pairs them with
		// BookSlotCompleteEvent.
		if (Utils.checkErrorEventClassesMatch(errorEvent, BookSlotCompleteEvent.class))
			handleNoInternetError(errorEvent);
	}

	@Subscribe
	@Override
	public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
		if (Utils.checkErrorEventClassesMatch(errorEvent, BookSlotCompleteEvent.class))
			getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				displayBookSlotErrorDialog();
			}
		});
	}

	@Subscribe
	@Override
	public void unknownError(final UnknownErrorEvent errorEvent) {
		if (Utils.checkErrorEventClassesMatch(errorEvent, BookSlotCompleteEvent.class))
			getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each header maps to a list, and String.valueOf prints a one-element list as its
				// element in square brackets, the form ERROR_SLOT_FULL holds.
				Map<String, List<String>> header = errorEvent.getResponse().getHeaders();
				if (header != null && header.containsKey(reasonCode) && String.valueOf(header.get(reasonCode)).equals(ERROR_SLOT_FULL)) {
					handleSlotReservationFull();
				} else {

					displayBookSlotErrorDialog();
				}
			}
		});
	}

	/**
	 * Shows the generic booking error that the timeout and unmatched unknown-error paths share.
	 */
	private void displayBookSlotErrorDialog() {
		dismissLoadingDialogFragment();
		displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___error));

	}

	/**
	 * Shows the slot-full message instead of the generic booking error.
	 */
	private void handleSlotReservationFull() {
		dismissLoadingDialogFragment();
		displayErrorDialog(getString(R.string.mobile___iphoneandroid___swipemenu___bookslot), getString(R.string.mobile___timeslot___book___slot_full));
	}


	@Subscribe
	public void onGetAddressBookItemCompleteEvent(final GetAddressBookItemCompleteEvent event) {
		// Only the postal code is kept. bookAddressSlot later sends it together with addressId.
		if(event!=null && event.getAddressBookItem()!=null) {
			postcode = event.getAddressBookItem().getPostalCode();
		}

	}

	@Subscribe
	public void onChangeServiceCompleteEvent(SetServiceCompleteEvent event) {
		if (event != null) {
			isServiceChanged = true;
			// A forced sync follows the service change so that onCartSyncComplete books against
			// the updated cart.
			CartModel cartModel = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
			cartModel.forceClientCartSync();
		}
	}

	@Subscribe
	public void onCartSyncComplete(CartSyncRequestCompleteEvent event) {
		// Cart syncs not preceded by a service change are ignored here.
		if (event != null && isServiceChanged) {
			isServiceChanged = false;
			bookSlot();
		}
	}
}
