// Stands in for the uni-app SDK: a component's parent container.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
