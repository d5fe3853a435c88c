/*
 * Holds one catalog product as read from JSON through the Jackson property names, and lets it
 * travel between Android components as a Parcelable. Parcel writing and reading walk the fields in
 * one fixed order, with marker bytes for nullable Booleans and Integers and a row count for the
 * fee table, so those two methods must change together. The fee table can also be flattened to a
 * semicolon-and-comma separated string and rebuilt from one. The remaining methods derive display
 * and ordering state from the stock, price, availability, promotion and freshness fields.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.R;

import java.util.Arrays;

/**
 * POJO for product information
 */
public class Product implements Parcelable{
	
	@JsonProperty("images")
	protected Image[] images;
	
	@JsonProperty("galleryImages")
	protected Image[] galleryImages;

	@JsonProperty("code")
	protected String code;

	@JsonProperty("name")
	protected String name;

	@JsonProperty("categories")
	protected ProductCategory[] categories;
	
	@JsonProperty("url")
	protected String url;

	@JsonProperty("summary")
	private String summary;

	@JsonProperty("manufacturer")
	protected String manufacturer;
	

	@JsonProperty("limitedAssortment")
	private boolean limitedAssortment;

	@JsonProperty("price")
	protected Price price;

	@JsonProperty("potentialPromotions")
	private Promotion[] potentialPromotions;

	@JsonProperty("volumePricesFlag")
	private boolean volumePricesFlag;

	@JsonProperty("available")
	protected boolean available;

	@JsonProperty("CategoryIDName")
	protected String categoryIDName;

	@JsonProperty("manufacturerName")
	protected String manufacturerName;

	@JsonProperty("manufacturerSubBrandName")
	protected String manufacturerSubBrandName;

	// Extra fields
	@JsonProperty("stock")
	protected Stock stock;

	/**
	 * Table of string rows. productFeeToString keeps only rows with exactly two entries, and the
	 * parcel stores a null table as row count -1.
	 */
	@JsonProperty("productFees")
	private String[][] productFees;

	@JsonProperty("hopeId")
	private String hopeId;

	@JsonProperty("department")
	private String department;

	@JsonProperty("mobileFees")
	private MobileFees[] mobileFees;


	/**
	 * Null means unset. isFrozen reads null as false, while getFrozen returns the raw value and
	 * the parcel keeps all three states.
	 */
	@JsonProperty("frozen")
	protected Boolean frozen;

	/**
	 * Three states: null (unknown), true or false.
	 */
	@JsonProperty("onlineExclusive")
	protected Boolean onlineExclusive;

	/**
	 * Only values above zero make isFresh true; null, zero and negatives all count as not fresh.
	 */
	@JsonProperty("freshnessDuration")
	protected Integer freshnessDuration;

	/**
	 * Nullable, so it is parceled behind a presence byte. The full constructor boxes an int into
	 * it, so it is never null after that constructor.
	 */
	@JsonProperty("maxOrderQuantity")
	protected Integer maxOrderQuantity;
	
	@JsonProperty("productProposedPackaging")
	protected Integer productProposedPackaging;
	
	public Integer getProductProposedPackaging() {
		return productProposedPackaging;
	}

    /**
     * Leaves every field at its default, with references and boxed values null and booleans false,
     * giving Jackson a no-argument constructor to fill the fields through.
     */
    public Product() {
    }
    /**
     * Sets only the code. The name stays null, so isProxy returns true for such an instance.
     */
    public Product(String code) {
    	this.code = code;
    }
	/**
	 * Delegates to setProductInformation, so arrays and nested objects are shared with the source
	 * rather than duplicated.
	 */
	public Product(Product product) {

		this.setProductInformation(product);
	}

