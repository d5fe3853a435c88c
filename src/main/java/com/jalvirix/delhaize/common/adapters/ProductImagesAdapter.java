/*
 * Shows a product's images in a RecyclerView, one full-size ImageView per image, loaded with
 * Picasso at detail size or replaced by a placeholder. update replaces the whole list and redraws
 * every item. A click maps the holder's current adapter position back to its Image and hands that
 * to the listener, if one is set.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductImagesAdapter extends RecyclerView.Adapter<ProductImagesAdapter.ViewHolder> {

	/**
	 * Owned by the adapter and refilled by update, so the caller's list is never used directly.
	 */
	private final List<Image> data = new ArrayList<>();
	private OnImageClickListener onImageClickListener;

	@Override
	public ProductImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(parent.getContext());
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		final ViewHolder holder = new ViewHolder(view);
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is RecyclerView's NO_POSITION, returned while the holder has no current place
				// in the data, so such clicks are ignored.
				if(onImageClickListener != null && holder.getAdapterPosition() != -1) {
					onImageClickListener.onClick(data.get(holder.getAdapterPosition()));
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(final ProductImagesAdapter.ViewHolder holder, int position) {
		holder.init(data.get(position));
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void update (final List<Image> data) {
		this.data.clear();
		this.data.addAll(data);
		// Rebinds every item, since the old and new lists are not compared.
		this.notifyDataSetChanged();
	}

	public OnImageClickListener getOnImageClickListener() {
		return onImageClickListener;
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final int imgWidth;
		final int imgHeight;

		/**
		 * Image size is read from resources once per holder and reused on every bind.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			Resources res = itemView.getContext().getResources();

			imgWidth = res.getDimensionPixelSize(R.dimen.product_details_img_width);
			imgHeight = res.getDimensionPixelSize(R.dimen.product_details_img_height);
		}

		/**
		 * A null image or an empty absolute URL falls back to the detail placeholder drawable at
		 * the same size.
		 */
		public void init(Image image){
			if (image != null) {
				String imageUrl = image.getAbsoluteUrl(itemView.getContext());
				if (!TextUtils.isEmpty(imageUrl)) {
					Picasso.with(itemView.getContext()).load(imageUrl)
							.placeholder(R.drawable.placeholder_prd_detail)
							.resize(imgWidth, imgHeight)
							.centerInside()
							.into((ImageView) itemView);
					return;
				}
			}

			Picasso.with(itemView.getContext()).load(R.drawable.placeholder_prd_detail)
					.resize(imgWidth, imgHeight)
					.centerInside()
					.into((ImageView) itemView);

		}

		public void setOnClickListener(View.OnClickListener listener ) {
			this.itemView.setOnClickListener(listener);
		}
	}

	public interface OnImageClickListener {
		void onClick(Image image);
	}
}
