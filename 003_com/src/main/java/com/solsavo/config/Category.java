/*
 * Holds one category rule: an enabled flag, a color, a location and a list of conditions that
 * starts empty and is declared non-null. copy() builds a new Category field by field, and clone()
 * returns that same result.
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
public class Category implements LocationMatch {
	private boolean enabled = true;
	private Color color;
	private Location location;
	private @NonNull List<CategoryCondition> conditions = new ArrayList<>();

	@Override
	public String toString() {
		return "CategoryConfiguration.Category(enabled=" + isEnabled() + ", color=" + getColor() + ", location="
			+ getLocation() + ", conditions=" + getConditions() + ")";
	}

	@Override
	public Object clone() {
		// Delegating to copy() means clone() and copy() produce the same kind of copy.
		return copy();
	}

	@Override
	public final LocationMatch copy() {
		final var category = new Category();
		category.enabled = this.enabled;
		// The Color reference is shared; java.awt.Color is immutable.
		category.color = this.color;
		// A null location stays null in the copy.
		category.location = this.location == null ? null : this.location.clone();
		// Unlike enabled and color, conditions are passed through BeanUtils.cloneAll rather than
		// assigned directly.
		category.conditions = BeanUtils.cloneAll(conditions);
		return category;
	}
}
