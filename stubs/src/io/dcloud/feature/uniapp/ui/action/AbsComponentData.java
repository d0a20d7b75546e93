// Stands in for the uni-app SDK: the data a component is created from (none used here).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
