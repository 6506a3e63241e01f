/*
 * A concrete violation that can be copied, and is compared to other violations by its id alone.
 */
package com.weltavex.core.base.model.violations;

public class SimpleViolation extends AbstractViolation {

	public SimpleViolation(String id, String name, String type) {
		super(id, name, type);
	}

	private static final long serialVersionUID = 1L;

	public static final String DESCRIPTION_P = "descriptionP";

	@Override
	public SimpleViolation getCopy() {
		SimpleViolation copy = new SimpleViolation(getId(), getName(), getType());
		// The copy holds the same Locator object rather than a new one, because setCausedBy stores
		// the reference it is given.
		copy.setCausedBy(getCausedBy());
		copy.setStart(getStart());
		copy.setEnd(getEnd());
		super.deepCopy(copy);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SimpleViolation))
			return false;
		SimpleViolation other = (SimpleViolation) obj;
		// Only the id is compared, so violations with different names, start and end times or
		// causes still count as equal.
		return this.getId().equals(other.getId());
	}

}
