// This project's own stand-in for the AMap route service's truck route result (the remote route
// service can't be had here). The class name is spelled as the callers spell it.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class TruckRouteRestult {

    private final List<TruckPath> paths;

    public TruckRouteRestult(List<TruckPath> paths) {
        this.paths = paths == null ? new ArrayList<TruckPath>() : paths;
    }

    public List<TruckPath> getPaths() {
        return paths;
    }
}
