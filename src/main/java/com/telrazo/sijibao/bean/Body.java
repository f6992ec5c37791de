/*
 * Request body whose getparmMap turns each set field into a string entry keyed by the field's name
 * and leaves null fields out, e.g. page 2 with limit unset gives page=2 and no limit entry.
 */
package com.telrazo.sijibao.bean;

import com.telrazo.sijibao.request.BaseParm;

import java.util.HashMap;

/**
 * Body of the message list and count requests.
 */
public class Body implements BaseParm.BodyParm {
    public String uid;
    public String app_code;
    public Integer page;
    public Integer limit;

    @Override
    public HashMap<String, String> getparmMap() {
        HashMap<String, String> map = new HashMap<>();
        if (uid != null) map.put("uid", uid);
        if (app_code != null) map.put("app_code", app_code);
        if (page != null) map.put("page", page.toString());
        if (limit != null) map.put("limit", limit.toString());
        return map;
    }
}
