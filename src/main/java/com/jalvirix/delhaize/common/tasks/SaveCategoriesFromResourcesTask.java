/*
 * Copies the bundled catalog categories to disk on a background thread using AsyncTask through
 * MultiThreadAsyncTask. When the copy returns categories, onPostExecute, on the main thread,
 * records an update timestamp in CatalogPreferences and then posts SavedCategoriesCompleteEvent
 * with the result.
 */
package com.jalvirix.delhaize.common.tasks;

import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.catalog.SavedCategoriesCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.CatalogPreferences;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;

public class SaveCategoriesFromResourcesTask extends MultiThreadAsyncTask<Object, Void, ProductGroupCategory[]> {
	
	private CatalogModel catalogModel;

	public SaveCategoriesFromResourcesTask(CatalogModel catalogModel) {
		this.catalogModel = catalogModel;
	}

	@Override
	protected ProductGroupCategory[] doInBackground(Object... params) {
		return catalogModel.saveCategoriesToDisk();
	}

	@Override
	protected void onPostExecute(ProductGroupCategory[] result) {
		// A null result means the save produced nothing, so no timestamp is written and no event
		// is posted.
		if (result != null) {
			CatalogPreferences.saveLastUpdateDate(catalogModel.getContext(), "04/01/2015 12:00:00");

			BusProvider.getInstance().post(new SavedCategoriesCompleteEvent(result));
		}
	}
}
