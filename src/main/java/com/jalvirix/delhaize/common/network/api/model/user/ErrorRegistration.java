/*
 * Holds an error read from JSON, with a class name and a message, each readable and replaceable.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorRegistration {

    /**
     * class is a Java keyword, so the JSON key "class" is bound to the field classVar.
     */
    @JsonProperty("class")
    private String classVar;

    @JsonProperty("message")
    private String message;


    public String getClassVar() {
        return classVar;
    }

    public void setClassVar(String classVar) {
        this.classVar = classVar;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
