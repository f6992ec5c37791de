// This project's own stand-in for the AMap route service's traffic-segment type (the remote route
// service can't be had here). Callers only name the type, so it has no members.
package com.amap.api.services.route;

public class TMC {

    public TMC() {
    }
}
