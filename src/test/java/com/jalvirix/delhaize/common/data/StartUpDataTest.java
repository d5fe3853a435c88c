/*
 * Runs the application's initialise and then checks the categories, stores, service flags and
 * countries that were seeded into the database and the preferences. Each check polls with
 * waitUntil instead of asserting at once, so the test does not depend on when the seeding
 * finishes.
 */
package com.jalvirix.delhaize.common.data;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The app's start-up code seeds the bundled raw data (res/raw) into its tables and preferences. */
public class StartUpDataTest extends AppTest {

    @Test
    public void initialiseSeedsCategoriesStoresServicesAndCountries() {
        BaseDelhaizeApplication app = (BaseDelhaizeApplication) RuntimeEnvironment.getApplication();
        app.initialise();
        DatabaseModel db = app.getModel(DatabaseModel.class);

        // four top categories, their sub-categories nested
        waitUntil("the seed categories", () -> db.getCategories(null).length == 4);
        // Index 0 is taken to be the fruit and vegetables category, so the test relies on the
        // order in which getCategories returns the top level.
        ProductGroupCategory fruitAndVegetables = db.getCategories(null)[0];
        assertEquals("Fruit and vegetables", fruitAndVegetables.getName());
        assertEquals(2, fruitAndVegetables.getSubCategories().length);

        // The wait passes only once all three seed ids resolve; S001 is then looked up on its own
        // to check its town.
        waitUntil("the seed stores", () -> db.getStoresById(new String[] {"S001", "S002", "S003"}).length == 3);
        Store brussels = db.getStoresById(new String[] {"S001"})[0];
        assertEquals("Brussels", brussels.getAddress().getTown());

        // Both service flags must be set, so the wait goes on while either one is still false.
        waitUntil("both services", () -> DelhaizePreferences.isServicePUPSupported(app)
                && DelhaizePreferences.isServiceHDSupported(app));
        waitUntil("the seed countries", () -> {
            String countries = DelhaizePreferences.getSupportedCountries(app);
            // The codes are matched with their quotes, so they count only as whole quoted values
            // and not as parts of longer text.
            return countries != null && countries.contains("\"BE\"") && countries.contains("\"32\"");
        });
    }
}
