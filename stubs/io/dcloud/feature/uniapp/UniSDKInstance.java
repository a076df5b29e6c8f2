// Stand-in for the uni-app (DCloud) runtime, a host program no registry serves: the page
// instance that a module is attached to. Only the member the module calls is here.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The Activity that shows the page. */
    public Context getContext() {
        return context;
    }
}