	/**
	 * Sets every field except frozen and freshnessDuration, which stay null. The int and boolean
	 * arguments are boxed, so maxOrderQuantity, productProposedPackaging and onlineExclusive are
	 * never null after this constructor.
	 */
	public Product(String code, String name, String url, String summary, String manufacturer, boolean volumePricesFlag,
			boolean available, String categoryIdName, String manufacturerName, String manufacturerSubBrandName,
			Price price, Stock stock, Image[] images, Image[] galleryImages, String[][] productFees, String hopeId,
			MobileFees[] mobileFees, String department, Promotion[] potentialPromotions, int maxOrderQuantity,
			int productProposedPackaging, boolean onlineExclusive, ProductCategory[] categories,
			boolean limitedAssortment) {
		this.code = code;
		this.name = name;
		this.url = url;
		this.summary = summary;
		this.manufacturer = manufacturer;
		this.volumePricesFlag = volumePricesFlag;
		this.available = available;
		this.categoryIDName = categoryIdName;
		this.manufacturerName = manufacturerName;
		this.manufacturerSubBrandName = manufacturerSubBrandName;
		this.price = price;
		this.stock = stock;
		this.images = images;
		this.galleryImages = galleryImages;
		this.productFees = productFees;
		this.hopeId = hopeId;
		this.department = department;
		this.mobileFees = mobileFees;
		this.potentialPromotions = potentialPromotions;
		this.maxOrderQuantity = maxOrderQuantity;
		this.productProposedPackaging = productProposedPackaging;
		this.onlineExclusive = onlineExclusive;
		this.categories = categories;
		this.limitedAssortment = limitedAssortment;
	}


    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one method must be
     * mirrored in the other, or every later field is read from the wrong position.
     */
    protected Product(Parcel in) {
        code = in.readString();
        name = in.readString();
        categories = in.createTypedArray(ProductCategory.CREATOR);
        url = in.readString();
        summary = in.readString();
        manufacturer = in.readString();
        price = in.readParcelable(Price.class.getClassLoader());
        potentialPromotions = in.createTypedArray(Promotion.CREATOR);
        volumePricesFlag = in.readByte() != 0;
        available = in.readByte() != 0;
        categoryIDName = in.readString();
        manufacturerName = in.readString();
        manufacturerSubBrandName = in.readString();
        stock = in.readParcelable(Stock.class.getClassLoader());
        galleryImages = in.createTypedArray(Image.CREATOR);
        images = in.createTypedArray(Image.CREATOR);
        hopeId = in.readString();
        department = in.readString();
        mobileFees = in.createTypedArray(MobileFees.CREATOR);
        // Tri-state decode: 0 is null, 1 is true and any other value is false; writeToParcel uses
        // 2 for false.
        byte tmpFrozen = in.readByte();
        frozen = tmpFrozen == 0 ? null : tmpFrozen == 1;
        byte tmponlineExclusive = in.readByte();
        onlineExclusive = tmponlineExclusive == 0 ? null : tmponlineExclusive == 1;
        // A leading byte of 0 means the Integer was null and no int follows; otherwise the int
        // value comes next.
        if (in.readByte() == 0) {
            freshnessDuration = null;
        } else {
            freshnessDuration = in.readInt();
        }

        if (in.readByte() == 0) {
            maxOrderQuantity = null;
        } else {
            maxOrderQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            productProposedPackaging = null;
        } else {
            productProposedPackaging = in.readInt();
        }
        limitedAssortment = in.readByte() != 0;
        // Row count written by writeToParcel, where -1 marks a null table and leaves productFees
        // null. Each row is then read as its own string array, so rows may differ in length.
        int feeRows = in.readInt();
        if (feeRows >= 0) {
            productFees = new String[feeRows][];
            for (int i = 0; i < feeRows; i++) {
                productFees[i] = in.createStringArray();
            }
        }
    }

