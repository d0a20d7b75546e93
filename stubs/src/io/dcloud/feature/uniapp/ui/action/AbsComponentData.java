// Stands in for the uni-app SDK: the data a component is created from.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
