/*
 * Binds annotated fields and methods of a host object to an Android view tree by reflection, and
 * undoes those bindings. Each bind or unbind call walks the host's class and its superclasses,
 * stopping at Object or at framework activity and fragment bases. It collects the instance fields
 * or methods that carry a given annotation and resolves view or layout ids from numeric values or
 * resource names. It then injects views, creates and attaches controllers, installs click
 * listeners, or fills fields from a shared object registry. A failure on one member is logged or
 * swallowed so the rest still bind, and each bind call has an unbind counterpart that reverses it.
 */
package com.talrizo.core.app.annotation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.util.ViewUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static; the only state is the object registry below, and the androidx Keep
 * annotation here and on the members protects these reflective entry points from code shrinking.
 */
@Keep
public class AnnotationUtil {
    /**
     * Registry read and written by bindObj, keyed by a string; being a ConcurrentHashMap it
     * rejects null keys and values with a NullPointerException, and no method here ever removes an
     * entry.
     */
    private static final Map<String, Object> objs = new ConcurrentHashMap<String, Object>();

    /**
     * Registers under the runtime class name, which bindObj's default key matches only when a
     * field's declared type is that exact class; a field typed as an interface or superclass looks
     * under a different key.
     */
    public static final void addObj(Object obj) {
        addObj(obj.getClass().getName(), obj);
    }

    /**
     * Replaces any entry already stored under the same key.
     */
    public static final void addObj(String key, Object obj) {
        objs.put(key, obj);
    }

    /**
     * Convenience form that takes the view and argument bundle from the host itself.
     */
    @Keep
    public static final List<Controller> bindController(ControllerHost host) {
        return bindController(host, host.getView(), host.getBundle());
    }

