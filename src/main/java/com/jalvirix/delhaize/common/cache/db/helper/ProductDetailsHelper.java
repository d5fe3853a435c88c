/*
 * Caches product details in one SQLite table and turns each ProductDetails into a flat row and
 * back again. Writes go through addDetails, which builds the column values with
 * productDetailsToContentValues and then updates the row with the same product code, inserting a
 * new row only when no row was updated. Nested lists and objects (fees, classification, nutrition
 * data, categories, promotions, images, badges) are stored as JSON text and parsed back with
 * ModelFactory. EAN codes and product references are stored as comma lists. A reference keeps only
 * its target's code, because the target is saved as its own row and looked up again by code on
 * read. Flags are stored as booleans and read back as true only when the stored integer is exactly
 * 1.
 */
package com.jalvirix.delhaize.common.cache.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.cache.db.DelhaizeDatabase;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.Badges;
import com.jalvirix.delhaize.common.network.api.model.catalog.Image;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileClassificationAttribute;
import com.jalvirix.delhaize.common.network.api.model.catalog.MobileFees;
import com.jalvirix.delhaize.common.network.api.model.catalog.NutriScoreLetterImage;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrifactData;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductReference;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.catalog.SpellingSuggestion;
import com.jalvirix.delhaize.common.network.api.model.catalog.Stock;
import com.jalvirix.delhaize.common.utils.Utils;

/**
 * Relies on the inherited getDatabase() for every query, update, insert and clear, and reports its
 * table through getTableName and getCreateTableSql.
 */
public class ProductDetailsHelper extends DatabaseHelper
{
	private static final String TAG= ProductDetailsHelper.class.getSimpleName();

	/**
	 * The single table that every query, update, insert and clear in this helper works on;
	 * reference targets are kept as ordinary rows of it too.
	 */
	public static final String TABLE_NAME= "product_details";

	/**
	 * Columns declared BOOLEAN get numeric affinity in SQLite, so stored flags come back as 0 or 1
	 * through getInt. The code column has no UNIQUE constraint, so only the update-before-insert
	 * order in addDetails keeps one row per code. Every name listed here must match a constant
	 * below, because the reader looks columns up by name.
	 */
	public static final String SQL_CREATE_TABLE= "CREATE TABLE product_details (" + DetailsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + DetailsColumns.COLUMN_CODE + " TEXT," + DetailsColumns.COLUMN_NAME + " TEXT,"
	        + DetailsColumns.COLUMN_URL + " TEXT," + DetailsColumns.COLUMN_PURCHASABLE + " INTEGER," + DetailsColumns.COLUMN_MANUFACTURER + " TEXT," + DetailsColumns.COLUMN_AVAILABLE + " INTEGER," + DetailsColumns.COLUMN_CATEGORY_ID_NAME + " TEXT,"
	        + DetailsColumns.COLUMN_NON_SEO_URL + " TEXT," + DetailsColumns.COLUMN_SPELLING_SUGGESTION + " TEXT," + DetailsColumns.COLUMN_EAN_CODES + " TEXT," + DetailsColumns.COLUMN_DAY_PRICE + " BOOLEAN," + DetailsColumns.COLUMN_ADDITIONAL_LOGO
	        + " BOOLEAN," + DetailsColumns.COLUMN_BADGES + " TEXT," + DetailsColumns.COLUMN_HOPEID + " TEXT," + DetailsColumns.COLUMN_DESCRIPTION + " TEXT," + DetailsColumns.COLUMN_MOBILE_FEES + " TEXT," + DetailsColumns.COLUMN_MOBILE_CLASSIFICATION
	        + " TEXT," + DetailsColumns.COLUMN_MOBILE_CATEGORIES + " TEXT," + DetailsColumns.COLUMN_MOBILE_NUTRIFACT + " TEXT," + DetailsColumns.COLUMN_FROZEN + " BOOLEAN," + DetailsColumns.COLUMN_ONLINE_EXCLUSIVE + " BOOLEAN," + DetailsColumns.COLUMN_FRESHNESSDURATION
	        + " INTEGER," + DetailsColumns.COLUMN_PRICE_VALUE + " TEXT," + DetailsColumns.COLUMN_PRICE_CURRENCY_ISO + " TEXT," + DetailsColumns.COLUMN_PRICE_CURRENCY_SYMBOL + " TEXT," + DetailsColumns.COLUMN_PRICE_PRICE_TYPE + " TEXT," + DetailsColumns.COLUMN_PRICE_FORMATTED_VALUE + " TEXT,"
	        + DetailsColumns.COLUMN_PRICE_WAREHOUSE_CODE + " TEXT," + DetailsColumns.COLUMN_PRICE_COUNTRY_CODE + " TEXT," + DetailsColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1 + " TEXT," + DetailsColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2 + " TEXT," + DetailsColumns.COLUMN_PRICE_AVG_SIZE + " TEXT,"
	        + DetailsColumns.COLUMN_PRICE_UNIT_PRICE + " TEXT," + DetailsColumns.COLUMN_PRICE_UNIT + " TEXT," + DetailsColumns.COLUMN_PRICE_UNIT_CODE + " TEXT," + DetailsColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL + " TEXT," + DetailsColumns.COLUMN_STOCK_IN_STOCK + " BOOLEAN,"
	        + DetailsColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE + " BOOLEAN," + DetailsColumns.COLUMN_STOCK_AVAILABLE_FROM + " TEXT," + DetailsColumns.COLUMN_REFERENCE_TYPE + " TEXT," + DetailsColumns.COLUMN_REFERENCE_PRE_SELECTED + " BOOLEAN," + DetailsColumns.COLUMN_POTENTIAL_PROMOTIONS + " TEXT,"
	        + DetailsColumns.COLUMN_IMAGES + " TEXT," + DetailsColumns.COLUMN_DETAIL_GALLERY + " TEXT," + DetailsColumns.COLUMN_MAX_QUANTITY + " INTEGER," + DetailsColumns.COLUMN_QUANTITY_PER_PACKAGE + " INTEGER," + DetailsColumns.COLUMN_REFERENCE_PRODUCT_TARGET
	        + " TEXT," + DetailsColumns.COLUMN_LIMITED_ASSORTMENT + " BOOLEAN," + DetailsColumns.COLUMN_NUTRISCORE_LETTER_IMAGE_URL + " TEXT )";

