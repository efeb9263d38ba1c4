/*
 * The real Android application class: a TinkerApplication with all patch types on, delegating to
 * Application and loading through TinkerLoader.
 */
package cn.briletia.martin;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {
    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "cn.briletia.martin.Application",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
