/*
 * Holds an order status as the JSON fields "code" and "codeLowerCase". The two are stored
 * independently, so nothing here ensures codeLowerCase is code in lower case. OrderDetail uses
 * this type for its status.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OrderStatus {

    @JsonProperty("code")
    private String code;

    @JsonProperty("codeLowerCase")
    private String codeLowerCase;

    public String getCode() {
        return code;
    }

    public String getCodeLowerCase() {
        return codeLowerCase;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeLowerCase(String codeLowerCase) {
        this.codeLowerCase = codeLowerCase;
    }
}
