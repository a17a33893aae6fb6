// Stand-in for Iris' public API: tells whether a shader pack is in use.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return Iris.isShaderPackInUse();
    }
}
