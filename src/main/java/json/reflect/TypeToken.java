package json.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type at runtime; equality compares the canonical types, and the hash is
 * computed once because the type is fixed after construction.
 */
public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    final int cachedHash;

    protected TypeToken() {
        this.type = getSuperclassTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    // reads T from the generic superclass of the anonymous subclass
    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw superclass means the subclass was created without a type argument, so there is
        // nothing to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final boolean equals(Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
    }

    public final int hashCode() {
        return this.cachedHash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    public static TypeToken<?> of(Type type) {
        return new TypeToken(type);
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken(type);
    }

    /**
     * Rejects null, then canonicalizes so that tokens built here compare equal to ones built by
     * subclassing.
     */
    TypeToken(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public final Type getType() {
        return this.type;
    }
}