    /**
     * Returns one entry per annotated Controller field that bound without an exception, in the
     * subclass-first order from getFields; a failing field is logged and left out, though a
     * controller created before the failure stays in the field.
     */
    @Keep
    public static final List<Controller> bindController(Object target, View rootView, Bundle args) {
        List<Controller> controllers = new ArrayList<Controller>();
        List<Field> fields = getFields(target, BindController.class);
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Fields that carry the annotation but are not typed as a Controller are skipped
                // silently.
                if (!Controller.class.isAssignableFrom(field.getType())) continue;
                Object controller = field.get(target);
                // An existing instance is reused, so a host may build its controller itself;
                // otherwise the field type needs a no-argument constructor, which may be private.
                if (controller == null) {
                    Constructor constructor = field.getType().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    controller = constructor.newInstance();
                    field.set(target, controller);
                }
                BindController bindController = field.getAnnotation(BindController.class);
                List<Integer> viewIds = getBindViewId(rootView.getContext(), bindController);
                // When no id resolves, bindView is never called, yet the controller is still added
                // to the result and so is later released by unbindController.
                if (viewIds.size() > 0) {
                    List<View> views = new ArrayList<View>(viewIds.size());
                    for (Integer id : viewIds) {
                        View view = rootView.findViewById(id);
                        if (view != null) views.add(view);
                    }
                    // Only the first found view acts as container; for example ids {a, b} where
                    // only b exists in the tree give views [b], so b receives the controller's
                    // layout.
                    View controllerView = views.size() > 0 ? views.get(0) : null;
                    if (controllerView instanceof ViewGroup) {
                        // Inflated without attaching and then appended as the last child; a
                        // controller class with neither layout annotation yields null and nothing
                        // is added.
                        View subRootView = inflateRootView(rootView.getContext(), ((Controller) controller), (ViewGroup) controllerView);
                        if (subRootView != null) ((ViewGroup) controllerView).addView(subRootView);
                    }
                    ((Controller) controller).bindView(views, args);
                }
                controllers.add((Controller) controller);
            } catch (Exception e) {
                ViewUtil.printError("bindController", e);
            }
        }
        return controllers;
    }

    /**
     * Reads the current values of annotated fields and keeps those that are Controller instances;
     * null values and other types are skipped and nothing is created.
     */
    public static final List<Controller> getAllControllers(Object target) {
        List<Controller> controllers = new ArrayList<Controller>();
        List<Field> fields = getFields(target, BindController.class);
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object controller = field.get(target);
                if (controller instanceof Controller) {
                    controllers.add((Controller) controller);
                }
            } catch (Exception e) {
                ViewUtil.printError("getAllControllers", e);
            }
        }
        return controllers;
    }

    /**
     * Convenience form that uses the host's own view as the root.
     */
    @Keep
    public static void bindView(ControllerHost host) {
        bindView(host, host.getView());
    }

    /**
     * Gives each annotated field the view found by id and then by tag; when both find a view the
     * tag result is written last and wins. A field whose view is not found keeps its previous
     * value, and any exception, such as a view type that does not fit the field, is swallowed so
     * the other fields still bind.
     */
    @Keep
    public static void bindView(Object target, View rootView) {
        if (target == null || rootView == null) return;

        List<Field> fields = getFields(target, BindView.class);
        for (Field field : fields) {
            try {
                BindView bindView = field.getAnnotation(BindView.class);
                View view;
                // Resolution order is value, then id, then a resource name, with the field's own
                // name as the final fallback.
                int id = getBindViewId(rootView.getContext(), bindView, field.getName());

                if (isIdAvailable(id)) {
                    view = rootView.findViewById(id);
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(target, view);
                    }
                }
                if (bindView.tag() != null && bindView.tag().length() > 0) {
                    String tag = bindView.tag();
                    view = rootView.findViewWithTag(tag);
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(target, view);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Convenience form that uses the host's own view as the root.
     */
    @Keep
    public static void bindClick(ControllerHost host) {
        bindClick(host, host.getView());
    }

    /**
     * Installs a listener on every view that an annotated method names by id or tag. The listener
     * calls the method reflectively on target with the clicked view as its only argument, so the
     * method must take one View-compatible parameter, and any failure inside the listener is
     * swallowed. Each set replaces the view's earlier listener, so when two methods name the same
     * view the later one in getMethods order keeps it; that order puts subclass methods before
     * superclass ones.
     */
    @Keep
    public static void bindClick(final Object target, View rootView) {
        if (target == null || rootView == null) return;

        // Views that were not found arrive as null and are skipped here.
        ViewMethodInvoker<View, Method> clickInvoker = new ViewMethodInvoker<View, Method>() {
            @Override
            void invoke(View view, final Method method) {
                if (view == null || method == null) return;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            method.setAccessible(true);
                            method.invoke(target, view);
                        } catch (Exception ignore) {
                        }
                    }
                });

            }
        };

        ViewMethodInvoker<View, Method> longClickInvoker = new ViewMethodInvoker<View, Method>() {
            @Override
            void invoke(View view, final Method method) {
                if (view == null || method == null) return;
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            method.setAccessible(true);
                            method.invoke(target, view);
                        } catch (Exception ignore) {
                        }
                        // Always reports the long click as consumed, so no plain click follows it.
                        return true;
                    }
                });
            }
        };

        // A method carrying both annotations gets wired through both blocks below.
        List<Method> methods = getMethods(target, BindClick.class, BindLongClick.class);
        for (Method method : methods) {
            try {
                BindClick bindClick = method.getAnnotation(BindClick.class);
                if (bindClick != null) {
                    int[] ids = getBindClickIds(rootView.getContext(), bindClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            View view;
                            if (isIdAvailable(id)) {
                                view = rootView.findViewById(id);
                                clickInvoker.invoke(view, method);
                            }
                        }
                    }
                    // Tags are looked up independently of ids, so a view reachable both ways
                    // simply has the same listener set twice.
                    if (bindClick.tag() != null && bindClick.tag().length > 0) {
                        String[] tags = bindClick.tag();
                        for (String tag : tags) {
                            View view = rootView.findViewWithTag(tag);
                            clickInvoker.invoke(view, method);
                        }
                    }
                }

                BindLongClick bindLongClick = method.getAnnotation(BindLongClick.class);
                if (bindLongClick != null) {
                    int[] ids = getBindLongClickIds(rootView.getContext(), bindLongClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            View view;
                            if (isIdAvailable(id)) {
                                view = rootView.findViewById(id);
                                longClickInvoker.invoke(view, method);
                            }
                        }
                    }
                    if (bindLongClick.tag() != null && bindLongClick.tag().length > 0) {
                        String[] tags = bindLongClick.tag();
                        for (String tag : tags) {
                            View view = rootView.findViewWithTag(tag);
                            longClickInvoker.invoke(view, method);
                        }
                    }
                }

            } catch (Exception ignore) {
                ViewUtil.printError("bindClick", ignore);
            }


        }
    }

    /**
     * Finds the layout declared on clazzHost's class or its nearest annotated superclass and
     * inflates it with parent supplying layout params, without attaching. On one class BindLayout
     * is preferred over ContentView, which supplies only a raw id. Returns null when no class in
     * the supported chain is annotated or the id is NO_ID; unlike the other helpers, any failure
     * here, such as an inflation error, is rethrown wrapped in a RuntimeException.
     */
    @Keep
    public static View inflateRootView(Context context, Object clazzHost, ViewGroup parent) {
        try {
            BindLayout bindLayout = null;
            Class<?> clazz = clazzHost.getClass();
            ContentView contentView = null;
            // The loop stops as soon as either annotation is found, so a class annotated with
            // neither defers to its superclass; the walk stops at the same framework bases as
            // getSupportClass.
            while (bindLayout == null && contentView == null && isClassSupport(clazz)) {
                bindLayout = clazz.getAnnotation(BindLayout.class);
                contentView = clazz.getAnnotation(ContentView.class);
                clazz = clazz.getSuperclass();
            }
            if (bindLayout != null || contentView != null) {
                int rootViewid = bindLayout != null ? getBindLayoutId(context, bindLayout) : contentView.value();
                if (isIdAvailable(rootViewid)) {
                    return LayoutInflater.from(context).inflate(rootViewid, parent, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return null;
    }

    /**
     * Calls release on each current controller, logging a failure and moving on; the fields keep
     * their instances, so a later bindController reuses them.
     */
    @Keep
    public static final void unbindController(Object target) {
        List<Controller> controllers = getAllControllers(target);
        for (Controller controller : controllers) {
            try {
                controller.release();
            } catch (Exception e) {
                ViewUtil.printError("unbindController", e);
            }
        }
    }

    /**
     * Resolves ids and tags exactly as bindClick does and clears the listener on each found view,
     * whatever listener it holds at that moment; views outside the given root are left untouched.
     */
    @Keep
    public static void unbindClick(Object target, View rootView) {
        if (target == null || rootView == null) return;
        List<Method> methods = getMethods(target, BindClick.class, BindLongClick.class);
        for (Method method : methods) {
            try {
                method.setAccessible(true);
                BindClick bindClick = method.getAnnotation(BindClick.class);
                if (bindClick != null) {
                    int[] ids = getBindClickIds(rootView.getContext(), bindClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            View view = null;
                            if (isIdAvailable(id)) {
                                view = rootView.findViewById(id);
                                if (view != null) {
                                    view.setOnClickListener(null);
                                }
                            }
                        }
                    }
                    if (bindClick.tag() != null && bindClick.tag().length > 0) {
                        String[] tags = bindClick.tag();
                        for (String tag : tags) {
                            View view = rootView.findViewWithTag(tag);
                            if (view != null) {
                                view.setOnClickListener(null);
                            }
                        }
                    }
                }

                BindLongClick bindLongClick = method.getAnnotation(BindLongClick.class);
                if (bindLongClick != null) {
                    int[] ids = getBindLongClickIds(rootView.getContext(), bindLongClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            View view = null;
                            if (isIdAvailable(id)) {
                                view = rootView.findViewById(id);
                                if (view != null) {
                                    view.setOnLongClickListener(null);
                                }
                            }
                        }
                    }
                    if (bindLongClick.tag() != null && bindLongClick.tag().length > 0) {
                        String[] tags = bindLongClick.tag();
                        for (String tag : tags) {
                            View view = rootView.findViewWithTag(tag);
                            if (view != null) {
                                view.setOnLongClickListener(null);
                            }
                        }
                    }
                }

            } catch (Exception ignore) {
                ViewUtil.printError("unbindClick", ignore);
            }
        }
    }

    /**
     * Sets every annotated view field to null; a null target yields no fields, so nothing happens.
     */
    @Keep
    public static void unbindView(Object target) {
        List<Field> fields = getFields(target, BindView.class);
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                field.set(target, null);
            } catch (Exception ignore) {
                ViewUtil.printError("unbindView", ignore);
            }
        }
    }

    /**
     * Fills each annotated field according to its BindObj type, using as key the trimmed
     * annotation key or, when that is blank, the field's declared type name. New instances always
     * come from the declared type's no-argument constructor, so an interface or abstract field
     * type fails and is logged unless its mode finds a registered instance.
     */
    @Keep
    public static void bindObj(Object target) {
        List<Field> fields = getFields(target, BindObj.class);
        for (Field field : fields) {
            try {
                field.setAccessible(true);

                Class type = field.getType();
                BindObj obj = (BindObj) field.getAnnotation(BindObj.class);

                String key;
                if (obj.key() != null && obj.key().trim().length() > 0) {
                    key = obj.key().trim();
                } else {
                    key = type.getName();
                }

                // The first use creates and registers an instance; every later field with the same
                // key, on any target, shares it.
                if (obj.type() == BindObj.Type.SingleTon) {
                    Object bo = objs.get(key);
                    if (bo == null) {
                        Constructor<Object> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        bo = constructor.newInstance();
                        objs.put(key, bo);
                    }
                    field.set(target, bo);
                } else if (obj.type() == BindObj.Type.MutliInstance) {
                    Constructor<Object> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object bo = constructor.newInstance();
                    field.set(target, bo);
                } else { // reuse a registered instance, but do not register a newly created one
                    Object bo = objs.get(key);
                    if (bo == null) {
                        Constructor<Object> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        bo = constructor.newInstance();
                    }
                    field.set(target, bo);
                }

            } catch (Exception ignore) {
                ViewUtil.printError("bindObj", ignore);
            }
        }
    }

    /**
     * Clears the annotated fields only; registry entries created by bindObj remain, so a later
     * SingleTon bind gets the same instance back.
     */
    @Keep
    public static void unbindObj(Object target) {
        List<Field> fields = getFields(target, BindObj.class);
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                field.set(target, null);
            } catch (Exception ignore) {
                ViewUtil.printError("unbindObj", ignore);
            }
        }
    }

    /**
     * Only View.NO_ID, which is -1, counts as missing; every other value, including 0, goes on to
     * the view or layout lookup.
     */
    @Keep
    private static boolean isIdAvailable(int id) {
        return id != View.NO_ID;
    }

    /**
     * With names given, merges the value ids and the resolved names into an insertion-ordered set,
     * dropping NO_ID results and duplicates; for example value {a} with name "x" gives [a] if x
     * resolves to a and [a, b] if it resolves to b. Without names the value array is returned
     * unchanged, so NO_ID entries can remain and are filtered by the caller.
     */
    @Keep
    private static int[] getBindClickIds(Context context, BindClick click) {
        String[] names = click.name();

        if (names != null && names.length > 0) {
            Set<Integer> ids = new LinkedHashSet<Integer>();

            if (click.value() != null) {
                for (int id : click.value()) {
                    ids.add(id);
                }
            }

            for (String name : names) {
                int id = getResIdForViewByName(context, name);
                if (isIdAvailable(id)) {
                    ids.add(id);
                }
            }
            return toArray(ids);
        } else {
            return click.value();
        }
    }

    /**
     * Same merge as getBindClickIds, applied to the long-click annotation.
     */
    @Keep
    private static int[] getBindLongClickIds(Context context, BindLongClick longClick) {
        String[] names = longClick.name();

        if (names != null && names.length > 0) {
            Set<Integer> ids = new LinkedHashSet<Integer>();

            if (longClick.value() != null) {
                for (int id : longClick.value()) {
                    ids.add(id);
                }
            }

            for (String name : names) {
                int id = getResIdForViewByName(context, name);
                if (isIdAvailable(id)) {
                    ids.add(id);
                }
            }
            return toArray(ids);
        } else {
            return longClick.value();
        }
    }

    /**
     * Each NO_ID entry of value is replaced by the id of the single name when one is given; other
     * entries pass through unchanged and NO_ID results are dropped. For example value {NO_ID, c}
     * with name "panel" gives [id of panel, c].
     */
    @Keep
    private static List<Integer> getBindViewId(Context context, BindController bindController) {
        List<Integer> ids = new ArrayList<Integer>();

        for (int id : bindController.value()) {
            if (!isIdAvailable(id)) {
                String name = bindController.name();
                if (name != null && name.length() > 0) {
                    id = getResIdForViewByName(context, name);
                }
            }
            if (isIdAvailable(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Tries value, then id, then a name: the annotation's name when it is not blank, otherwise the
     * field name passed in. For a field named titleText with neither id set, the lookup is the id
     * resource titleText in the app's package.
     */
    @Keep
    private static int getBindViewId(Context context, BindView view, String name) {
        int id = view.value();
        if (!isIdAvailable(id)) id = view.id();
        if (!isIdAvailable(id)) {
            // the annotation's name wins over the field name when it is not blank
            String viewName = view.name();
            if (viewName != null && viewName.trim().length() != 0) {
                name = viewName;
            }
            if (name != null && name.length() > 0) {
                id = getResIdForViewByName(context, name);
            }
        }
        return id;
    }

    /**
     * Same order as the view-id lookup, but the name resolves as a layout resource and there is no
     * field-name fallback.
     */
    @Keep
    private static int getBindLayoutId(Context context, BindLayout bindLayout) {
        int id = bindLayout.value();
        if (!isIdAvailable(id)) id = bindLayout.id();
        if (!isIdAvailable(id)) {
            String name = bindLayout.name();
            if (name != null && name.length() > 0) {
                id = getResIdForLayoutByName(context, name);
            }
        }
        return id;
    }

    /**
     * Looks up an id resource by name in the context's own package; an exception is logged and
     * gives NO_ID.
     */
    @Keep
    private static int getResIdForViewByName(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Exception e) {
            ViewUtil.printError("getResIdForViewByName", e);
        }
        return View.NO_ID;
    }

    /**
     * Looks up a layout resource by name the same way, with NO_ID on an exception.
     */
    @Keep
    private static int getResIdForLayoutByName(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } catch (Exception e) {
            ViewUtil.printError("getResIdForLayoutByName", e);
        }
        return View.NO_ID;
    }

    /**
     * Unboxes in iteration order, which for a LinkedHashSet keeps the order of insertion.
     */
    @Keep
    private static int[] toArray(Collection<Integer> c) {
        int[] array = new int[c.size()];
        int i = 0;
        for (int s : c) {
            array[i++] = s;
        }
        return array;
    }

    /**
     * Collects annotated non-static, non-final fields from the host class and its supported
     * superclasses, subclass first. A null host or an empty annotation list gives an empty list,
     * and a field matching several of the given annotations is added once per match.
     */
    @Keep
    private static List<Field> getFields(Object host, Class<? extends Annotation>... annotationClasses) {
        List<Field> fields = new ArrayList<Field>();
        if (annotationClasses == null || annotationClasses.length == 0) return fields;
        try {
            List<Class<?>> classes = getSupportClass(host, false);
            for (Class<?> clazz : classes) {
                Field[] declaredFields = clazz.getDeclaredFields();
                if (declaredFields == null || declaredFields.length == 0) {
                    continue;
                }

                for (Field field : declaredFields) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    if (Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    for (Class<? extends Annotation> ac : annotationClasses) {
                        Annotation annotation = field.getAnnotation(ac);
                        if (annotation != null) {
                            fields.add(field);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ViewUtil.printError("getFields", e);
        }
        return fields;
    }

    /**
     * Works like getFields but for declared methods of any modifier, static ones included; the
     * order within one class follows getDeclaredMethods, which is unspecified.
     */
    @Keep
    private static List<Method> getMethods(Object host, Class<? extends Annotation>... annotationClasses) {
        List<Method> methods = new ArrayList<Method>();
        if (annotationClasses == null || annotationClasses.length == 0) return methods;
        try {
            List<Class<?>> classes = getSupportClass(host, false);
            for (Class<?> clazz : classes) {
                Method[] declaredMethods = clazz.getDeclaredMethods();
                if (declaredMethods == null || declaredMethods.length == 0) {
                    continue;
                }

                for (Method method : declaredMethods) {
                    for (Class<? extends Annotation> ac : annotationClasses) {
                        Annotation annotation = method.getAnnotation(ac);
                        if (annotation != null) {
                            methods.add(method);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ViewUtil.printError("getMethods", e);
        }
        return methods;
    }

    /**
     * Lists the host's class and then its superclasses until isClassSupport fails; gentop2bottom
     * set to true would put base classes first, but every caller here passes false and gets
     * subclass-first order.
     */
    @Keep
    private static List<Class<?>> getSupportClass(Object host, boolean gentop2bottom) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (host != null) {
            Class<?> clazz = host.getClass();
            while (isClassSupport(clazz)) {
                if (gentop2bottom) {
                    classes.add(0, clazz);
                } else {
                    classes.add(clazz);
                }
                clazz = clazz.getSuperclass();
            }
        }
        return classes;
    }

    /**
     * isAssignableFrom is tested from the candidate's side, so a class fails if it is Object or
     * any class that one of the listed framework types extends. The walk therefore stops at the
     * first framework base or its ancestor and never scans members declared there, while an app's
     * own Activity subclass passes.
     */
    @Keep
    private static boolean isClassSupport(Class<?> clazz) {
        return clazz != null &&
                (!clazz.isAssignableFrom(Object.class))
                &&
                (!clazz.isAssignableFrom(AppCompatActivity.class))
                &&
                (!clazz.isAssignableFrom(FragmentActivity.class))
                &&
                (!clazz.isAssignableFrom(Activity.class))
                &&
                (!clazz.isAssignableFrom(Fragment.class));
    }

    /**
     * Two-argument callback that lets bindClick share one lookup loop between click and long-click
     * wiring.
     */
    private static abstract class ViewMethodInvoker<A, B> {
        abstract void invoke(A a, B b);
    }
}
