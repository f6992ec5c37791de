package com.telrazo.sijibao.bean;

import java.util.HashMap;

/**
 * Header of a signed request; getparmMap gives its non-null fields for the signature.
 */
public class Header {
    public String trans_seq;
    public String device_id;
    public String mac;

    public HashMap<String, String> getparmMap() {
        HashMap<String, String> map = new HashMap<>();
        if (trans_seq != null) map.put("trans_seq", trans_seq);
        if (device_id != null) map.put("device_id", device_id);
        if (mac != null) map.put("mac", mac);
        return map;
    }
}
