/*
 * Builds a signed request naming one mid for a user using ReadBody; the MAC is computed after all
 * fields are filled so it covers them.
 */
package com.telrazo.sijibao.request;

import com.telrazo.sijibao.bean.Header;
import com.telrazo.sijibao.bean.ReadBody;

public class ParmRead extends BaseParm {
    public ReadBody body;


    public ParmRead(String uid, String key, String deviceId, String p_mid) {
        header = new Header();
        header.trans_seq = createTransSeq();
        body = new ReadBody();
        body.uid = uid;
        header.device_id = deviceId;
        body.mid = p_mid;

        createMac(key, body);
    }
}
