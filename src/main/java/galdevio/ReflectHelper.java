package galdevio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method of an object by name through reflection. A method that the class lacks is
 * reported as an IllegalAccessException.
 */
public class ReflectHelper {
    private final Class<?> mClass;
    private final Object mTarget;

    public ReflectHelper(Class<?> clazz, Object target) {
        mClass = clazz;
        mTarget = target;
    }

    public Object invoke(String name, Class<?>[] paramTypes, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included, and paramTypes must
            // match exactly, so a boxed type does not match a primitive parameter.
            method = mClass.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalAccessException(mClass.getName() + " has no method " + name);
        }
        // An exception thrown by the called method arrives wrapped in an
        // InvocationTargetException.
        return method.invoke(mTarget, args);
    }
}