	// Database columns
	public static class DetailsColumns extends DatabaseHelper.DatabaseHelperColumns
	{
		/**
		 * The constants are private to this nested class, yet the enclosing helper can still use
		 * them under Java's nesting rules; _ID is not declared here and comes from the parent
		 * column class.
		 */
		private static final String COLUMN_CODE= "code";
		private static final String COLUMN_NAME= "name";
		private static final String COLUMN_URL= "url";
		private static final String COLUMN_PURCHASABLE= "purchasable";
		private static final String COLUMN_MANUFACTURER= "manufacturer";
		private static final String COLUMN_AVAILABLE= "available";
		private static final String COLUMN_EAN_CODES= "ean_codes";
		private static final String COLUMN_IMAGES= "images";
		private static final String COLUMN_DETAIL_GALLERY= "detail_gallery";
		private static final String COLUMN_CATEGORY_ID_NAME= "category_id_name";
		private static final String COLUMN_NON_SEO_URL= "non_seo_url";
		private static final String COLUMN_DAY_PRICE= "day_price";
		private static final String COLUMN_ADDITIONAL_LOGO= "additional_logo";
		private static final String COLUMN_STOCK_IN_STOCK= "stock_in_stock";
		private static final String COLUMN_STOCK_BEFORE_MAX_ORDER_DATE= "stock_in_stock_before_max_advance_ordering_date";
		private static final String COLUMN_STOCK_AVAILABLE_FROM= "stock_available_from";
		private static final String COLUMN_SPELLING_SUGGESTION= "spelling_suggestion";
		private static final String COLUMN_REFERENCE_TYPE= "product_ref_type";
		private static final String COLUMN_REFERENCE_PRE_SELECTED= "product_ref_selected";
		private static final String COLUMN_REFERENCE_PRODUCT_TARGET= "product_ref_target";
		private static final String COLUMN_PRICE_VALUE= "price_value";
		private static final String COLUMN_PRICE_CURRENCY_ISO= "price_currency_iso";
		private static final String COLUMN_PRICE_CURRENCY_SYMBOL= "price_currency_symbol";
		private static final String COLUMN_PRICE_PRICE_TYPE= "price_price_type";
		private static final String COLUMN_PRICE_FORMATTED_VALUE= "price_formatted_value";
		private static final String COLUMN_PRICE_WAREHOUSE_CODE= "price_warehouse_code";
		private static final String COLUMN_PRICE_COUNTRY_CODE= "price_country_code";
		private static final String COLUMN_PRICE_SUPP_PRICE_LBL_1= "price_supp_price_lbl_1";
		private static final String COLUMN_PRICE_SUPP_PRICE_LBL_2= "price_supp_price_lbl_2";
		private static final String COLUMN_PRICE_AVG_SIZE= "price_avg_size";
		private static final String COLUMN_PRICE_UNIT_PRICE= "price_unit_price";
		private static final String COLUMN_PRICE_UNIT= "price_unit";
		private static final String COLUMN_PRICE_UNIT_CODE= "unit_code";
		private static final String COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL= "approximate_price_symbol";
		private static final String COLUMN_POTENTIAL_PROMOTIONS= "potential_promotions";
		private static final String COLUMN_BADGES= "badges";
		private static final String COLUMN_HOPEID= "hopeId";
		private static final String COLUMN_DESCRIPTION= "description";
		private static final String COLUMN_MAX_QUANTITY= "max_quantity";
		private static final String COLUMN_QUANTITY_PER_PACKAGE= "quantity_per_package";
		private static final String COLUMN_MOBILE_FEES= "mobile_fees";
		private static final String COLUMN_MOBILE_CLASSIFICATION= "mobile_classification";
		private static final String COLUMN_MOBILE_CATEGORIES= "categories";
		private static final String COLUMN_MOBILE_NUTRIFACT= "nutrifact";
		private static final String COLUMN_FROZEN= "frozen";
		private static final String COLUMN_FRESHNESSDURATION= "freshness_duration";
		private static final String COLUMN_ONLINE_EXCLUSIVE= "online_exclusive";
		private static final String COLUMN_LIMITED_ASSORTMENT= "limited_assortment";
		private static final String COLUMN_NUTRISCORE_LETTER_IMAGE_URL= "nutriscore_letter_image_url";
	}

