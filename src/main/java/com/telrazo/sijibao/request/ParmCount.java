/*
 * Builds a signed request with user, app code and device id, leaving page and limit unset; its
 * constructor takes the key first, unlike Parm.
 */
package com.telrazo.sijibao.request;

import com.telrazo.sijibao.bean.Body;
import com.telrazo.sijibao.bean.Header;

public class ParmCount extends BaseParm {
    public Body body;

    public ParmCount(String key, String uid, String app_code, String deviceId) {
        header = new Header();
        header.trans_seq = createTransSeq();
        header.device_id = deviceId;
        body = new Body();
        body.uid = uid;
        body.app_code = app_code;

        createMac(key, body);
    }
}
