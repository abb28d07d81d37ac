/*
 * Stand-in for the forward androids library's InjectionLayoutInflater: a LayoutInflater whose
 * inflate(resource, root, injectors...) hands every view it creates, with the view's XML
 * attributes, to the given injectors. getViewOnClickListenerInjector gives the injector the app
 * uses: it sets one click listener on each view that declares android:onClick or is clickable
 * (android:clickable="true", buttons and the like).
 * Views are created through the context's own inflater factory first (so AppCompat widgets are
 * used where the activity's inflater would use them), otherwise from their class name.
 */
package cn.forward.androids.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InjectionLayoutInflater extends LayoutInflater {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    /** Told about each view the inflater creates, with its XML attributes. */
    public interface ViewAttrInjector {
        void inject(View view, AttributeSet attrs);
    }

    private final LayoutInflater base;
    private ViewAttrInjector[] injectors;

    private InjectionLayoutInflater(LayoutInflater base, Context context) {
        super(context);
        this.base = base;
        setFactory2(new InjectingFactory());
    }

    public static InjectionLayoutInflater from(Context context) {
        return new InjectionLayoutInflater(LayoutInflater.from(context), context);
    }

    public static ViewAttrInjector getViewOnClickListenerInjector(final View.OnClickListener listener) {
        return new ViewAttrInjector() {
            @Override
            public void inject(View view, AttributeSet attrs) {
                boolean declared = attrs != null && attrs.getAttributeValue(ANDROID_NS, "onClick") != null;
                if (declared || view.isClickable()) {
                    view.setOnClickListener(listener);
                }
            }
        };
    }

    /** Inflates resource like inflate(resource, root), passing each created view to injectors. */
    public View inflate(int resource, ViewGroup root, ViewAttrInjector... injectors) {
        ViewAttrInjector[] previous = this.injectors;
        this.injectors = injectors;
        try {
            return inflate(resource, root);
        } finally {
            this.injectors = previous;
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new InjectionLayoutInflater(base.cloneInContext(newContext), newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }

    private View createFromName(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        Factory2 factory2 = base.getFactory2();
        if (factory2 != null) {
            view = factory2.onCreateView(parent, name, context, attrs);
        } else if (base.getFactory() != null) {
            view = base.getFactory().onCreateView(name, context, attrs);
        }
        if (view != null) {
            return view;
        }
        try {
            if (name.indexOf('.') == -1) {
                return onCreateView(name, attrs);
            }
            return createView(name, null, attrs);
        } catch (ClassNotFoundException e) {
            InflateException ie = new InflateException("Class not found " + name);
            ie.initCause(e);
            throw ie;
        }
    }

    private final class InjectingFactory implements Factory2 {
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = createFromName(parent, name, context, attrs);
            ViewAttrInjector[] current = injectors;
            if (view != null && current != null) {
                for (ViewAttrInjector injector : current) {
                    if (injector != null) {
                        injector.inject(view, attrs);
                    }
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
