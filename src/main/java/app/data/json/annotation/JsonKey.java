/*
 * Gives a field the name it has in JSON; runtime retention lets the annotation be read through
 * reflection while the app runs.
 */
package app.data.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON 字段名：BaseApi 的 Gson 以它代替 Java 字段名，序列化与解析都用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value();
}
