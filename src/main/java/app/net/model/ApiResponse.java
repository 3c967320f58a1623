/*
 * Generic reply envelope holding the payload, a message with its numeric code, and a signature.
 * SignatureCallback compares the signature with Crypto.signRequest over the other fields, as
 * ApiHelperTest shows, and rejects a reply with no body.
 */
package app.net.model;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {
    private T data;
    private String message;
    private int messageCode;
    private String signature;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
