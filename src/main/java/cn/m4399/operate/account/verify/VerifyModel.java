package cn.m4399.operate.account.verify;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A verification the server asks for before it logs the user in: its prompt (the answer's message).
 */
public class VerifyModel implements Serializable {
    String message;

    /**
     * Only the message is kept; content is not read.
     */
    public void parse(JSONObject content, String message) {
        this.message = message;
    }
}
