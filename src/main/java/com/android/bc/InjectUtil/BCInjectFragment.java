/*
 * Turns annotations into setup work. onCreateView inflates the layout named on the runtime class.
 * Then onViewCreated walks from that class up toward BCInjectFragment, putting views into
 * annotated fields and attaching listeners that route every event through invoke. Binding needs
 * the view from onCreateView, so it waits for onViewCreated.
 */
package com.android.bc.InjectUtil;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.component.BCFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A screen that declares its layout and views with annotations instead of lookups: the view is
 * inflated from the class's @ContentView layout, @FindView fields get their views, and
 * @OnClick/@OnLongClick methods (taking the View) are bound to their views' events. Fields and
 * methods of every class between the screen and this one are bound, private ones included.
 */
public class BCInjectFragment extends BCFragment {
    private static final String TAG = "BCInjectFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an annotation declared on the runtime class itself is found, because ContentView is
        // not marked @Inherited; one placed on an intermediate superclass is ignored.
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        if (contentView == null) {
            Log.e(TAG, "(onCreateView) --- no @ContentView on " + getClass().getName());
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the view to the container;
        // passing the container still gives the root its layout params.
        return inflater.inflate(contentView.value(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDeclaredFields and getDeclaredMethods return only one class's own members, hence the
        // walk; it stops before BCInjectFragment, so neither this class nor BCFragment is scanned.
        for (Class<?> cls = getClass(); cls != BCInjectFragment.class; cls = cls.getSuperclass()) {
            bindFields(cls, view);
            bindMethods(cls, view);
        }
    }

    private void bindFields(Class<?> cls, View root) {
        for (Field field : cls.getDeclaredFields()) {
            FindView findView = field.getAnnotation(FindView.class);
            if (findView == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // An id absent from the layout makes findViewById return null, so the field is set
                // to null without any error.
                field.set(this, root.findViewById(findView.value()));
            } catch (IllegalAccessException e) {
                Log.e(TAG, "(bindFields) --- " + field.getName() + ": " + e);
            }
        }
    }

    private void bindMethods(Class<?> cls, View root) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
            if (onClick == null && onLongClick == null) {
                continue;
            }
            method.setAccessible(true);
            // A method may carry both annotations, even for different ids; each listener is set on
            // its own, and an id missing from the layout leaves that event unbound.
            View clickView = onClick == null ? null : root.findViewById(onClick.value());
            if (clickView != null) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoke(method, v);
                    }
                });
            }
            View longClickView = onLongClick == null ? null : root.findViewById(onLongClick.value());
            if (longClickView != null) {
                longClickView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        invoke(method, v);
                        // Returning true consumes the long press, so no click fires after it.
                        return true;
                    }
                });
            }
        }
    }

    private void invoke(Method method, View v) {
        try {
            // The handler must take one View parameter; any failure, including an exception thrown
            // inside the handler, is rethrown unchecked with the method's name.
            method.invoke(this, v);
        } catch (Exception e) {
            throw new RuntimeException("(invoke) --- " + method.getName(), e);
        }
    }
}
