/*
 * Packs payment card fields into the Adyen client-side encryption Card object and serializes it
 * with a public key into an encrypted string. Both overloads log and return null when encryption
 * throws, so callers must handle a null result.
 */
package com.jalvirix.delhaize.common.utils;

import adyen.com.adyencse.encrypter.exception.EncrypterException;
import adyen.com.adyencse.pojo.Card;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Date;

public final class CardEncryptionUtils {

    private static final String TAG = "CardEncryptionUtils";

    private CardEncryptionUtils() {

    }

    /**
     * Encrypts only the CVC and generation time, with no card number, holder or expiry.
     */
    @Nullable
    public static String encryptCard(@NonNull String cvc, @NonNull Date generationTime, @NonNull String publicKey) {
        Card cardToBeEncrypted = new Card();
        cardToBeEncrypted.setCvc(cvc);
        cardToBeEncrypted.setGenerationTime(generationTime);
        String adyenEncryptedCard = null;
        try {
            adyenEncryptedCard = cardToBeEncrypted.serialize(publicKey);
        } catch (EncrypterException e) {
            Log.e(TAG, "Error encrypting card", e);
        }
        return adyenEncryptedCard;
    }

    @Nullable
    public static String encryptCard(@Nullable String cvc, @NonNull String cardNumber, @NonNull String holderName,
                                     @NonNull String month, @NonNull String year, @NonNull Date generationTime, @NonNull String publicKey) {
        Card cardToBeEncrypted = new Card();

        // The CVC is set only when given; holder, generation time, expiry and number are always
        // set.
        if (cvc != null) {
            cardToBeEncrypted.setCvc(cvc);
        }
        cardToBeEncrypted.setCardHolderName(holderName);
        cardToBeEncrypted.setGenerationTime(generationTime);
        cardToBeEncrypted.setExpiryMonth(month);
        cardToBeEncrypted.setExpiryYear(year);
        cardToBeEncrypted.setNumber(cardNumber);

        String adyenEncryptedCard = null;
        try {
            adyenEncryptedCard = cardToBeEncrypted.serialize(publicKey);
        } catch (EncrypterException e) {
            Log.e(TAG, "Error encrypting card", e);
        }
        return adyenEncryptedCard;
    }



}
