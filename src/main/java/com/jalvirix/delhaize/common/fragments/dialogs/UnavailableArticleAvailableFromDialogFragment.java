/*
 * Shows a dialog for one temporarily unavailable product with its image, brand, name,
 * supplementary price label and the date it becomes available, plus buttons to close or change the
 * delivery slot. newInstance stores only the product code in the arguments. When the dialog is
 * created, initView binds widgets and click handling, then populateView reloads the product from
 * the database model by that code and fills the widgets. Choosing to change the slot dismisses the
 * dialog and posts a BookSlotEvent on the shared bus for other components to handle.
 */
package com.jalvirix.delhaize.common.fragments.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.squareup.picasso.Picasso;

public class UnavailableArticleAvailableFromDialogFragment extends SherlockDialogFragment implements
        View.OnClickListener {

    /**
     * Argument key for the product code; the product itself is not put in the bundle but looked up
     * again from the database model.
     */
    private static final String PRODUCT_CODE_EXTRA = "PRODUCT_CODE_EXTRA";
    ImageView productImage;
    ImageView recycleImage;
    TextView brandNameView;
    TextView productName;
    TextView productWeight;
    TextView tempUnavailableTitle;
    Button changeSlot;
    Button closeButton;
    private Product product;

    /**
     * The given product must be non-null, since its code is read here; the full Product is
     * reloaded later in populateView.
     */
    public static UnavailableArticleAvailableFromDialogFragment newInstance(Product product) {
        UnavailableArticleAvailableFromDialogFragment fragment = new UnavailableArticleAvailableFromDialogFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_CODE_EXTRA, product.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createDialogView());
		return dialog;
	}

	/**
	 * initView must run before populateView because populateView writes into the widget fields
	 * that initView assigns. Fonts are applied last over the whole inflated tree.
	 */
	private View createDialogView() {
        View view = View.inflate(getActivity(),
                R.layout.dialog_fragment_unavailable_article_available_from_date, null);
        this.initView(view);
        populateView();

        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);

        return view;
	}

    /**
     * The placeholder is set first so it stays visible when no image has the "thumbnailGrid"
     * format. The loop loads only the first matching image, as an http URL made from the host
     * string and the image path. If the product has no image array, the image view keeps its
     * layout default.
     */
    public void populateView() {
        DatabaseModel databaseModel = (DatabaseModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(DatabaseModel.class);
        product = databaseModel.getProduct(getProductCode());
        if (product.getImages() != null) {
            this.productImage.setImageResource(R.drawable.placeholder_prd_list);
            productImage.setBackgroundResource(R.drawable.view_product_list_border);
            Image[] images = product.getImages();
            int totalImages = images.length;
            String imgHost = getActivity().getString(R.string.image_end_point_host);
            for (int i = 0; i < totalImages; i++) {
                if (images[i].getFormat().equals("thumbnailGrid")) {
                    Resources res = getActivity().getResources();
                    // Each side is shrunk by 10 px; for example, a 100 px width dimension gives a
                    // 90 px target, and centerInside keeps the aspect ratio within that box.
                    int imgWidth = res.getDimensionPixelSize(R.dimen.product_list_item_img_width) - 10;
                    int imgHeight = res.getDimensionPixelSize(R.dimen.product_list_item_img_height) - 10;
                    String url = "http://" + imgHost + images[i].getUrl();
                    Picasso.with(getActivity()).load(url).placeholder(R.drawable.placeholder_prd_list)
                            .resize(imgWidth, imgHeight).centerInside().into(this.productImage);

                    break;
                }
            }
        }
        // The availability date is inserted into the localized message through String.format, so
        // the resource must hold a matching placeholder.
        String availableFrom = product.getStock().getAvailableFromDate();
        String from = String.format(getActivity().getString(R.string.mobile___unavailable___availabledate), availableFrom);
        tempUnavailableTitle.setText(from);
        // A manufacturer "A" with sub-brand "B" is shown as "A/B"; a null or empty sub-brand
        // leaves just "A".
        String brandName = product.getManufacturer();
        if (product.getManufacturerSubBrandName() != null && !product.getManufacturerSubBrandName().isEmpty()) {
            brandName += "/" + product.getManufacturerSubBrandName();
        }
        brandNameView.setText(brandName);
        productName.setText(product.getName());
        Price price = product.getPrice();
        // Without a price the weight line is cleared to an empty string rather than left with the
        // layout text.
        if (price != null) {
            this.productWeight.setText(price.getSupplementaryPriceLabel1());
        } else {
            productWeight.setText("");
        }

    }

    private void onCloseClicked() {
        dismiss();
    }

    /**
     * The dialog is dismissed before the event is posted, so whatever handles BookSlotEvent runs
     * with this dialog already closing.
     */
    private void onChangeSlotClicked() {
        dismiss();
        BusProvider.getInstance().post(new BookSlotEvent());
    }

    public void initView(View view) {
        this.productImage = (ImageView) view.findViewById(R.id.product_list_item_img_dialog);
        this.recycleImage = (ImageView) view.findViewById(R.id.product_list_item_recycle_img_dialog);
        this.brandNameView = (TextView) view.findViewById(R.id.product_list_item_brand_name_dialog);
        this.productName = (TextView) view.findViewById(R.id.product_list_item_product_name_dialog);
        this.productWeight = (TextView) view.findViewById(R.id.product_list_item_avg_weight_dialog);
        this.tempUnavailableTitle = (TextView) view.findViewById(R.id.product_list_item_temp_unavailable_dialog);
        this.changeSlot = (Button) view.findViewById(R.id.product_list_item_changeSlot_dialog);
        this.changeSlot.setOnClickListener(this);
        this.closeButton = (Button) view.findViewById(R.id.close_button);
        this.closeButton.setOnClickListener(this);
    }


    /**
     * Both buttons share this handler and are told apart by view id; clicks from any other view
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            onCloseClicked();
        } else if (v.getId() == R.id.product_list_item_changeSlot_dialog) {
            onChangeSlotClicked();
        }
    }

    private String getProductCode() {
        return getArguments().getString(PRODUCT_CODE_EXTRA);
    }
}
