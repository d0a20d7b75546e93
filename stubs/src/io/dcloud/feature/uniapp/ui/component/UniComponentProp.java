// Stands in for the uni-app SDK: marks the setter of a component prop.
package io.dcloud.feature.uniapp.ui.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UniComponentProp {
    String name();
}