    /**
     * Lets Android rebuild Product instances and arrays of them from a parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads. Nested Price and Stock go through
     * writeParcelable, and arrays of parcelables go through writeTypedArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeTypedArray(categories, flags);
        dest.writeString(url);
        dest.writeString(summary);
        dest.writeString(manufacturer);
        dest.writeParcelable(price, flags);
        dest.writeTypedArray(potentialPromotions, flags);
        dest.writeByte((byte) (volumePricesFlag ? 1 : 0));
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(categoryIDName);
        dest.writeString(manufacturerName);
        dest.writeString(manufacturerSubBrandName);
        dest.writeParcelable(stock, flags);
        dest.writeTypedArray(galleryImages, flags);
        dest.writeTypedArray(images, flags);
        dest.writeString(hopeId);
        dest.writeString(department);
        dest.writeTypedArray(mobileFees, flags);
        // Booleans with a null state use 0 for null, 1 for true and 2 for false.
        dest.writeByte((byte) (frozen == null ? 0 : frozen ? 1 : 2));
        dest.writeByte((byte) (onlineExclusive == null ? 0 : onlineExclusive ? 1 : 2));
        // Each nullable Integer is preceded by a presence byte: 0 for null, or 1 when an int
        // follows.
        if (freshnessDuration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(freshnessDuration);
        }

        if (maxOrderQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxOrderQuantity);
        }
        if (productProposedPackaging == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(productProposedPackaging);
        }
        dest.writeByte((byte) (limitedAssortment ? 1 : 0));
        // Writes -1 for a null fee table, otherwise the row count followed by each row. An empty
        // table writes 0 and reads back as an empty array, not null.
        if (productFees == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(productFees.length);
            for (String[] productFee : productFees) {
                dest.writeStringArray(productFee);
            }
        }
    }


    public Image[] getImages() {
		return images;
	}

	public Image[] getGalleryImages() {
		return galleryImages;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getSummary() {
		return summary;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public Price getPrice() {
		return price;
	}

	public Promotion[] getPotentialPromotions() {
		return potentialPromotions;
	}

	public boolean isVolumePricesFlag() {
		return volumePricesFlag;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getCategoryIDName() {
		return categoryIDName;
	}

	public ProductCategory[] getCategories() {
		return categories;
	}

	public void setCategories(ProductCategory[] categories) {
		this.categories = categories;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public String getManufacturerSubBrandName() {
		return manufacturerSubBrandName;
	}

	public Stock getStock() {
		return stock;
	}

	public String[][] getProductFees() {
		return productFees;
	}

	public String getHopeId() {
		return hopeId;
	}

	/**
	 * 
	 * @return the product department
	 */
	public String getDepartment() {
		return department;
	}

	public void setFrozen(Boolean frozen) {
		this.frozen = frozen;
	}

	public Boolean getFrozen() {
		return this.frozen;
	}

	public Boolean getOnlineExclusive() {
		return this.onlineExclusive;
	}

	public void setOnlineExclusive(boolean onlineExclusive){
        this.onlineExclusive = onlineExclusive;
    }

	public Integer getFreshnessDuration() {
		return freshnessDuration;
	}

	public Integer getMaxOrderQuantity() {
		return maxOrderQuantity;
	}

	public void setFreshnessDuration(Integer freshnessDuration) {
		this.freshnessDuration = freshnessDuration;
	}

