package connection.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark method to use cache
 * Annotation is checked by the cache strategies
 *
 * @see connection.cache.strategy.OfflineCache
 * @see connection.cache.strategy.StandartCache
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
}
