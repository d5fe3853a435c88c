/*
 * Holds the full detail record of one catalog product, adding flags, identifiers, promotions,
 * fees, classification and nutrition data to what Product carries. Jackson fills the fields from
 * the JSON keys named in the annotations. The Parcelable half lets Android pass an instance
 * between components: writeToParcel writes this class's fields and the inherited ones in a fixed
 * order, and the Parcel constructor reads them back in exactly that order. equals and hashCode
 * build on the Product versions and add the same fourteen fields, so the two stay consistent.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class ProductDetails extends Product implements Parcelable {

    /**
     * Android finds this static field by name to rebuild instances. createFromParcel hands the
     * parcel to the protected constructor, and newArray only allocates an array of the requested
     * size whose slots are all null.
     */
    public static final Parcelable.Creator<ProductDetails> CREATOR = new Parcelable.Creator<ProductDetails>() {
        @Override
        public ProductDetails createFromParcel(Parcel in) {
            return new ProductDetails(in);
        }

        @Override
        public ProductDetails[] newArray(int size) {
            return new ProductDetails[size];
        }
    };

    @JsonProperty("purchasable")
    private boolean purchasable;

    @JsonProperty("nonSEOUrl")
    private String nonSEOUrl;

    @JsonProperty("manufacturerSubBrandName")
    private String manufacturerSubBrandName;

    @JsonProperty("dayPrice")
    private boolean dayPrice;

    @JsonProperty("additionalLogo")
    private boolean additionalLogo;

    @JsonProperty("badges")
    private Badges[] badges;

    @JsonProperty("eanCodes")
    private long[] eanCodes;

    @JsonProperty("productReferences")
    private ProductReference[] productReferences;

    @JsonProperty("potentialPromotions")
    private Promotion[] potentialPromotions;

    @JsonProperty("spellingSuggestion")
    private SpellingSuggestion spellingSuggestion;

    @JsonProperty("hopeId")
    private String hopeId;

    @JsonProperty("description")
    private String description;

    @JsonProperty("mobileFees")
    private MobileFees[] mobileFees;

    @JsonProperty("mobileClassificationAttributes")
    private MobileClassificationAttribute[] mobileClassificationAttributes;

    @JsonProperty("nutrifactDataMobile")
    private ProductNutrifactData productNutrifactData;

    @JsonProperty("nutriScoreLetterImage")
    private NutriScoreLetterImage nutriScoreLetterImage;


    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Every read must match the write
     * at the same position in both type and order. One added, dropped or reordered step shifts
     * every later read and yields wrong values. potentialPromotions, manufacturerSubBrandName,
     * hopeId and mobileFees each occur twice in the stream, and the second read replaces the first
     * with the same written value.
     */
    protected ProductDetails(Parcel in) {
        // Booleans travel as one byte, and any non-zero byte reads as true.
        purchasable = in.readByte() != 0;
        nonSEOUrl = in.readString();
        manufacturerSubBrandName = in.readString();
        dayPrice = in.readByte() != 0;
        additionalLogo = in.readByte() != 0;
        badges = in.createTypedArray(Badges.CREATOR);
        eanCodes = in.createLongArray();
        productReferences = in.createTypedArray(ProductReference.CREATOR);
        potentialPromotions = in.createTypedArray(Promotion.CREATOR);
        // readParcelable uses the nested class's own loader, and a null written by writeParcelable
        // comes back as null.
        spellingSuggestion = in.readParcelable(SpellingSuggestion.class.getClassLoader());
        hopeId = in.readString();
        description = in.readString();
        mobileFees = in.createTypedArray(MobileFees.CREATOR);
        mobileClassificationAttributes = in.createTypedArray(MobileClassificationAttribute.CREATOR);
        productNutrifactData = in.readParcelable(ProductNutrifactData.class.getClassLoader());
        // From here the fields inherited from Product are restored, mixed with the repeated fields
        // of this class.
        code = in.readString();
        name = in.readString();
        categories = in.createTypedArray(ProductCategory.CREATOR);
        url = in.readString();
        manufacturer = in.readString();
        price = in.readParcelable(Price.class.getClassLoader());
        potentialPromotions = in.createTypedArray(Promotion.CREATOR);
        available = in.readByte() != 0;
        categoryIDName = in.readString();
        manufacturerName = in.readString();
        manufacturerSubBrandName = in.readString();
        stock = in.readParcelable(Stock.class.getClassLoader());
        galleryImages = in.createTypedArray(Image.CREATOR);
        images = in.createTypedArray(Image.CREATOR);
        hopeId = in.readString();
        mobileFees = in.createTypedArray(MobileFees.CREATOR);
        // This tri-state flag reads 0 as null, 1 as true and anything else as false. For example,
        // frozen == false is written as 2, which is neither 0 nor 1, so it reads back as false.
        byte tmpFrozen = in.readByte();
        frozen = tmpFrozen == 0 ? null : tmpFrozen == 1;
        byte tmpOnlineExclusive = in.readByte();
        onlineExclusive = tmpOnlineExclusive == 0 ? null : tmpOnlineExclusive == 1;
        // Nullable integers use a presence byte. A 0 means null with nothing after it; otherwise
        // an int follows. For example, maxOrderQuantity = 12 is written as 1 then 12, and null as
        // a lone 0.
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
        nutriScoreLetterImage = in.readParcelable(NutriScoreLetterImage.class.getClassLoader());
    }

    /**
     * Writes the layout the Parcel constructor reads, so keep both methods in lockstep when adding
     * or moving a field. The flags value is passed on unchanged to nested typed arrays and
     * parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (purchasable ? 1 : 0));
        dest.writeString(nonSEOUrl);
        dest.writeString(manufacturerSubBrandName);
        dest.writeByte((byte) (dayPrice ? 1 : 0));
        dest.writeByte((byte) (additionalLogo ? 1 : 0));
        // writeTypedArray records the length, or a null marker, before the elements, and
        // createTypedArray relies on that to rebuild the array or return null.
        dest.writeTypedArray(badges, flags);
        // writeLongArray also stores the length first, so a null eanCodes comes back as null.
        dest.writeLongArray(eanCodes);
        dest.writeTypedArray(productReferences, flags);
        dest.writeTypedArray(potentialPromotions, flags);
        dest.writeParcelable(spellingSuggestion, flags);
        dest.writeString(hopeId);
        dest.writeString(description);
        dest.writeTypedArray(mobileFees, flags);
        dest.writeTypedArray(mobileClassificationAttributes, flags);
        dest.writeParcelable(productNutrifactData, flags);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeTypedArray(categories, flags);
        dest.writeString(url);
        dest.writeString(manufacturer);
        dest.writeParcelable(price, flags);
        dest.writeTypedArray(potentialPromotions, flags);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(categoryIDName);
        dest.writeString(manufacturerName);
        dest.writeString(manufacturerSubBrandName);
        dest.writeParcelable(stock, flags);
        dest.writeTypedArray(galleryImages, flags);
        dest.writeTypedArray(images, flags);
        dest.writeString(hopeId);
        dest.writeTypedArray(mobileFees, flags);
        // The nested ternary maps null to 0, true to 1 and false to 2. Only the non-null branches
        // unbox the Boolean.
        dest.writeByte((byte) (frozen == null ? 0 : frozen ? 1 : 2));
        dest.writeByte((byte) (onlineExclusive == null ? 0 : onlineExclusive ? 1 : 2));
        // The presence byte comes first because writeInt cannot carry null: unboxing a null
        // Integer would throw a NullPointerException.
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
        dest.writeParcelable(nutriScoreLetterImage, flags);
    }

    /**
     * Returns 0 to declare no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overrides the inherited accessor, so callers holding a Product reference see the mobileFees
     * field declared in this class.
     */
    @Override
    public MobileFees[] getMobileFees() {
        return mobileFees;
    }

    @Override
    public void setMobileFees(MobileFees[] mobileFees) {
        this.mobileFees = mobileFees;
    }

    /**
     * No-argument constructor for Jackson, which creates the object and then sets the annotated
     * fields. Until then every field keeps its default value.
     */
    public ProductDetails() {
    }

    /**
     * Sets only the code; every other field stays null, false or zero.
     */
    public ProductDetails(String code) {
        this.code = code;
    }

    /**
     * Copies the Product part through the superclass constructor. The fields declared in this
     * class stay null or false.
     */
    public ProductDetails(Product product) {
        super(product);
    }

    /**
     * Sets the inherited fields and this class's own fields in one call. frozen, onlineExclusive,
     * freshnessDuration, maxOrderQuantity and productProposedPackaging receive autoboxed
     * primitives here. So after this constructor they are never null, and their parcel bytes are
     * 1, or 1 and 2 for the two flags. limitedAssortment goes through its setter rather than a
     * direct field write.
     */
    public ProductDetails(String code, String name, String url, boolean purchasable, String manufacturer,
                          Price price,
                          Image[] images, Image[] gallery, boolean available, String categoryIdName, String nonSEOUrl,
                          String manufacturerSubBrandName, String manufacturerName, boolean dayPrice,
                          boolean additionalLogo,
                          Stock stock, long[] eanCodes, ProductReference[] productReferences,
                          SpellingSuggestion spellingSuggestion,
                          String hopeId, MobileFees[] mobileFees, String description,
                          Promotion[] potentialPromotions, Badges[] badges,
                          ProductCategory[] categories, MobileClassificationAttribute[] mobileClassificationAttribute,
                          ProductNutrifactData productNutrifactData, boolean frozen,
                          int freshnessDuration, int maxQuant, int productProposedPackaging, boolean onlineExclusive,
                          boolean limitedAssortment, NutriScoreLetterImage nutriScoreLetterImage
    ) {

        this.code = code;
        this.name = name;
        this.url = url;
        this.purchasable = purchasable;
        this.manufacturer = manufacturer;
        this.price = price;
        this.images = images;
        this.galleryImages = gallery;
        this.available = available;
        this.categoryIDName = categoryIdName;
        this.nonSEOUrl = nonSEOUrl;
        this.manufacturerSubBrandName = manufacturerSubBrandName;
        this.manufacturerName = manufacturerName;
        this.dayPrice = dayPrice;
        this.additionalLogo = additionalLogo;
        this.stock = stock;
        this.eanCodes = eanCodes;
        this.productReferences = productReferences;
        this.spellingSuggestion = spellingSuggestion;
        this.hopeId = hopeId;
        this.description = description;
        this.potentialPromotions = potentialPromotions;
        this.mobileFees = mobileFees;
        this.badges = badges;
        this.categories = categories;
        this.mobileClassificationAttributes = mobileClassificationAttribute;
        this.productNutrifactData = productNutrifactData;
        this.frozen = frozen;
        this.freshnessDuration = freshnessDuration;
        this.maxOrderQuantity = maxQuant;
        this.productProposedPackaging = productProposedPackaging;
        this.onlineExclusive = onlineExclusive;
        setLimitedAssortment(limitedAssortment);
        this.nutriScoreLetterImage = nutriScoreLetterImage;
    }

    public SpellingSuggestion getSpellingSuggestion() {
        return spellingSuggestion;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    @Override
    public ProductCategory[] getCategories() {
        return categories;
    }

    public String getNonSEOUrl() {
        return nonSEOUrl;
    }

    @Override
    public String getManufacturerSubBrandName() {
        return manufacturerSubBrandName;
    }

    public boolean isDayPrice() {
        return dayPrice;
    }

    public boolean isAdditionalLogo() {
        return additionalLogo;
    }

    public long[] getEanCodes() {
        return eanCodes;
    }

    public ProductReference[] getProductReferences() {
        return productReferences;
    }

    @Override
    public Promotion[] getPotentialPromotions() {
        return potentialPromotions;
    }


    @Override
    public String getHopeId() {
        return hopeId;
    }

    public String getDescription() {
        return description;
    }

    public Badges[] getBadges() {
        return badges;
    }

    public void setBadges(Badges[] badges) {
        this.badges = badges;
    }

    public MobileClassificationAttribute[] getMobileClassificationAttributes() {
        return mobileClassificationAttributes;
    }

    public ProductNutrifactData getProductNutrifactData() {
        return productNutrifactData;
    }

    public NutriScoreLetterImage getNutriScoreLetterImage() {
        return nutriScoreLetterImage;
    }

    public void setNutriScoreLetterImage(NutriScoreLetterImage nutriScoreLetterImage) {
        this.nutriScoreLetterImage = nutriScoreLetterImage;
    }

    @JsonIgnore
    public boolean isProductInStock() {
        return stock != null ? stock.isInStock() : false;
    }

    /**
     * Uses the usual multiply-by-31 pattern seeded with Product's hash. Booleans add 1231 or 1237,
     * as Boolean.hashCode does, and arrays go through Arrays.hashCode. It uses exactly the fields
     * that equals compares, so badges, mobileClassificationAttributes and productNutrifactData
     * affect neither.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (additionalLogo ? 1231 : 1237);
        result = prime * result + Arrays.hashCode(categories);
        result = prime * result + (dayPrice ? 1231 : 1237);
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + Arrays.hashCode(eanCodes);
        result = prime * result + ((hopeId == null) ? 0 : hopeId.hashCode());
        result = prime * result + ((manufacturerSubBrandName == null) ? 0 : manufacturerSubBrandName.hashCode());
        result = prime * result + Arrays.hashCode(mobileFees);
        result = prime * result + ((nonSEOUrl == null) ? 0 : nonSEOUrl.hashCode());
        result = prime * result + Arrays.hashCode(potentialPromotions);
        result = prime * result + Arrays.hashCode(productReferences);
        result = prime * result + (purchasable ? 1231 : 1237);
        result = prime * result + ((spellingSuggestion == null) ? 0 : spellingSuggestion.hashCode());
        result = prime * result + ((nutriScoreLetterImage != null) ? nutriScoreLetterImage.hashCode() : 0);
        return result;
    }

    /**
     * Two instances are equal only when Product's equals agrees, the runtime classes match and
     * each of the fourteen fields matches. Arrays are compared element by element through
     * Arrays.equals. obj.getClass() is reached only after super.equals has returned true for obj.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProductDetails other = (ProductDetails) obj;
        if (additionalLogo != other.additionalLogo)
            return false;
        if (!Arrays.equals(categories, other.categories))
            return false;
        if (dayPrice != other.dayPrice)
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (!Arrays.equals(eanCodes, other.eanCodes))
            return false;
        if (hopeId == null) {
            if (other.hopeId != null)
                return false;
        } else if (!hopeId.equals(other.hopeId))
            return false;
        if (manufacturerSubBrandName == null) {
            if (other.manufacturerSubBrandName != null)
                return false;
        } else if (!manufacturerSubBrandName.equals(other.manufacturerSubBrandName))
            return false;
        if (!Arrays.equals(mobileFees, other.mobileFees))
            return false;
        if (nonSEOUrl == null) {
            if (other.nonSEOUrl != null)
                return false;
        } else if (!nonSEOUrl.equals(other.nonSEOUrl))
            return false;
        if (!Arrays.equals(potentialPromotions, other.potentialPromotions))
            return false;
        if (!Arrays.equals(productReferences, other.productReferences))
            return false;
        if (purchasable != other.purchasable)
            return false;
        // The nutri-score image is compared after the spelling suggestions
        if (spellingSuggestion == null) {
            if (other.spellingSuggestion != null)
                return false;
        } else if (!spellingSuggestion.equals(other.spellingSuggestion))
            return false;
        if (nutriScoreLetterImage == null ? other.nutriScoreLetterImage != null
                : !nutriScoreLetterImage.equals(other.nutriScoreLetterImage))
            return false;
        return true;
    }

}
