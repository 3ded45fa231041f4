package com.volcengine.cloudcore.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the session's services. They are created once, by onCreateServices when the container is
 * made, looked up by their exact class, initialised for each session and released after it.
 */
public abstract class ServiceContainer {

    /**
     * Insertion order is kept, so init and release visit services in the order they were added.
     */
    private final Map<Class<?>, AbsService> mServices = new LinkedHashMap<>();

    public ServiceContainer() {
        // Runs before a subclass's own field initialisers, so onCreateServices must not rely on
        // them.
        onCreateServices();
    }

    public abstract void onCreateServices();

    /**
     * Registers a service under its class. A second service of a class already held is not
     * added, so each class has one instance.
     */
    public void addService(AbsService service) {
        if (service == null || mServices.containsKey(service.getClass())) {
            return;
        }
        mServices.put(service.getClass(), service);
    }

    /**
     * The service registered under exactly this class, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T requireService(Class<T> clazz) {
        // A superclass or interface of the registered class finds nothing.
        return (T) mServices.get(clazz);
    }

    public void init(CloudContext context) {
        for (AbsService service : mServices.values()) {
            service.init(context);
        }
    }

    public void release() {
        for (AbsService service : mServices.values()) {
            service.release();
        }
    }
}