	/**
	 * 
	 * @param product
	 *            : the product where we take the information from.
	 */
	public void setProductInformation(Product product) {
		// Copies field references from the source product, so arrays and nested objects end up
		// shared between both instances.
		this.code = product.getCode();
		this.name = product.getName();
		this.url = product.getUrl();
		this.summary = product.getSummary();
		this.manufacturer = product.getManufacturer();
		this.volumePricesFlag = product.isVolumePricesFlag();
		this.hopeId = product.getHopeId();
		this.productFees = product.getProductFees();
		this.manufacturerSubBrandName = product.getManufacturerSubBrandName();
		this.price = product.getPrice();
		this.images = product.getImages();
		this.galleryImages = product.getGalleryImages();

		this.available = product.isAvailable();
		this.categoryIDName = product.getCategoryIDName();
		this.manufacturerName = product.getManufacturerName();
		this.stock = product.getStock();
		this.potentialPromotions = product.getPotentialPromotions();
		this.mobileFees = product.getMobileFees();
		this.department = product.getDepartment();
		// isFrozen turns a null frozen into false, so a copy never keeps the unknown state. The
		// same holds for onlineExclusive below through isOnlineExclusive.
		this.frozen = product.isFrozen();
		this.freshnessDuration = product.getFreshnessDuration();
		this.maxOrderQuantity = product.getMaxOrderQuantity();
		this.productProposedPackaging = product.getProductProposedPackaging();
        this.onlineExclusive = product.isOnlineExclusive();
        this.categories = product.getCategories();
		// Read straight from the source's field, since there is no getter.
		this.limitedAssortment = product.limitedAssortment;

	}
	
	public MobileFees[] getMobileFees() {
		return mobileFees;
	}

	public void setMobileFees(MobileFees[] mobileFees) {
		this.mobileFees = mobileFees;
	}

	/**
	 * Splits the string on ';' into rows and each row on ',' into cells, so "A,1;B,2" gives
	 * {{"A","1"},{"B","2"}}. A null argument leaves the current table unchanged.
	 */
	public void setFeesFromString(String productFee) {

		if (productFee != null) {
			String[] arrayFees = productFee.split(";");
			productFees = new String[arrayFees.length][2];
			for (int i = 0; i < arrayFees.length; i++) {
				// Replaces the two-slot row allocated above with the split result. A row with no
				// comma has one cell, and a row with two commas has three.
				productFees[i] = arrayFees[i].split(",");
			}
		}
	}

