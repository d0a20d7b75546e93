// Stands in for the uni-app SDK: a component's parent container (none used here).
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
