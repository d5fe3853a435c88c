package com.jalvirix.delhaize.common;

import android.content.Context;

import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.mockservice.model.MockServiceModel;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.HelpModel;
import com.jalvirix.delhaize.common.models.ListModel;
import com.jalvirix.delhaize.common.models.Model;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.models.ReminderModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.olp.model.CardModel;

import java.util.HashMap;
import java.util.Map;

/**
 * ModelStore
 *
 * This container class holds on to our data models.
 */
public class ModelStore {

    // Current instance of this ModelStore.  As per current design we will have only one instance of
    // this singleton  at any given point in time. Attempts to create a second instance will
    // destroy the first, so be careful.
    private static ModelStore singleInstancePool;

    static {

        // The static field starts empty, so the first getInstance call finds nothing to clear.
        singleInstancePool = null;

    }

    // The HashMap of models.
    private HashMap<Class<?>, Object> models;

    /**
     * Create a ModelStore for the specified context.
     *
     * @param context the context used to construct our models
     */
    private ModelStore(Context context) {
        intialiseModels(context);
    }


    /**
     * Despite the name, every call builds a new store. The previous store's models are
     * unregistered first, so references obtained earlier point to unregistered models. The method
     * has no synchronization.
     */
    public static ModelStore getInstance(Context context) {
        if (singleInstancePool != null) {
            singleInstancePool.clear();
        }
        singleInstancePool = new ModelStore(context);
        return singleInstancePool;
    }

    /**
     * Initialise our models for the specified context.
     *
     * @param context the context used to build our models
     */
    private void intialiseModels(Context context) {

        DatabaseModel databaseModel = new DatabaseModel(context);
        CatalogModel catalogModel = new CatalogModel(context);
        CartModel cartModel = new CartModel(context);
        StoreModel storeModel = new StoreModel(context);
        UserModel userModel = new UserModel(context);
        ListModel myListModel = new ListModel(context);
        OrderModel orderModel = new OrderModel(context);
        ReminderModel reminderModel = new ReminderModel(context);
        AddressBookModel addressBookModel = new AddressBookModel(context);
        CardModel cardModel = new CardModel(context);
        HelpModel helpModel = new HelpModel(context);

        models = new HashMap<>();
        models.put(CatalogModel.class, catalogModel);
        models.put(CartModel.class, cartModel);
        models.put(DatabaseModel.class, databaseModel);
        models.put(StoreModel.class, storeModel);
        models.put(UserModel.class, userModel);
        models.put(ListModel.class, myListModel);
        models.put(OrderModel.class, orderModel);
        models.put(ReminderModel.class, reminderModel);
        models.put(AddressBookModel.class, addressBookModel);
        models.put(HelpModel.class, helpModel);
        models.put(CardModel.class, cardModel);

        // The optional models exist only when their flags are set; otherwise getModel returns null
        // for them.
        if (DelhaizeModule.hasLoadToCard(context)) {
            CouponModel couponModel = new CouponModel(context);
            models.put(CouponModel.class, couponModel);
        }
        if (DelhaizeModule.hasMockServiceConfiguratorEnabled(context)) {
            MockServiceModel mockServiceModel = new MockServiceModel(context);
            models.put(MockServiceModel.class, mockServiceModel);
        }

    }

    <T> T getModel(Class<?> clazz) {
        // Unchecked cast to the type inferred at the call site, so a mismatch surfaces as
        // ClassCastException in the caller. The lookup uses the exact class key, so a subclass or
        // an absent model returns null.
        return (T) models.get(clazz);
    }

    /**
     * Only unregisters entries that are Model instances; the map itself is left filled.
     */
    private void clear() {
        for (Map.Entry<Class<?>, Object> entry : models.entrySet()) {
            if (entry.getValue() instanceof Model) {
                ((Model) entry.getValue()).unregister();
            }
        }
    }

}
