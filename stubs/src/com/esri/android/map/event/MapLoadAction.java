// Stand-in of the ArcGIS Android runtime class: a listener's answer to a load error, with the
// parameter (e.g. new credentials) to continue with.
package com.esri.android.map.event;

public class MapLoadAction<T> {

    public enum Action {
        CONTINUE_OPEN_WITH_THE_PARAMETER, CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER
    }

    private final Action action;
    private final T parameter;

    public MapLoadAction(Action action, T parameter) {
        this.action = action;
        this.parameter = parameter;
    }

    public Action getAction() {
        return action;
    }

    public T getParameter() {
        return parameter;
    }
}
