/*
 * Response bean holding a list of string keys, kept as the given reference and null until set.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class KeysResponseBean extends ResponseBean {

    private List<String> keys;

    public KeysResponseBean() {
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }
}
