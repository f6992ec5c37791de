/*
 * Request body whose getparmMap gives uid and mid as string entries and leaves out whichever is
 * null, so a fresh body gives an empty map.
 */
package com.telrazo.sijibao.bean;

import com.telrazo.sijibao.request.BaseParm;

import java.util.HashMap;

/**
 * Body of the request that marks a message read.
 */
public class ReadBody implements BaseParm.BodyParm {
    public String uid;
    public String mid;

    @Override
    public HashMap<String, String> getparmMap() {
        HashMap<String, String> map = new HashMap<>();
        if (uid != null) map.put("uid", uid);
        if (mid != null) map.put("mid", mid);
        return map;
    }
}