	/**
	 * Rebuilds the semicolon-separated form from the table, the reverse of setFeesFromString.
	 * Returns null for a null table and an empty string when no row qualifies.
	 */
	public String productFeeToString() {

		String result = null;
		if (productFees != null) {

			StringBuilder buffer = new StringBuilder();

			for (String[] productFee : productFees) {

				// Rows whose length is not exactly two are skipped without notice. They are not
				// part of the result and cannot be rebuilt from it.
				if (productFee.length == 2) {
					buffer.append(productFee[0]);
					buffer.append(',');
					buffer.append(productFee[1]);
					buffer.append(';');
				}
			}

			// Drops the separator after the last kept row, so {{"A","1"},{"B","2"}} gives
			// "A,1;B,2".
			int lastIndexOf = buffer.lastIndexOf(";");
			if (lastIndexOf > -1) {
				buffer.deleteCharAt(lastIndexOf);
			}

			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Combines the same fields that equals compares. Each step multiplies the running value by 31
	 * and adds a field hash, and null fields add 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (available ? 1231 : 1237);
		result = prime * result + ((categoryIDName == null) ? 0 : categoryIDName.hashCode());
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((department == null) ? 0 : department.hashCode());
		result = prime * result + ((hopeId == null) ? 0 : hopeId.hashCode());
		result = prime * result + Arrays.hashCode(images);
		result = prime * result + Arrays.hashCode(galleryImages);
		result = prime * result + Arrays.hashCode(categories);
		result = prime * result + ((manufacturer == null) ? 0 : manufacturer.hashCode());
		result = prime * result + ((manufacturerName == null) ? 0 : manufacturerName.hashCode());
		result = prime * result + ((manufacturerSubBrandName == null) ? 0 : manufacturerSubBrandName.hashCode());
		result = prime * result + Arrays.hashCode(mobileFees);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + Arrays.hashCode(potentialPromotions);
		result = prime * result + ((price == null) ? 0 : price.hashCode());
		// deepHashCode walks into the inner rows, so fee tables with equal contents hash equal,
		// matching deepEquals in equals.
		result = prime * result + Arrays.deepHashCode(productFees);
		result = prime * result + ((stock == null) ? 0 : stock.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + (volumePricesFlag ? 1231 : 1237);
		result = prime * result + (frozen == null ? 0 : frozen.hashCode());
		result = prime * result + (onlineExclusive == null ? 0 : onlineExclusive.hashCode());
		result = prime * result + (freshnessDuration == null ? 0 : freshnessDuration.hashCode());
		result = prime * result + (maxOrderQuantity == null ? 0 : maxOrderQuantity.hashCode());
		result = prime * result + (productProposedPackaging == null ? 0 : productProposedPackaging.hashCode());
		result = prime * result + (limitedAssortment ? 1231 : 1237);
		return result;
	}

	/**
	 * Compares every field. Arrays are compared element by element, and the fee table is compared
	 * deeply.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance is never equal to a plain Product
		// with the same fields.
		if (getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		if (available != other.available)
			return false;
		if (categoryIDName == null) {
			if (other.categoryIDName != null)
				return false;
		} else if (!categoryIDName.equals(other.categoryIDName))
			return false;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (department == null) {
			if (other.department != null)
				return false;
		} else if (!department.equals(other.department))
			return false;
		if (hopeId == null) {
			if (other.hopeId != null)
				return false;
		} else if (!hopeId.equals(other.hopeId))
			return false;
		if (!Arrays.equals(images, other.images))
			return false;
		if (!Arrays.equals(categories, other.categories))
			return false;
		if (!Arrays.equals(galleryImages, other.galleryImages))
			return false;
		if (manufacturer == null) {
			if (other.manufacturer != null)
				return false;
		} else if (!manufacturer.equals(other.manufacturer))
			return false;
		if (manufacturerName == null) {
			if (other.manufacturerName != null)
				return false;
		} else if (!manufacturerName.equals(other.manufacturerName))
			return false;
		if (manufacturerSubBrandName == null) {
			if (other.manufacturerSubBrandName != null)
				return false;
		} else if (!manufacturerSubBrandName.equals(other.manufacturerSubBrandName))
			return false;
		if (!Arrays.equals(mobileFees, other.mobileFees))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (!Arrays.equals(potentialPromotions, other.potentialPromotions))
			return false;
		if (price == null) {
			if (other.price != null)
				return false;
		} else if (!price.equals(other.price))
			return false;
		if (!Arrays.deepEquals(productFees, other.productFees))
			return false;
		if (stock == null) {
			if (other.stock != null)
				return false;
		} else if (!stock.equals(other.stock))
			return false;
		if (summary == null) {
			if (other.summary != null)
				return false;
		} else if (!summary.equals(other.summary))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (volumePricesFlag != other.volumePricesFlag)
			return false;
		if (frozen == null) {
			if (other.frozen != null)
				return false;
		} else if (!frozen.equals(other.frozen))
			return false;
		if (onlineExclusive == null) {
			if (other.onlineExclusive != null)
				return false;
		} else if (!onlineExclusive.equals(other.onlineExclusive))
			return false;
		if (freshnessDuration == null) {
			if (other.freshnessDuration != null)
				return false;
		} else if (!freshnessDuration.equals(other.freshnessDuration))
			return false;
		if (maxOrderQuantity == null) {
			if (other.maxOrderQuantity != null)
				return false;
		} else if (!maxOrderQuantity.equals(other.maxOrderQuantity))
			return false;
		if (productProposedPackaging == null) {
			if (other.productProposedPackaging != null)
				return false;
		} else if (!productProposedPackaging.equals(other.productProposedPackaging))
			return false;
		if(limitedAssortment != other.limitedAssortment)
			return false;
		
		return true;
	}

	/**
	 * Joins the descriptions of promotions whose toDisplay is true with <br> and parses the result
	 * as HTML. Returns null for a null or empty array. If none is shown, it parses an empty string
	 * instead of returning null. The argument need not be this product's own promotions.
	 */
	public Spanned formatPromotionsText(Promotion [] promotions){
		StringBuilder buffer = new StringBuilder();
		Spanned result = null;
		if (promotions != null && promotions.length > 0) {
			for (Promotion promotion : promotions) {

				if(promotion.getToDisplay()) {
					buffer.append(promotion.getDescription());
					buffer.append("<br>");
				}
			}
			if (buffer.length() > 0) {
				// Removes the trailing line break added after the last description.
				buffer.delete(buffer.length() - "<br>".length(), buffer.length());
			}


			// Parse/adjust superscripts with the html parser
			String htmlParsedPromotionsString = buffer.toString().replace("<sup>", "<small><small><sup>").replace("</sup>", "</sup></small></small>");

			// The replacement above wraps each superscript in two small tags, so it renders at a
			// reduced size. For example, <sup>1</sup> becomes
			// <small><small><sup>1</sup></small></small> before parsing.
			result = Html.fromHtml(htmlParsedPromotionsString);
		}

		return result;
	}

	/**
	 * Null, the unknown state, is reported as not frozen.
	 */
	public boolean isFrozen() {
		if(frozen == null) return false;
		return frozen;
	}


	/**
	 * Null, the unknown state, is reported as not online-exclusive.
	 */
	public boolean isOnlineExclusive() {
        if(onlineExclusive == null) return false;
        return onlineExclusive;
    }
	/**
     * @return the {@link com.jalvirix.delhaize.common.network.api.model.catalog.Product#isAvailable()} and actually can be ordered!
     */
    public boolean isAvailableProduct() {
        // Possible to be ordered
        return (stock != null && available && stock.isInStock() && price != null);
    }
    /**
     * @return true if there is stock information and the product is either not available, or neither in stock
     * nor in stock before the max advance ordering date
     */
    public boolean isUnavailable() {
        // False whenever stock is null, even when available is false. With stock present, a false
        // available flag is enough. Otherwise the product must be neither in stock now nor before
        // the max advance ordering date.
        return stock!= null && (!available || (!stock.isInStock() && !stock.isInStockBeforeMaxAdvanceOrderingDate()));
    }
    /**
     * The product is really unavailable. Was unavailable to buy, but has availability date.
     */
    public boolean isUnavailableAndAvailableFromDate() {

        // True only for an available product that is out of stock now but in stock before the max
        // advance ordering date, and that carries an available-from date.
        return stock != null && available && !stock.isInStock() && stock.isInStockBeforeMaxAdvanceOrderingDate()
                && stock.getAvailableFromDate() != null;
    }
	public boolean isFresh(){
		return (freshnessDuration != null && freshnessDuration > 0);
	}
	/**
	 * Builds the life text, a line break, the day count and the days suffix from string resources;
	 * 5 gives the life text, a line break, then "5" followed by the days text. Returns null when
	 * isFresh is false.
	 */
	public String getFreshnessDurationText(Context context) {
		return isFresh() ? context.getString(R.string.mobile___product___fresh___life) + "\n" + freshnessDuration +
				context.getString(R.string.mobile___product___fresh___daysplus) : null;
	}

	public boolean isLimitedAssortment() {
		return limitedAssortment;
	}

	public void setLimitedAssortment(boolean limitedAssortment) {
		this.limitedAssortment = limitedAssortment;
	}
	
	/**
	 * True when at least one potential promotion has toDisplay set. The loop runs over all of them
	 * rather than stopping at the first match.
	 */
	public boolean shouldDisplayPromo() {
		boolean result = false;
		for (Promotion promo : getPotentialPromotions()) {
			if (promo.getToDisplay())
				result = true;
		}
		return result;
	}

	/**
	 * Proxy means that the product has minimum attributes set.<br>
	 * @return true if product has minimum information
	 */
	public boolean isProxy() {
		// A product holding only a code, such as one from the single-argument constructor, has a
		// null name and counts as a proxy.
		return name == null;
	}
}
