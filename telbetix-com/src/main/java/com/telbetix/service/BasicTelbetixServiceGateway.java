/*
 * Routes a FUN request to a CDI service bean and runs the matching method by reflection.
 * findService picks the bean by the FUN's service name, falling back to a default-qualified bean;
 * findAndExecFunction picks a declared method by return type, parameter type and Function
 * annotation, invokes it and fires a GatewayFunRequest event with start and end times. The get
 * overloads wrap reflection exceptions in RuntimeException and can memoize results in the shared
 * cache.
 */
package com.telbetix.service;

import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;

@ApplicationScoped
public class BasicTelbetixServiceGateway implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all callers of this application-scoped bean; nothing here removes entries, and a
     * null result is stored and returned like any other.
     */
    private final Map<Call<?>, Object> cache = Collections.synchronizedMap(new HashMap<>());

    @Inject
    private Event<GatewayFunRequest> gatewayFunRequest;

    /**
     * On a cache miss the service is invoked once and its result stored; later requests with an
     * equal Call return that object without invoking the service or firing an event.
     */
    public <T extends TelbetixDataStructure> T get(Class<T> clazz, FUN fun, boolean memoize) {
        if (memoize) {
            Call<T> call = new Call<>(clazz, fun);
            if (!cache.containsKey(call)) {
                cache.put(call, get(clazz, fun));
            }

            return (T) cache.get(call);
        } else {
            return get(clazz, fun);
        }
    }

    public <T extends TelbetixDataStructure> T get(Class<T> clazz, String fun) {
        return get(clazz, new FUNParser().parse(fun));
    }

    /**
     * Service-not-found and function-not-found errors are already RuntimeException and pass
     * through unwrapped; exceptions thrown by the service method arrive here as
     * InvocationTargetException.
     */
    public <T extends TelbetixDataStructure> T get(Class<T> clazz, FUN fun) {
        try {
            return invoke(clazz, fun);
        } catch (InvocationTargetException
                | IllegalAccessException
                | IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * When no bean carries this name's qualifier, the default-qualified bean is used and flagged
     * as default; if neither exists a RuntimeException is thrown.
     */
    public TelbetixService findService(String name) {
        Instance<Object> instance = CDI.current().select(new ServiceAnnotationLiteral(name));

        boolean isDefaultService = instance.isUnsatisfied();

        Object service = null;
        if (isDefaultService)
            service = getDefaultService();
        else service = instance.get();

        if (service == null) {
            throw new RuntimeException("Service " + name + " not found");
        }
        return new TelbetixService(service, isDefaultService);
    }

    public Object getDefaultService() {
        Instance<Object> instance = CDI.current().select(new ServiceAnnotationLiteral());
        if (!instance.isUnsatisfied()) {
            return instance.get();
        }

        return null;
    }

    public <T extends TelbetixDataStructure> T invoke(Class<T> clazz, String fun)
            throws InvocationTargetException,
            IllegalAccessException,
            IllegalArgumentException {
        return invoke(clazz, new FUNParser().parse(fun));
    }

    public <T extends TelbetixDataStructure> T invoke(Class<T> clazz, FUN f)
            throws InvocationTargetException,
            IllegalAccessException,
            IllegalArgumentException {
        String service = f.getService();
        String function = f.getFunction();

        TelbetixService telbetixService = findService(service);

        return findAndExecFunction(clazz, f, function, telbetixService);

    }

    /**
     * Makes two passes over the methods declared directly on the bean's class: FUN-taking methods
     * first, then String-taking ones given fun.toString(), so a FUN match always wins.
     * getDeclaredMethods has no fixed order, so among several matches in one pass the one invoked
     * is not fixed. No event is fired if the method throws.
     */
    public <T extends TelbetixDataStructure> T findAndExecFunction(Class<T> clazz, FUN fun, String function,
                                                               TelbetixService service)
            throws IllegalAccessException, InvocationTargetException {

        Object telbetixService = service.getService();

        Method[] methods = telbetixService.getClass().getDeclaredMethods();

        for (Method m : methods) {
            if (isValid(clazz, m, function, service, FUN.class)) {
                Instant start = Instant.now();
                @SuppressWarnings("unchecked")
                T ris = (T) m.invoke(telbetixService, fun);
                GatewayFunRequest req = new GatewayFunRequest(fun.toString(), start, Instant.now(), service.isDefault(), ris);
                getGatewayFunRequest().fire(req);
                return ris;
            }
        }

        for (Method m : methods) {
            if (isValid(clazz, m, function, service, String.class)) {
                Instant start = Instant.now();
                @SuppressWarnings("unchecked")
                T ris = (T) m.invoke(telbetixService, fun.toString());
                GatewayFunRequest req = new GatewayFunRequest(fun.toString(), start, Instant.now(), service.isDefault(), ris);
                getGatewayFunRequest().fire(req);
                return ris;
            }
        }
        throw new RuntimeException("Function not found for fun: " + fun);
    }

    /**
     * Return true if the method {@code m} can return the type {@code clazz},
     * takes a {@code typeOfFun} as its only parameter, and either is annotated
     * with the requested function or {@code service} is the default service.
     *
     * @param <T>        the type of the ret value
     * @param clazz      the type of the ret value
     * @param m          the method to test
     * @param function   the name of the function to be searched for
     * @param service    the telbetix service to be used
     * @param typeOfFun  the type of the fun parameter (FUN or String)
     * @return true if the method can execute the function
     */
    private <T> boolean isValid(Class<T> clazz, Method m, String function, TelbetixService service, Class<?> typeOfFun) {
        Class<?>[] params = m.getParameterTypes();
        Class<?> returnType = m.getReturnType();
        Function annotation = m.getAnnotation(Function.class);

        // Example: clazz TelbetixTreeNode and function " load " match a method
        // TelbetixDataStructure load(Object f) annotated "LOAD": the return type is a supertype of
        // clazz, Object accepts FUN, and names compare trimmed and case-insensitively. If the
        // service bean's class is a supertype of the default bean's class, the annotation is not
        // checked.
        if (clazz != null
                && returnType.isAssignableFrom(clazz)
                && params.length == 1 && params[0].isAssignableFrom(typeOfFun)
                && ((null != annotation
                && annotation.value().trim().equalsIgnoreCase(function.trim()))
                || (getDefaultService() != null && service.getService()
                .getClass()
                .isAssignableFrom(getDefaultService().getClass())))) {
            return true;
        }
        return false;
    }

    public <T extends TelbetixDataStructure> T findAndExecFunction(Class<T> clazz, String fun, String function,
                                                                TelbetixService service)
            throws IllegalAccessException, InvocationTargetException {
        // The function argument, not the function named in the text, selects the method.
        return findAndExecFunction(clazz, new FUNParser().parse(fun), function, service);
    }

    /**
     * Runs the node's own FUN and folds the result in place: columns are merged with the result
     * winning on equal keys, the other listed properties are replaced, and the result's children
     * are appended. Never memoized, so each call reaches the service.
     */
    public void complete(TelbetixTreeNode telbetixTreeNode) {
        try {
            TelbetixTreeNode tn = invoke(TelbetixTreeNode.class, telbetixTreeNode.getFun());

            telbetixTreeNode.setService(tn.getService());
            telbetixTreeNode.getColumnsMap().putAll(tn.getColumnsMap());
            telbetixTreeNode.setAllowsChildren(tn.getAllowsChildren());
            telbetixTreeNode.setMessages(tn.getMessages());
            telbetixTreeNode.setSetup(tn.getSetup());
            telbetixTreeNode.setDebugInfo(tn.getDebugInfo());
            telbetixTreeNode.setActions(tn.getActions());
            telbetixTreeNode.setVariables(tn.getVariables());
            telbetixTreeNode.setUIPopup(tn.getUIPopup());
            for (TelbetixTreeNode n : tn.getChildren()) {
                telbetixTreeNode.add(n);
            }

        } catch (InvocationTargetException
                | IllegalAccessException
                | IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
    }

    Event<GatewayFunRequest> getGatewayFunRequest() {
        return gatewayFunRequest;
    }
    
}
