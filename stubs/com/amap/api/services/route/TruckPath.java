// This project's own stand-in for the AMap route service's TruckPath (the remote route service can't
// be had here). Written from this project's callers: a route as an ordered list of steps.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class TruckPath {

    private final List<TruckStep> steps;

    public TruckPath(List<TruckStep> steps) {
        this.steps = steps == null ? new ArrayList<TruckStep>() : steps;
    }

    public List<TruckStep> getSteps() {
        return steps;
    }
}
