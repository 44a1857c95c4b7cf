// Stand-in for NetEase NIM SDK (not served): the SDK's services, one instance of each.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> service) {
        try {
            if (!services.containsKey(service)) services.put(service, service.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return service.cast(services.get(service));
    }
}
