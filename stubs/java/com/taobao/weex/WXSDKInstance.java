// Stand-in for the Weex renderer (not served by Maven Central): a plain stand-in that renders nothing; only the members this app calls.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * One page to render. This stand-in runs no script: each render hands its listener an empty view
 * and reports the render done, later on the main looper as a renderer would.
 */
public class WXSDKInstance {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        render();
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        render();
    }

    private void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (renderListener != null) {
                    renderListener.onViewCreated(WXSDKInstance.this, new FrameLayout(context));
                    renderListener.onRenderSuccess(WXSDKInstance.this, 0, 0);
                }
            }
        });
    }

    /**
     * What a page's script does with weex.requireModule(moduleName)[methodName](args...): calls the
     * registered module's @JSMethod of that name and arity, on a module bound to this page.
     */
    public Object callModule(String moduleName, String methodName, Object... args) throws Exception {
        Class<? extends WXModule> moduleClass = WXSDKEngine.getModule(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("module not registered: " + moduleName);
        }
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                WXModule module = moduleClass.newInstance();
                module.mWXSDKInstance = this;
                return method.invoke(module, args);
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " in module " + moduleName);
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    /** Drops renders not yet reported. */
    public void onActivityDestroy() {
        handler.removeCallbacksAndMessages(null);
        renderListener = null;
    }
}