	/**
	 * Passes the database to DatabaseHelper, which later hands it out through getDatabase().
	 */
	public ProductDetailsHelper(final DelhaizeDatabase database)
	{
		super(database);
	}

	/**
	 * Asks the database to clear this table by name; rows saved only as reference targets live in
	 * the same table, so they are not kept apart from the products that point to them.
	 */
	public void clearProductDetails()
	{
		getDatabase().clearDataFromTable(TABLE_NAME);
	}

	/**
	 * Saving order matters: converting the model first also saves every reference target through
	 * this same method, so target rows are written before the row that points to them. For
	 * example, a product with two references writes both targets and then itself.
	 */
	public void addDetails(final Context context, final ProductDetails details)
	{
		// Conversion runs before the update because it has side effects: it stores the reference
		// targets and needs their codes for this row's reference columns.
		ContentValues productMapping= productDetailsToContentValues(context, details);

		// Only the columns present in productMapping are changed on update, so an optional field
		// left out keeps its old value. For example, a row holding name "A" keeps "A" when the new
		// details have a null name. If several rows share the code, all of them are updated.
		int status= getDatabase().update(TABLE_NAME, productMapping, DetailsColumns.COLUMN_CODE + " = ?", new String[]
		{ details.getCode() });

		// update returns the number of rows changed; zero means no row has this code yet, so a new
		// one is inserted.
		if (status < 1)
		{
			getDatabase().insert(TABLE_NAME, productMapping);
		}
	}

	/**
	 * The EAN is matched as its decimal text against each entry of the comma list, for example 123
	 * matches a row storing "456,123".
	 */
	public ProductDetails getProductDetails(final Context context, final long eanCode)
	{
		// Surrounding the stored list with commas lets one pattern match a code at the start,
		// middle or end alike, and stops partial hits: ",456,1234," does not contain ",123,". The
		// code is bound as an argument, not pasted into the SQL.
		String where= "(',' || " + DetailsColumns.COLUMN_EAN_CODES + " || ',') LIKE ?";
		String[] args= new String[]
		{ "%," + Long.toString(eanCode) + ",%" };
		// Shares the row reader with the code lookup, so an EAN search returns the first matching
		// row or null.
		return getProductDetails(context, where, args);
	}

	public ProductDetails getProductDetails(final Context context, final String productCode)
	{
		// Exact equality on the stored product code; this is also the lookup that resolves
		// reference targets while a row is being rebuilt.
		String where= DetailsColumns.COLUMN_CODE + " = ?";
		String[] args= new String[]
		{ productCode };
		return getProductDetails(context, where, args);
	}

