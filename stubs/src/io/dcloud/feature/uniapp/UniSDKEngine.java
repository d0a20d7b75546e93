// Stands in for the uni-app SDK: the registry of component tags and module names.
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.Map;

public class UniSDKEngine {
    private static final Map<String, Class<? extends UniVContainer>> COMPONENTS = new HashMap<>();
    private static final Map<String, Class<? extends UniModule>> MODULES = new HashMap<>();

    public static void registerUniVContainer(String type, Class<? extends UniVContainer> clazz) throws WXException {
        COMPONENTS.put(type, clazz);
    }

    public static void registerModule(String name, Class<? extends UniModule> clazz) throws WXException {
        MODULES.put(name, clazz);
    }

    public static Class<? extends UniVContainer> getComponentClass(String type) {
        return COMPONENTS.get(type);
    }

    public static Class<? extends UniModule> getModuleClass(String name) {
        return MODULES.get(name);
    }
}
