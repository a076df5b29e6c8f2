// Stand-in for the uni-app (DCloud) runtime, a host program no registry serves: the base class of
// a native module. The runtime sets mUniSDKInstance before it calls any @UniJSMethod.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;
import android.util.Log;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** A result the module does not take ends here; the runtime only notes it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UniModule", "onActivityResult " + requestCode + " " + resultCode + " not handled");
    }
}