	/**
	 * Reads every column of the first matching row, rebuilds the nested objects, and returns null
	 * when nothing matches. The finally block closes the cursor on every exit, including when JSON
	 * or number parsing throws partway through.
	 */
	private ProductDetails getProductDetails(final Context context, final String where, final String[] args)
	{
		Cursor cursor= null;
		try
		{
			// A null projection selects all columns, so each getColumnIndex call below finds its
			// name among the columns of the create statement.
			cursor= getDatabase().query(TABLE_NAME, null, where, args, null, null, null);

			// Only the first row is used; further rows with the same code or EAN are ignored.
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				// Normal fields
				String code= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_CODE));
				String name= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_NAME));
				String url= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_URL));
				String manufacturer= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_MANUFACTURER));
				String category= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_CATEGORY_ID_NAME));
				String nonSEOURL= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_NON_SEO_URL));
				String spellingSuggestion= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_SPELLING_SUGGESTION));
				String eanCodeString= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_EAN_CODES));
				// Flags were stored from booleans, which SQLite holds as 1 or 0; only exactly 1
				// becomes true, and any other value reads as false.
				int avaibleInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_AVAILABLE));
				boolean avaible= false;
				if (avaibleInt == 1)
				{
					avaible= true;
				}
				int purchaseableInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_PURCHASABLE));
				boolean purchasable= false;
				if (purchaseableInt == 1)
				{
					purchasable= true;
				}

				int dayPriceInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_DAY_PRICE));
				boolean dayPrice= false;
				if (dayPriceInt == 1)
				{
					dayPrice= true;
				}

				int additionalLogoInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_ADDITIONAL_LOGO));
				boolean additionalLogo= false;
				if (additionalLogoInt == 1)
				{
					additionalLogo= true;
				}

				String hopeId= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_HOPEID));
				String description= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_DESCRIPTION));

				int frozenInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_FROZEN));
				boolean frozen= false;
				if (frozenInt == 1)
				{
					frozen= true;
				}

				int onlineExclusiveInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_ONLINE_EXCLUSIVE));
				boolean onlineExclusive= false;
				if (onlineExclusiveInt == 1)
				{
					onlineExclusive= true;
				}
				
				// The writer stores this column only when the model's value is non-null, so a row
				// saved without one still yields a plain int here instead of null.
				int freshnessDuration = cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_FRESHNESSDURATION));

				// Mobile fees
				MobileFees[] mobileFees= getMobileFees(cursor);

				// Product references
				String referencesPreSelected= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_REFERENCE_PRE_SELECTED));
				// These three columns are parallel comma lists written together by
				// addProductReferences; entry i of each describes the same reference.
				String referencesTypes= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_REFERENCE_TYPE));
				String referencesProductTargets= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_REFERENCE_PRODUCT_TARGET));

				// Price
				String priceValue= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_VALUE));
				// The price columns are written together when the model has a price; the Price
				// object is only rebuilt if the value column is non-null.
				String priceCurrencyIso= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_CURRENCY_ISO));
				String priceCurrencySymbol= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_CURRENCY_SYMBOL));
				String pricePriceType= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_PRICE_TYPE));
				String priceFormattedValue= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_FORMATTED_VALUE));
				String priceWarehouseCode= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_WAREHOUSE_CODE));
				String priceCountryCode= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_COUNTRY_CODE));
				String priceSuppPriceLbl1= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1));
				String priceSuppPriceLbl2= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2));
				String priceAvgSize= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_AVG_SIZE));
				String priceUnitPrice= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_UNIT_PRICE));
				String priceUnit= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_UNIT));
				String priceUnitCode= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_UNIT_CODE));
				String priceApproximatePriceSymbol= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL));

				// JSON text of the promotions array, present only if the saved model had
				// promotions; it is parsed back into an array further down.
				String potentialPromotions= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_POTENTIAL_PROMOTIONS));

				// Nutriscore image
				String nutriscoreLetterImageUrl= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_NUTRISCORE_LETTER_IMAGE_URL));

				// Stock
				int stockInStockInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_STOCK_IN_STOCK));
				// Same 1-means-true rule as the other flags; the stock columns stay NULL when the
				// saved model had no stock, which reads as false here.
				boolean stockInStock= false;
				if (stockInStockInt == 1)
				{
					stockInStock= true;
				}

				int stockBeforeMaxOrderInt= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE));
				boolean stockBeforeMaxOrderDate= false;
				if (stockBeforeMaxOrderInt == 1)
				{
					stockBeforeMaxOrderDate= true;
				}
				// A stock saved without a date was written as an empty string, so it reads back as
				// ""; a row saved with no stock at all gives null here.
				String stockAvailableFrom= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_STOCK_AVAILABLE_FROM));

				// EAN codes
				long[] eanCodes= getEanCodes(eanCodeString);

				// Turns the promotions JSON written by productDetailsToContentValues back into an
				// array.
				Promotion[] promotions= ModelFactory.getItem(potentialPromotions, Promotion[].class);

				// Price
				Price price= null;
				// A NULL price value yields no Price object at all, even if other price columns
				// hold text.
				if (priceValue != null)
				{
					price= new Price(priceValue, priceCurrencyIso, priceCurrencySymbol, pricePriceType, priceFormattedValue, priceWarehouseCode, priceCountryCode, priceSuppPriceLbl1, priceSuppPriceLbl2, priceAvgSize, priceUnitPrice,
							priceUnit, priceUnitCode, priceApproximatePriceSymbol);
				}

				// Stock
				Stock stock= new Stock(stockInStock, stockBeforeMaxOrderDate, stockAvailableFrom);

				// Product references
				ProductReference[] productReferences= getProductReferences(context, referencesPreSelected, referencesTypes, referencesProductTargets);

				// The writer stores "" when the model had no images; the empty check turns that
				// into an empty array instead of parsing "". For example, null images save as ""
				// and load as Image[0].
				String images= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_IMAGES));
				Image[] imageArray= new Image[0];
				if (!TextUtils.isEmpty(images))
				{
					imageArray= ModelFactory.getItem(images, Image[].class);
				}

				// The gallery follows the same "" to empty array rule as the main images.
				String detailImages= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_DETAIL_GALLERY));
				Image[] detailImageArray= new Image[0];
				if (!TextUtils.isEmpty(detailImages))
				{
					detailImageArray= ModelFactory.getItem(detailImages, Image[].class);
				}

				// The badges column is written only when the model had badges, so it may be NULL;
				// TextUtils.isEmpty covers both NULL and "" and yields an empty array.
				String badges= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_BADGES));
				Badges[] badgesArray= new Badges[0];
				if (!TextUtils.isEmpty(badges))
				{
					badgesArray= ModelFactory.getItem(badges, Badges[].class);
				}

				// Mobile categories
				ProductCategory[] categories= getCategories(cursor);

				// Mobile classification attribute
				MobileClassificationAttribute[] mobileClassificationAttribute= getMobileClassificationAttribute(cursor);

				// Mobile nutrifact
				ProductNutrifactData prdNutriFact= getProductNutrifactData(cursor);

				// Max allowed quantity
				int maxQuantity= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_MAX_QUANTITY));

				// Packaging quantity
				int quanPerPackage= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_QUANTITY_PER_PACKAGE));
				
				// This flag is written on every save, so a stored 1 is the only way to get true
				// back.
				boolean limitedAssortment= cursor.getInt(cursor.getColumnIndex(DetailsColumns.COLUMN_LIMITED_ASSORTMENT)) == 1;

				// The suggestion is wrapped even when the column is NULL, so the rebuilt details
				// always hold a SpellingSuggestion object.
				SpellingSuggestion spellingSuggestionClass= new SpellingSuggestion(spellingSuggestion);

				// Arguments must follow the ProductDetails constructor order; manufacturer is
				// passed in two positions and one position is given null. A NutriScoreLetterImage
				// is created even when the stored URL is null.
				ProductDetails details = new ProductDetails(code, name, url, purchasable, manufacturer, price, imageArray, detailImageArray, avaible, category, nonSEOURL, null, manufacturer, dayPrice, 
																	additionalLogo, stock, eanCodes, productReferences, spellingSuggestionClass, hopeId, mobileFees, description, promotions, badgesArray, 
																	categories, mobileClassificationAttribute, prdNutriFact, frozen, freshnessDuration, maxQuantity, quanPerPackage, onlineExclusive, limitedAssortment, 
																	new NutriScoreLetterImage(nutriscoreLetterImageUrl)); 
				return details;
			}
			else
			{
				// No matching row; callers receive null and must treat it as a cache miss.
				return null;
			}
		}
		finally
		{
			// The cursor stays null if the query itself threw, so this check stops the finally
			// block from failing on top of that error.
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Reverses eanCodesToString: "456,123" becomes {456, 123}, while null or "" becomes an empty
	 * array. Long.parseLong throws on any non-numeric entry, which the writer avoids by joining
	 * only long values.
	 */
	private long[] getEanCodes(final String eanCodeString)
	{
		long[] eanCodes;
		if (eanCodeString != null && eanCodeString.length() > 0)
		{
			String[] codes= eanCodeString.split(",");
			eanCodes= new long[codes.length];
			for (int i= 0, max= codes.length; i < max; i++)
			{
				eanCodes[i]= Long.parseLong(codes[i]);
			}
		}
		else
		{
			eanCodes= new long[0];
		}
		return eanCodes;
	}

	/**
	 * Reads the fees JSON from the row the cursor is already on; returns null when the cursor is
	 * empty, the column is NULL, or parsing gives null. The column stays NULL when the writer's
	 * fee check rejected the array.
	 */
	private MobileFees[] getMobileFees(final Cursor cursor)
	{
		if (cursor != null && cursor.getCount() > 0)
		{
			String value= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_MOBILE_FEES));
			if (value != null)
			{
				Object objectFees= ModelFactory.getItem(value, MobileFees[].class);
				if (objectFees != null)
				{
					MobileFees[] fees= (MobileFees[]) objectFees;
					return fees;
				}
			}
		}
		return null;
	}

	/**
	 * Same pattern as the fees reader, for the classification attribute JSON; null means nothing
	 * was stored or parsing gave nothing.
	 */
	private MobileClassificationAttribute[] getMobileClassificationAttribute(final Cursor cursor)
	{
		if (cursor != null && cursor.getCount() > 0)
		{
			String value= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_MOBILE_CLASSIFICATION));
			if (value != null)
			{
				Object object= ModelFactory.getItem(value, MobileClassificationAttribute[].class);
				if (object != null)
				{
					MobileClassificationAttribute[] item= (MobileClassificationAttribute[]) object;
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the other JSON columns, nutrition data is one object, not an array, so it is parsed
	 * with the single class.
	 */
	private ProductNutrifactData getProductNutrifactData(final Cursor cursor)
	{
		if (cursor != null && cursor.getCount() > 0)
		{
			String value= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_MOBILE_NUTRIFACT));
			if (value != null)
			{
				Object object= ModelFactory.getItem(value, ProductNutrifactData.class);
				if (object != null)
				{
					ProductNutrifactData item= (ProductNutrifactData) object;
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the category array JSON written from details.getCategories(); returns null on an empty
	 * cursor, a NULL column, or a null parse result.
	 */
	private ProductCategory[] getCategories(final Cursor cursor)
	{
		if (cursor != null && cursor.getCount() > 0)
		{
			String value= cursor.getString(cursor.getColumnIndex(DetailsColumns.COLUMN_MOBILE_CATEGORIES));
			if (value != null)
			{
				Object object= ModelFactory.getItem(value, ProductCategory[].class);
				if (object != null)
				{
					ProductCategory[] item= (ProductCategory[]) object;
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds references from the three parallel lists: "1,0", "A,B" and "111,222" give reference
	 * A, preselected, pointing to product 111, and reference B, not preselected, pointing to 222.
	 * The count comes from the preselected list. If any of the three columns is NULL, no
	 * references were stored and null is returned.
	 */
	private ProductReference[] getProductReferences(final Context context, final String referencesPreSelected, final String referencesTypes, final String referencesProductTargets)
	{
		ProductReference[] productReferences;
		if (referencesPreSelected != null && referencesTypes != null && referencesProductTargets != null)
		{
			String[] referencesPreSelectedArray= referencesPreSelected.split(",");
			String[] referencesTypesArray= referencesTypes.split(",");
			String[] referencesProductTargetsArray= referencesProductTargets.split(",");
			productReferences= new ProductReference[referencesPreSelectedArray.length];
			for (int i= 0, max= referencesPreSelectedArray.length; i < max; i++)
			{
				// The writer stores only "1" or "0", so parseInt succeeds and "1" alone means
				// preselected.
				boolean preSelected= Integer.parseInt(referencesPreSelectedArray[i]) == 1;
				String type= referencesTypesArray[i];
				String productTarget= referencesProductTargetsArray[i];
				// Each target is loaded by its code with a nested query, which opens its own
				// cursor while the caller's cursor is still open and rebuilds the target's own
				// references in turn. A target with no row gives a reference whose target is null.
				ProductDetails targetDetails= getProductDetails(context, productTarget);
				productReferences[i]= new ProductReference(type, preSelected, targetDetails);
			}
		}
		else
		{
			productReferences= null;
		}

		return productReferences;
	}

	/**
	 * Most optional fields are put only when non-null, so an update keeps their earlier values.
	 * Code, purchasable, available, limited assortment, images and gallery are written on every
	 * call. Building the map also saves each reference target as a row of its own.
	 */
	private ContentValues productDetailsToContentValues(final Context context, final ProductDetails details)
	{
		ContentValues mappedDetails= new ContentValues();

		Price price;
		Stock stock;

		// The code is the key addDetails matches on when deciding between update and insert.
		mappedDetails.put(DetailsColumns.COLUMN_CODE, details.getCode());

		if (details.getName() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_NAME, details.getName());
		}
		if (details.getUrl() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_URL, details.getUrl());
		}

		// Stored as a boolean, which SQLite keeps as 1 or 0 and the reader compares with 1.
		mappedDetails.put(DetailsColumns.COLUMN_PURCHASABLE, details.isPurchasable());

		if (details.getManufacturer() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_MANUFACTURER, details.getManufacturer());
		}

		mappedDetails.put(DetailsColumns.COLUMN_AVAILABLE, details.isAvailable());

		if (details.getCategoryIDName() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_CATEGORY_ID_NAME, details.getCategoryIDName());
		}

		if (details.getNonSEOUrl() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_NON_SEO_URL, details.getNonSEOUrl());
		}

		// add eancodes
		if (details.getEanCodes() != null)
		{
			// Joins the codes into the comma form the EAN lookup searches: {456, 123} is stored as
			// "456,123".
			String eans= eanCodesToString(details.getEanCodes());
			mappedDetails.put(DetailsColumns.COLUMN_EAN_CODES, eans);
		}

		// add hopeid
		if (details.getHopeId() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_HOPEID, details.getHopeId());
		}

		// add description
		if (details.getDescription() != null && !TextUtils.isEmpty(details.getDescription()))
		{
			// An empty description is skipped like null, so on update an older stored description
			// is kept.
			mappedDetails.put(DetailsColumns.COLUMN_DESCRIPTION, details.getDescription());
		}

		// max quantity
		if (details.getMaxOrderQuantity() != null && details.getMaxOrderQuantity() > 0)
		{
			// Only a positive limit is stored; a limit of 0 leaves the column as it was.
			mappedDetails.put(DetailsColumns.COLUMN_MAX_QUANTITY, details.getMaxOrderQuantity());
		}

		// product proposed packaging
		if (details.getProductProposedPackaging() != null && details.getProductProposedPackaging() > 0)
		{
			// Same rule as the max quantity: only a positive packaging count is written.
			mappedDetails.put(DetailsColumns.COLUMN_QUANTITY_PER_PACKAGE, details.getProductProposedPackaging());
		}

		// Fees
		MobileFees[] mobileFees= details.getMobileFees();
		if (mobileFees != null)
		{
			// Fees are stored only when Utils.checkForEmptiesFee accepts the array; otherwise the
			// column is left out and the reader returns null for a new row.
			if (Utils.checkForEmptiesFee(mobileFees))
			{
				String fees= JsonFactory.toJson(mobileFees);
				mappedDetails.put(DetailsColumns.COLUMN_MOBILE_FEES, fees);
			}
		}

		// Classification
		MobileClassificationAttribute[] mobileClassificationAttribute= details.getMobileClassificationAttributes();
		if (mobileClassificationAttribute != null)
		{
			String mobileClassificationAttributes= JsonFactory.toJson(mobileClassificationAttribute);
			mappedDetails.put(DetailsColumns.COLUMN_MOBILE_CLASSIFICATION, mobileClassificationAttributes);
		}

		// NutriFact
		ProductNutrifactData prdNutriFact= details.getProductNutrifactData();
		if (prdNutriFact != null)
		{
			String productNutrifactData= JsonFactory.toJson(prdNutriFact);
			mappedDetails.put(DetailsColumns.COLUMN_MOBILE_NUTRIFACT, productNutrifactData);
		}

		// Categories
		ProductCategory[] categories= details.getCategories();
		if (categories != null)
		{
			String mobileCat= JsonFactory.toJson(categories);
			mappedDetails.put(DetailsColumns.COLUMN_MOBILE_CATEGORIES, mobileCat);
		}

		// add spellingSuggestion
		if (details.getSpellingSuggestion() != null)
		{
			// Only the suggestion text is stored; the reader wraps it in a new SpellingSuggestion.
			mappedDetails.put(DetailsColumns.COLUMN_SPELLING_SUGGESTION, details.getSpellingSuggestion().getSuggestion());
		}

		// Price part
		price= details.getPrice();
		if (price != null)
		{
			// All fourteen price fields are written together, null ones included, so a new price
			// fully replaces an earlier one on update. The reader passes them to the Price
			// constructor in this same order.
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_VALUE, price.getValue());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_CURRENCY_ISO, price.getCurrencyIso());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_CURRENCY_SYMBOL, price.getCurrencySymbol());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_PRICE_TYPE, price.getPriceType());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_FORMATTED_VALUE, price.getFormattedValue());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_WAREHOUSE_CODE, price.getWarehouseCode());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_COUNTRY_CODE, price.getCountryCode());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_SUPP_PRICE_LBL_1, price.getSupplementaryPriceLabel1());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_SUPP_PRICE_LBL_2, price.getSupplementaryPriceLabel2());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_AVG_SIZE, price.getAverageSize());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_UNIT_PRICE, price.getUnitPrice());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_UNIT, price.getUnit());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_UNIT_CODE, price.getUnitCode());
			mappedDetails.put(DetailsColumns.COLUMN_PRICE_APPROXIMATE_PRICE_SYMBOL, price.getApproximatePriceSymbol());
		}

		stock= details.getStock();
		if (stock != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_STOCK_IN_STOCK, stock.isInStock());
			mappedDetails.put(DetailsColumns.COLUMN_STOCK_BEFORE_MAX_ORDER_DATE, stock.isInStockBeforeMaxAdvanceOrderingDate());
			// A missing date is stored as "" so the column always holds text whenever a stock
			// exists.
			mappedDetails.put(DetailsColumns.COLUMN_STOCK_AVAILABLE_FROM, stock.getAvailableFromDate() != null ? stock.getAvailableFromDate() : "");
		}

		// product references
		if (details.getProductReferences() != null)
		{
			// Writes each target as its own row before this map is used, and adds the three
			// reference columns to this map.
			addProductReferences(context, mappedDetails, details.getProductReferences());
		}

		// potential promotions save as json
		if (details.getPotentialPromotions() != null)
		{
			// Promotions are saved as JSON and parsed back by the reader with ModelFactory.
			String promsString= JsonFactory.toJson(details.getPotentialPromotions());
			mappedDetails.put(DetailsColumns.COLUMN_POTENTIAL_PROMOTIONS, promsString);
		}

		// Images
		String imagesString= details.getImages() != null ? JsonFactory.toJson(details.getImages()) : "";
		mappedDetails.put(DetailsColumns.COLUMN_IMAGES, imagesString);

		// Same rule as the main images: the gallery column is always written, with "" for none.
		String detailImagesString= details.getGalleryImages() != null ? JsonFactory.toJson(details.getGalleryImages()) : "";
		mappedDetails.put(DetailsColumns.COLUMN_DETAIL_GALLERY, detailImagesString);

		// Badges
		if (details.getBadges() != null)
		{
			// Badges are written only when present, so on update existing badges stay if the new
			// model has none.
			String badgesString= JsonFactory.toJson(details.getBadges());
			mappedDetails.put(DetailsColumns.COLUMN_BADGES, badgesString);
		}

		if (details.getFrozen() != null)
		{
			// A null frozen flag is skipped, which keeps the stored value on update.
			mappedDetails.put(DetailsColumns.COLUMN_FROZEN, details.getFrozen());
		}

		if (details.getOnlineExclusive() != null)
		{
			mappedDetails.put(DetailsColumns.COLUMN_ONLINE_EXCLUSIVE, details.getOnlineExclusive());
		}
		
		if (details.getFreshnessDuration() != null)
		{
			// Written only when non-null; the reader cannot tell a skipped value from a stored
			// one.
			mappedDetails.put(DetailsColumns.COLUMN_FRESHNESSDURATION, details.getFreshnessDuration());
		}
		
		// Always written, so the stored value reflects the latest save.
		mappedDetails.put(DetailsColumns.COLUMN_LIMITED_ASSORTMENT, details.isLimitedAssortment());
		
		if (details.getNutriScoreLetterImage() != null)
		{
			// Only the image URL is kept; the reader builds a new NutriScoreLetterImage around it.
			mappedDetails.put(DetailsColumns.COLUMN_NUTRISCORE_LETTER_IMAGE_URL, details.getNutriScoreLetterImage().getUrl());
		}

		return mappedDetails;
	}

	/**
	 * Flattens references into comma lists and saves each target with addDetails, so a later read
	 * can resolve the target by its code. Every reference needs a non-null target, because its
	 * code is read directly. An empty array stores nothing, as the reader cannot parse empty lists.
	 */
	private void addProductReferences(final Context context, final ContentValues parent, final ProductReference[] productReferences)
	{
		if (productReferences != null && productReferences.length > 0)
		{
			StringBuilder preSelectedBuilder= new StringBuilder();
			StringBuilder typeBuilder= new StringBuilder();
			StringBuilder productTargetBuilder= new StringBuilder();
			for (ProductReference productReference : productReferences)
			{
				// Appending to all three builders in the same pass keeps the lists aligned. For
				// example, (A, preselected, 111) then (B, not preselected, 222) gives "A,B", "1,0"
				// and "111,222". Reference types must not contain commas, because the reader
				// splits on them.
				typeBuilder.append(productReference.getReferenceType()).append(',');
				preSelectedBuilder.append(productReference.isPreSelected() ? 1 : 0).append(',');
				ProductDetails productDetails= productReference.getTarget();
				productTargetBuilder.append(productDetails.getCode()).append(',');

				// Saves the target through the same upsert, which also saves the target's own
				// references before the target row is written.
				addDetails(context, productDetails);
			}

			// Remove the trailing ',' in every builder
			int typeIndex= typeBuilder.lastIndexOf(",");
			if (typeIndex > -1)
			{
				typeBuilder.deleteCharAt(typeIndex);
			}
			int preSelectedIndex= preSelectedBuilder.lastIndexOf(",");
			if (preSelectedIndex > -1)
			{
				preSelectedBuilder.deleteCharAt(preSelectedIndex);
			}
			int productTargetIndex= productTargetBuilder.lastIndexOf(",");
			if (productTargetIndex > -1)
			{
				productTargetBuilder.deleteCharAt(productTargetIndex);
			}

			// The three lists are stored as text and split on commas by getProductReferences,
			// which relies on them having equal lengths.
			parent.put(DetailsColumns.COLUMN_REFERENCE_PRE_SELECTED, preSelectedBuilder.toString());
			parent.put(DetailsColumns.COLUMN_REFERENCE_TYPE, typeBuilder.toString());
			parent.put(DetailsColumns.COLUMN_REFERENCE_PRODUCT_TARGET, productTargetBuilder.toString());
		}
	}

	// Joins the EAN codes into a comma separated string
	private String eanCodesToString(final long[] eans)
	{
		// Returns null only for a null array; an empty array gives "", which getEanCodes reads
		// back as an empty array.
		String result= null;
		if (eans != null)
		{
			StringBuilder eansBuilder= new StringBuilder();
			for (long e : eans)
			{
				eansBuilder.append(e).append(',');
			}

			// Remove the trailing ','
			int index= eansBuilder.lastIndexOf(",");
			// The index is -1 only when the array was empty and nothing was appended; otherwise
			// "456,123," becomes "456,123".
			if (index > -1)
			{
				eansBuilder.deleteCharAt(index);
			}

			result= eansBuilder.toString();
		}
		return result;
	}

	@Override
	public String getTableName()
	{
		// Reports the same table name that every query in this helper uses.
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableSql()
	{
		// Returns the create statement whose column names the reader and writer look up by name.
		return SQL_CREATE_TABLE;
	}

}
