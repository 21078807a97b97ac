/*
 * A toggleable, colored location that carries a list of highlight conditions. Equality and hashing
 * cover all four fields, and both clone and duplicate return a deep copy.
 */
package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.ToggleableLocation;
import com.xk72.util.BeanUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

@Getter
@Setter
public class Category implements ToggleableLocation {
	private boolean enabled = true;
	private Color color;
	private Location location;
	private @NonNull List<HighlightCondition> conditions = new ArrayList<>();

	/**
	 * The color reference is shared because java.awt.Color is immutable. The location is cloned so
	 * that editing the copy's location leaves the original untouched, and the conditions list goes
	 * through BeanUtils.cloneAll.
	 */
	private Category deepCopy() {
		final Category c = new Category();
		c.enabled = enabled;
		c.color = color;
		// A null location stays null in the copy.
		c.location = location == null ? null : location.clone();
		c.conditions = BeanUtils.cloneAll(conditions);
		return c;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// The pattern-matching instanceof also accepts subclasses, so a subclass instance with
		// equal fields compares equal to a Category.
		if (!(o instanceof Category other)) {
			return false;
		}
		if (isEnabled() != other.isEnabled()) {
			return false;
		}
		Color thisColor = getColor();
		Color otherColor = other.getColor();
		if (thisColor == null ? otherColor != null : !thisColor.equals(otherColor)) {
			return false;
		}
		Location thisLocation = getLocation();
		Location otherLocation = other.getLocation();
		if (thisLocation == null ? otherLocation != null : !thisLocation.equals(otherLocation)) {
			return false;
		}
		List<HighlightCondition> thisConditions = getConditions();
		List<HighlightCondition> otherConditions = other.getConditions();
		// The field starts non-null, but the null branch still covers a setter that was passed
		// null.
		if (thisConditions == null ? otherConditions != null : !thisConditions.equals(otherConditions)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Seeds with 59 plus 79 or 97 for the flag, then multiplies by 59 before adding each field
		// hash, or 43 for a null field. Example: enabled with all three fields null gives 138,
		// then 8185, 482958, and finally 28494565.
		int result = 59 + (isEnabled() ? 79 : 97);
		Color c = getColor();
		result = result * 59 + (c == null ? 43 : c.hashCode());
		Location l = getLocation();
		result = result * 59 + (l == null ? 43 : l.hashCode());
		List<HighlightCondition> list = getConditions();
		return result * 59 + (list == null ? 43 : list.hashCode());
	}

	@Override
	public String toString() {
		// The text starts with CategoryConfiguration.Category rather than this class's own name.
		return "CategoryConfiguration.Category(enabled=" + isEnabled() + ", color=" + getColor() + ", location="
				+ getLocation() + ", conditions=" + getConditions() + ")";
	}

	@Override
	public Object clone() {
		return deepCopy();
	}

	@Override
	public final ToggleableLocation duplicate() {
		return deepCopy();
	}

}
