/*
 * Holds the content of one menu node. The label is either a string resource ID or literal text.
 * The image, if any, is a resource ID, a resource name or a set of typed image URIs. The node also
 * carries an opaque custom payload and a selected flag. Each constructor fills only its own fields
 * and leaves the rest at 0 or null, so readers must check which form was set. The text and image
 * ID setters return this, so calls can be chained.
 */
package com.jalvirix.delhaize.common.navtree;

public class NData {

    /**
     * Equals the 0 that mImageResourceID and mTextResourceID hold when no constructor or setter
     * has assigned them.
     */
    public static final int NO_DEFINED = 0;

    private int mImageResourceID = 0;
    private String mImageResourceName;
    private int mTextResourceID = 0;
    private CharSequence mTextString;
    private Object mCustomData;
    private boolean isSelected = false;
    /**
     * Image variants told apart by their NImageData type; getImageDataByType searches this array.
     */
    private NImageData[] mImagesData;

    public NData(int textResourceID){
        mTextResourceID = textResourceID;
    }

    public NData(int textResourceID, int imageResourceID){
        mImageResourceID = imageResourceID;
        mTextResourceID = textResourceID;
    }

    public NData(int textResourceID, String imageResourceName){
        mTextResourceID = textResourceID;
        mImageResourceName = imageResourceName;
    }

    public NData(CharSequence textString){
        mTextString = textString;
    }

    public NData(Object customData ) { mCustomData = customData; }

    public NData(Object customData,NImageData[] imagesData) {
        mCustomData = customData;
        mImagesData = imagesData;
    }

    public NData(String textString,NImageData[] imagesData) {
        mTextString = textString;
        mImagesData = imagesData;
    }

    public Object getCustomData() {
        return mCustomData;
    }

    public int getImageResourceID() {
        return mImageResourceID;
    }

    public NData setImageResourceID(int mImageResourceID) {
        this.mImageResourceID = mImageResourceID;
        return this;
    }

    public int getTextResourceID() {
        return mTextResourceID;
    }

    public NData setTextResourceID(int mTextResourceID) {
        this.mTextResourceID = mTextResourceID;
        return this;
    }

    public CharSequence getTextString() {
        return mTextString;
    }

    public NData setTextString(String mTextString) {
        this.mTextString = mTextString;
        return this;
    }

    public String getImageResourceName() {
        return mImageResourceName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public NImageData[] getImagesData() {
        return mImagesData;
    }

    /**
     * Returns the first entry whose type matches, for example IMAGE_TYPE_SELECTED (1). It returns
     * null when no array was given or when no entry has that type.
     */
    public NImageData getImageDataByType(int imageType){
        NImageData dataRequested = null;

        if( mImagesData != null ){
            for(NImageData data : mImagesData){
                if( data.getImageType() == imageType ){
                    dataRequested = data;
                    break;
                }
            }
        }

        return dataRequested;

    }

    /**
     * The custom data, the image array and the selected flag are left out of this text.
     */
    @Override
    public String toString() {
        return "NData [mImageResourceID="
                + mImageResourceID
                + ", mTextResourceID="
                + mTextResourceID
                + ", mTextString=" + mTextString + ", mImageResourceName="
                + mImageResourceName
                + "]";
    }

}
