/*
 * Holds one category rule for the LocationMatch contract: an enabled flag, a color, a Location to
 * match and a list of RuleCondition entries. Lombok supplies accessors, equals and hashCode; clone
 * and copy both go through copy3, which gives a copy with its own Location and a cloned condition
 * list.
 */
package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.util.BeanUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.eclipse.jdt.annotation.NonNull;

@Data
public class CategoryConfiguration2 implements LocationMatch {
	private boolean enabled = true;
	private Color color;
	private Location location;
	@NonNull
	private List<RuleCondition> conditions = new ArrayList<>();

	@Override
	public Location getLocation() {
		return location;
	}

	/**
	 * Clones location and conditions so that edits to the copy do not reach the source; location
	 * must be non-null or the clone call throws NullPointerException.
	 */
	private CategoryConfiguration2 copy3() {
		CategoryConfiguration2 copy = new CategoryConfiguration2();
		copy.enabled = enabled;
		copy.color = color;
		copy.location = this.location.clone();
		copy.conditions = BeanUtils.cloneAll(conditions);
		return copy;
	}

	@Override
	public String toString() {
		return "CategoryConfiguration.Category(enabled=" + isEnabled() + ", color=" + getColor() + ", location=" + getLocation()
				+ ", conditions=" + getConditions() + ")";
	}

	@Override
	public Object clone() {
		return copy3();
	}

	@Override
	public final LocationMatch copy() {
		return copy3();
	}
}
