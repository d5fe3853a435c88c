/*
 * Carries a contact form to be sent as JSON. Values come only through the eleven-argument
 * constructor, and there are no getters. Jackson therefore serializes the annotated private fields
 * directly, each under its annotated key.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ContactUsForm {

    @JsonProperty("titleCode")
    private String titleCode;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("email")
    private String email;

    @JsonProperty("telephone")
    private String telephone;

    @JsonProperty("subject")
    private String subject;

    @JsonProperty("plusCardNumber")
    private String plusCardNumber;

    @JsonProperty("message")
    private String message;

    @JsonProperty("telephoneCode")
    private String telephoneCode;

    @JsonProperty("storeName")
    private String storeName;

    @JsonProperty("orderCode")
    private String orderCode;

    /**
     * All eleven parameters are Strings, so a misordered call still compiles. For example,
     * telephone is the fifth argument and telephoneCode the ninth.
     */
    public ContactUsForm(String titleCode, String firstName, String lastName,
                         String email, String telephone, String subject,
                         String plusCardNumber, String message, String telephoneCode,
                         String storeName, String orderCode) {
        this.titleCode = titleCode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.telephone = telephone;
        this.subject = subject;
        this.plusCardNumber = plusCardNumber;
        this.message = message;
        this.telephoneCode = telephoneCode;
        this.storeName = storeName;
        this.orderCode = orderCode;
    }
}
