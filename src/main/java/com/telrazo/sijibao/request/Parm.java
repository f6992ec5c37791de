/*
 * Builds a signed request for page 1 with limit 100 for a user and app; createMac runs last so the
 * signature covers every value set above.
 */
package com.telrazo.sijibao.request;

import com.telrazo.sijibao.bean.Body;
import com.telrazo.sijibao.bean.Header;

public class Parm extends BaseParm {
    public Body body;

    public Parm(String uid, String key, String deviceId, String app_code) {
        header = new Header();
        header.trans_seq = createTransSeq();
        body = new Body();
        body.uid = uid;
        body.app_code = app_code;
        header.device_id = deviceId;
        body.page = 1;
        body.limit = 100;

        createMac(key, body);
    }

}
