package butterknife;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.CLASS;

/**
 * Stand-in for the ButterKnife 7 field annotation {@code @Bind(R.id.x)}: marks a field bound to
 * the view with that id. The binding itself is done by the tree's generated $$ViewBinder classes.
 */
@Retention(CLASS)
@Target(FIELD)
public @interface Bind {
    int[] value();
}
